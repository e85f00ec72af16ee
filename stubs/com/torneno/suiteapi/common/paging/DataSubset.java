/* Stand-in for the host type DataSubset: one page of items with their identifiers. */
package com.torneno.suiteapi.common.paging;

import com.torneno.core.expr.portable.Type;

import java.util.List;

import javax.xml.namespace.QName;

public interface DataSubset<T, I> {
  QName QNAME = new QName(Type.NAMESPACE, "DataSubset");

  List<T> getData();

  int getTotalCount();
}
