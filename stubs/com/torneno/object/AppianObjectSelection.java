/* Stand-in for the host class AppianObjectSelection: the objects a query selected, read page by page. */
package com.torneno.object;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppianObjectSelection {
  private final List<Map<String, Value>> matches;

  AppianObjectSelection(List<Map<String, Value>> matches) {
    this.matches = matches;
  }

  /**
   * Sorted by name (ascending without a sort), paged from a one-based start index, batch size -1
   * for all; each dictionary holds id and uuid plus the properties asked for.
   */
  public ResultPage getDictionaries(PagingInfo pagingInfo, ObjectPropertyName[] properties) {
    SortInfo sort = pagingInfo.getSort().isEmpty() ? new SortInfo("name", true) : pagingInfo.getSort().get(0);
    if (!ObjectPropertyName.NAME.getParameterName().equals(sort.getField())) {
      throw new IllegalArgumentException("Cannot sort objects by " + sort.getField());
    }
    Comparator<Map<String, Value>> byName = Comparator.comparing(match -> match.get(sort.getField()).toString());
    Dictionary[] dictionaries = matches.stream()
        .sorted(sort.isAscending() ? byName : byName.reversed())
        .skip(Math.max(0, pagingInfo.getStartIndex() - 1))
        .limit(pagingInfo.getBatchSize() < 0 ? Long.MAX_VALUE : pagingInfo.getBatchSize())
        .map(match -> {
          Map<String, Value> entries = new LinkedHashMap<>();
          entries.put(ObjectPropertyName.ID.getParameterName(), match.get(ObjectPropertyName.ID.getParameterName()));
          entries.put(ObjectPropertyName.UUID.getParameterName(), match.get(ObjectPropertyName.UUID.getParameterName()));
          for (ObjectPropertyName property : properties) {
            entries.put(property.getParameterName(), match.get(property.getParameterName()));
          }
          return new Dictionary(entries);
        })
        .toArray(Dictionary[]::new);
    return new ResultPage(dictionaries, matches.size());
  }
}
