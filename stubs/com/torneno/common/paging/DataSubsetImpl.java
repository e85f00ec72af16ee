/*
 * Stand-in for the host class DataSubsetImpl: one page of items with their identifiers. Sorts and
 * pages the stores' items, and turns a subset into a DataSubset record value.
 */
package com.torneno.common.paging;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentRecord;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

public class DataSubsetImpl<T, I> implements DataSubset<T, I> {
  private final PagingInfo pagingInfo;
  private final int totalCount;
  private final List<T> data;
  private final List<I> identifiers;

  public DataSubsetImpl(PagingInfo pagingInfo, int totalCount, List<T> data, List<I> identifiers) {
    this.pagingInfo = pagingInfo;
    this.totalCount = totalCount;
    this.data = data;
    this.identifiers = identifiers;
  }

  @Override
  public List<T> getData() {
    return data;
  }

  @Override
  public int getTotalCount() {
    return totalCount;
  }

  /**
   * Sorts the items by the paging's sort, or by defaultSort when it has none, each field read
   * through its getter with nulls last, then takes the page: zero-based start, batch size -1 for
   * all. An unknown sort field throws.
   */
  @SuppressWarnings("unchecked")
  public static <T, I> DataSubsetImpl<T, I> page(Class<T> itemType, List<T> items, PagingInfo pagingInfo,
      List<SortInfo> defaultSort, Function<T, I> identifier) {
    Comparator<T> order = (a, b) -> 0;
    for (SortInfo sortInfo : pagingInfo.getSort().isEmpty() ? defaultSort : pagingInfo.getSort()) {
      Method getter = getter(itemType, sortInfo.getField());
      Comparator<Comparable<Object>> direction = sortInfo.isAscending() ? Comparator.naturalOrder() : Comparator.reverseOrder();
      order = order.thenComparing(item -> (Comparable<Object>) invoke(getter, item), Comparator.nullsLast(direction));
    }
    List<T> data = items.stream()
        .sorted(order)
        .skip(Math.max(0, pagingInfo.getStartIndex()))
        .limit(pagingInfo.getBatchSize() < 0 ? Long.MAX_VALUE : pagingInfo.getBatchSize())
        .toList();
    return new DataSubsetImpl<>(pagingInfo, items.size(), data, data.stream().map(identifier).toList());
  }

  public static Value toCoreValue(DataSubset dataSubset) {
    DataSubsetImpl<?, ?> subset = (DataSubsetImpl<?, ?>) dataSubset;
    Type sortType = Type.getType(SortInfo.QNAME);
    Record[] sort = subset.pagingInfo.getSort().stream()
        .map(sortInfo -> new Record(sortType, new Object[] {sortInfo.getField(), sortInfo.isAscending() ? 1 : 0}))
        .toArray(Record[]::new);
    Type type = Type.getType(DataSubset.QNAME);
    return type.valueOf(FluentRecord.create(type)
        .put("startIndex", subset.pagingInfo.getStartIndex())
        .put("batchSize", subset.pagingInfo.getBatchSize())
        .put("sort", sort)
        .put("totalCount", subset.totalCount)
        .put("data", subset.data.toArray())
        .put("identifiers", subset.identifiers.toArray())
        .toRecord());
  }

  private static Method getter(Class<?> itemType, String field) {
    try {
      return itemType.getMethod("get" + Character.toUpperCase(field.charAt(0)) + field.substring(1));
    } catch (NoSuchMethodException e) {
      throw new IllegalArgumentException("Unknown sort field " + field, e);
    }
  }

  private static Object invoke(Method getter, Object item) {
    try {
      return getter.invoke(item);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
