/* Stand-in for the host class ReadOnlyRecordRelationship: a record type's relationship to a target record type. */
package com.torneno.record.relatedrecords;

public class ReadOnlyRecordRelationship {
  private final String uuid;
  private final String name;
  private final String targetRecordTypeUuid;
  private final Long sourceRecordTypeId;

  public ReadOnlyRecordRelationship(String uuid, String name, String targetRecordTypeUuid, Long sourceRecordTypeId) {
    this.uuid = uuid;
    this.name = name;
    this.targetRecordTypeUuid = targetRecordTypeUuid;
    this.sourceRecordTypeId = sourceRecordTypeId;
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public String getTargetRecordTypeUuid() {
    return targetRecordTypeUuid;
  }

  /** The id of the record type that holds this relationship. */
  public Long getSourceRecordTypeId() {
    return sourceRecordTypeId;
  }
}
