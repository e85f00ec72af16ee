/* Stand-in for the host enum ReplicaLoadCause: what started a sync. */
package com.torneno.record.service;

public enum ReplicaLoadCause {
  MANUAL_REQUEST,
  DESIGNER_SAVE
}
