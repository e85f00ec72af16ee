/* Stand-in for the host enum ReplicaLoadErrorType: the kind of a sync error. */
package com.torneno.record.replicaloaderror;

public enum ReplicaLoadErrorType {
  ERROR
}
