/* Stand-in for the host enum ReplicaLoadEventStatus: the state of a sync. */
package com.torneno.record.replicaloadevent;

public enum ReplicaLoadEventStatus {
  IN_PROGRESS,
  COMPLETED,
  COMPLETED_WITH_ERRORS,
  FAILED,
  CANCELED;

  /** The status of that name; null for null. */
  public static ReplicaLoadEventStatus getByStatusText(String statusText) {
    return statusText == null ? null : valueOf(statusText);
  }
}
