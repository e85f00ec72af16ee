/* Stand-in for the host class SortInfo: one sort field and its direction. */
package com.torneno.suiteapi.common.paging;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public class SortInfo {
  public static final QName QNAME = new QName(Type.NAMESPACE, "SortInfo");

  private final String field;
  private final boolean ascending;

  public SortInfo(String field, boolean ascending) {
    this.field = field;
    this.ascending = ascending;
  }

  public String getField() {
    return field;
  }

  public boolean isAscending() {
    return ascending;
  }
}
