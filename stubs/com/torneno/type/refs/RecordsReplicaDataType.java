/* Stand-in for the host class RecordsReplicaDataType: the source type of a replicated record type. */
package com.torneno.type.refs;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public final class RecordsReplicaDataType {
  public static final QName QNAME = new QName(Type.NAMESPACE, "RecordsReplica");

  private RecordsReplicaDataType() {
  }
}
