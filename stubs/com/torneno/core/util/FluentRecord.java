/* Stand-in for the host class FluentRecord: builds a record of a record type field by field. */
package com.torneno.core.util;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;

public class FluentRecord {
  private final Type type;
  private final Object[] fields;

  private FluentRecord(Type type) {
    this.type = type;
    this.fields = new Object[type.getFieldNames().size()];
  }

  public static FluentRecord create(Type type) {
    return new FluentRecord(type);
  }

  public FluentRecord put(String key, Object value) {
    fields[type.fieldIndex(key)] = value;
    return this;
  }

  public Record toRecord() {
    return new Record(type, fields.clone());
  }
}
