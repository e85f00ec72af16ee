/* Stand-in for the host class PagingInfoConverter: reads paging from a PagingInfo record or a map. */
package com.torneno.suiteapi.common.paging;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.List;

public class PagingInfoConverter {
  /** Reads startIndex, batchSize and sort, whose entries are SortInfo records or maps with field and ascending. */
  public PagingInfo convertValueToPagingInfo(Value pagingInfoValue) {
    Object paging = pagingInfoValue.getValue();
    Object sortStorage = field(paging, "sort");
    List<SortInfo> sort = new ArrayList<>();
    for (Object entry : sortStorage instanceof Object[] entries ? entries : new Object[] {sortStorage}) {
      if (entry != null) {
        Object ascending = field(entry, "ascending");
        sort.add(new SortInfo((String) field(entry, "field"),
            ascending instanceof Boolean flag ? flag : ((Number) ascending).intValue() != 0));
      }
    }
    return new PagingInfo(((Number) field(paging, "startIndex")).intValue(),
        ((Number) field(paging, "batchSize")).intValue(), sort);
  }

  private static Object field(Object recordOrMap, String key) {
    if (recordOrMap instanceof Record record) {
      return record.get(key);
    }
    Value value = ((ImmutableDictionary) recordOrMap).get(key);
    return value == null ? null : value.getValue();
  }
}
