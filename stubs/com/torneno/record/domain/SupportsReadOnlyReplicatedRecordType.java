/* Stand-in for the host type SupportsReadOnlyReplicatedRecordType: a record type as read by lookups. */
package com.torneno.record.domain;

import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

public interface SupportsReadOnlyReplicatedRecordType {
  String getUuid();

  String getName();

  String getPluralName();

  ReadOnlyRecordSourceField getRecordIdSourceField();

  RecordSourceCfg getSourceConfiguration();
}
