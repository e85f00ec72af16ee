/* Stand-in for the host type ReplicaLoadEvent: one sync of a record type. */
package com.torneno.record.replicaloadevent;

import com.torneno.record.service.ReplicaLoadCause;

public interface ReplicaLoadEvent {
  Long getId();

  String getRecordTypeUuid();

  Long getStartTimeMs();

  Long getEndTimeMs();

  ReplicaLoadEventStatus getStatus();

  ReplicaLoadCause getCause();

  Integer getTotalSourceRows();

  Integer getRowsSynced();

  Integer getTotalSyncedRows();

  /** The uuid of the user who started the sync. */
  String getInitiatorUuid();
}
