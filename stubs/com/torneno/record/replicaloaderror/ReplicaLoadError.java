/* Stand-in for the host type ReplicaLoadError: one error of a sync. */
package com.torneno.record.replicaloaderror;

public interface ReplicaLoadError {
  Long getId();

  Long getReplicaLoadEventId();

  String getErrorCode();

  String[] getErrorMsgParams();

  String[] getCauses();

  Long getTimeMs();

  Long getProcessId();

  String[] getChangedIds();

  ReplicaLoadErrorType getType();
}
