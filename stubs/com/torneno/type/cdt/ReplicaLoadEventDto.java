/* Stand-in for the host class ReplicaLoadEventDto: a sync event as a ReplicaLoadEventDto record. */
package com.torneno.type.cdt;

import com.torneno.core.TypedValue;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public class ReplicaLoadEventDto {
  public static final QName QNAME = new QName(Type.NAMESPACE, "ReplicaLoadEventDto");

  private final Record record;

  public ReplicaLoadEventDto(Record record) {
    this.record = record;
  }

  public TypedValue toTypedValue() {
    return new TypedValue(record.getType(), record);
  }
}
