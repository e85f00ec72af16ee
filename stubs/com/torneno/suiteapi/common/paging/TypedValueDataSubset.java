/* Stand-in for the host class TypedValueDataSubset: a page built from ready-made values. */
package com.torneno.suiteapi.common.paging;

import com.torneno.common.paging.DataSubsetImpl;

import java.util.ArrayList;
import java.util.List;

public class TypedValueDataSubset extends DataSubsetImpl<Object, Object> {
  public TypedValueDataSubset(PagingInfo pagingInfo, int totalCount, List<?> data, List<?> identifiers) {
    super(pagingInfo, totalCount, new ArrayList<>(data), new ArrayList<>(identifiers));
  }
}
