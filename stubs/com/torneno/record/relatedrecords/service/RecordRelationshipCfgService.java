/* Stand-in for the host type RecordRelationshipCfgService: finds stored relationships; the record type store serves it. */
package com.torneno.record.relatedrecords.service;

import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;

import java.util.List;

public interface RecordRelationshipCfgService {
  List<ReadOnlyRecordRelationship> getAllRelationshipsWithTargetRecordType(String targetRecordTypeUuid);
}
