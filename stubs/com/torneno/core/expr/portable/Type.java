/*
 * Stand-in for the host class Type: a named value type. Record types also carry their ordered
 * field names. Makes values of its type and converts storage between the basic types.
 */
package com.torneno.core.expr.portable;

import com.torneno.core.expr.AppianScriptContext;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.namespace.QName;

public final class Type implements Serializable {
  private static final long serialVersionUID = 1L;

  /** Namespace of the record types the host defines. */
  public static final String NAMESPACE = "urn:torneno:types";

  public static final Type NULL = new Type("Null");
  public static final Type BOOLEAN = new Type("Boolean");
  public static final Type INTEGER = new Type("Integer");
  public static final Type STRING = new Type("Text");
  public static final Type MAP = new Type("Map");
  public static final Type LIST = new Type("List");
  public static final Type LIST_OF_STRING = new Type("List of Text");
  public static final Type LIST_OF_MAP = new Type("List of Map");
  public static final Type APPLICATION = new Type("Application");

  private static final Map<QName, Type> RECORD_TYPES = new HashMap<>();

  static {
    recordType("DataSubset", "startIndex", "batchSize", "sort", "totalCount", "data", "identifiers");
    recordType("SortInfo", "field", "ascending");
    recordType("PagingInfo", "startIndex", "batchSize", "sort");
    recordType("ReplicaLoadEventDto", "id", "recordTypeUuid", "startTimeMs", "endTimeMs", "status", "totalSourceRows",
        "rowsSynced", "totalSyncedRows", "errorCount");
    recordType("ReplicaMonitorErrorDto", "id", "loadEventId", "errorMsg", "timeMs", "causes", "processName", "processId",
        "changedIds", "isCanceled", "cancelInitiatorUuid");
    recordType("DesignerDtoRecordType", "uuid", "name", "pluralName", "recordRelationshipCfg");
    recordType("DesignerDtoRecordRelationshipCfg", "uuid", "name", "targetRecordTypeUuid");
  }

  private final String name;
  private final List<String> fieldNames;

  private Type(String name, String... fieldNames) {
    this.name = name;
    this.fieldNames = List.of(fieldNames);
  }

  private static void recordType(String name, String... fieldNames) {
    RECORD_TYPES.put(new QName(NAMESPACE, name), new Type(name, fieldNames));
  }

  public static Type getType(QName qName) {
    Type type = RECORD_TYPES.get(qName);
    if (type == null) {
      throw new IllegalArgumentException("Unknown type " + qName);
    }
    return type;
  }

  /** The record fields in order; empty for a basic type. */
  public List<String> getFieldNames() {
    return fieldNames;
  }

  /** Position of a record field; throws when this type has no such field. */
  public int fieldIndex(String fieldName) {
    int index = fieldNames.indexOf(fieldName);
    if (index < 0) {
      throw new IllegalArgumentException(name + " has no field " + fieldName);
    }
    return index;
  }

  @SuppressWarnings("unchecked")
  public <V> Value<V> valueOf(Object storage) {
    return new Value<>(this, (V) storage);
  }

  public <V> Value<V> nullValue() {
    return valueOf(null);
  }

  /** The value's storage as this type stores it; throws when it cannot be converted. */
  public Object castStorage(Value value, AppianScriptContext context) {
    Object storage = value == null ? null : value.getRuntimeValue();
    if (storage == null) {
      return null;
    }
    if (this == INTEGER || this == BOOLEAN || this == APPLICATION) {
      return storage instanceof Number number ? number.intValue() : Integer.valueOf(storage.toString().trim());
    }
    if (this == STRING) {
      return Value.text(storage);
    }
    if (this == LIST_OF_STRING && !(storage instanceof String[])) {
      if (storage instanceof String text) {
        return new String[] {text};
      }
      throw new IllegalArgumentException("Cannot cast " + value + " to " + name);
    }
    return storage;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Type other && name.equals(other.name) && fieldNames.equals(other.fieldNames);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, fieldNames);
  }

  @Override
  public String toString() {
    return name;
  }
}
