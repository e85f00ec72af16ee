/* Stand-in for the host class Record: the storage of a record type value, one field per type field. */
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringJoiner;

public class Record implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Type type;
  private final Object[] fields;

  public Record(Type type, Object[] fields) {
    this.type = type;
    this.fields = fields;
  }

  public Type getType() {
    return type;
  }

  public Object get(String key) {
    int index = type.fieldIndex(key);
    return index < fields.length ? fields[index] : null;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Record other && type.equals(other.type) && Arrays.deepEquals(fields, other.fields);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, Arrays.deepHashCode(fields));
  }

  @Override
  public String toString() {
    StringJoiner text = new StringJoiner(", ", "{", "}");
    for (int i = 0; i < fields.length; i++) {
      text.add(type.getFieldNames().get(i) + "=" + Value.text(fields[i]));
    }
    return text.toString();
  }
}
