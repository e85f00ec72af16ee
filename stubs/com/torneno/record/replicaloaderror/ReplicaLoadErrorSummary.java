/* Stand-in for the host class ReplicaLoadErrorSummary: how many errors a sync had. */
package com.torneno.record.replicaloaderror;

public record ReplicaLoadErrorSummary(int errorCount) {
}
