/* Stand-in for the host class ReadOnlyRecordSourceField: a record type's source field. */
package com.torneno.record.sources;

public class ReadOnlyRecordSourceField {
  private final String uuid;
  private final boolean indexable;

  public ReadOnlyRecordSourceField(String uuid, boolean indexable) {
    this.uuid = uuid;
    this.indexable = indexable;
  }

  public String getUuid() {
    return uuid;
  }

  public boolean getIsIndexable() {
    return indexable;
  }
}
