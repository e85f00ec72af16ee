/* Stand-in for the host class PagingInfo: start index, batch size (-1 for all) and sort of a page. */
package com.torneno.suiteapi.common.paging;

import com.torneno.core.expr.portable.Type;

import java.util.List;

import javax.xml.namespace.QName;

public class PagingInfo {
  public static final QName QNAME = new QName(Type.NAMESPACE, "PagingInfo");

  private final int startIndex;
  private final int batchSize;
  private final List<SortInfo> sort;

  public PagingInfo(int startIndex, int batchSize) {
    this(startIndex, batchSize, List.of());
  }

  public PagingInfo(int startIndex, int batchSize, List<SortInfo> sort) {
    this.startIndex = startIndex;
    this.batchSize = batchSize;
    this.sort = sort;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getBatchSize() {
    return batchSize;
  }

  public List<SortInfo> getSort() {
    return sort;
  }

  /** The same page counted from a start index of 0 instead of 1. */
  public PagingInfo toZeroBased() {
    return new PagingInfo(startIndex - 1, batchSize, sort);
  }
}
