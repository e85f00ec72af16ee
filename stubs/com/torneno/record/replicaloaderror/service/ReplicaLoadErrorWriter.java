/* Stand-in for the host type ReplicaLoadErrorWriter: records a sync failure as an error; the sync error store serves it. */
package com.torneno.record.replicaloaderror.service;

import com.torneno.record.datasync.error.GenericDataSyncException;

public interface ReplicaLoadErrorWriter {
  void createLoadErrors(Long replicaLoadEventId, String recordTypeUuid, GenericDataSyncException exception);
}
