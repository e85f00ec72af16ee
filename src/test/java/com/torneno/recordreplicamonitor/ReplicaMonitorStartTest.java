/*
 * Checks that the module's context registers exactly the expected thirteen sys functions and two
 * test reactions. It also checks that the row limit follows its system property from one call to
 * the next without restarting the context.
 */
package com.torneno.recordreplicamonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.reaction.InternalTestingReactionFunction;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ReplicaMonitorStartTest extends ReplicaMonitorTestSupport {

  @Test
  void registersEveryJobAndReadsTheRowLimitOnEachCall() throws Exception {
    // Ids from every FunctionSupplier are collected into a sorted set, so a mismatch prints in a
    // stable order.
    Set<String> ids = context.getBeansOfType(FunctionSupplier.class).values().stream()
        .flatMap(supplier -> supplier.getFunctions().keySet().stream())
        .map(Id::toString)
        .collect(Collectors.toCollection(TreeSet::new));
    assertEquals(new TreeSet<>(Set.of("sys!getMaxNumRecordsForReplica", "sys!getReplicaMonitorData",
        "sys!getReplicaHistoryData", "sys!getReplicaLoadErrorDataForEvent",
        "sys!getLatestFailedDesignerSaveReplicaLoadEventId", "sys!doesSourceCfgUseRelatedRecordSyncFilters",
        "sys!isRecordValidAsTargetForRelatedRecordSyncFilters", "sys!isUsedInRelatedRecordSyncFilter",
        "sys!getRelatedRecordSyncFilterRelationshipInfo", "sys!getReplicaMonitorDataRemoteMainView",
        "sys!getReplicaMonitorLoadErrorDataRemote", "sys!getReplicaMonitorHistoryDataRemote",
        "sys!getReplicaMonitorRowLimitRemote")), ids);
    assertEquals(Set.of("test.replica.monitoring.createLoadEventWithErrors", "test.replica.monitoring.populateLoadEventTable"),
        context.getBeansOfType(InternalTestingReactionFunction.class).values().stream()
            .map(InternalTestingReactionFunction::getKey).collect(Collectors.toSet()));

    try {
      // With the property cleared the limit falls back to 1000000; the finally block clears the
      // property again so later tests start without it.
      System.clearProperty("replica.maxNumberOfRecords");
      assertEquals(Type.INTEGER.valueOf(1000000), eval("getMaxNumRecordsForReplica"));
      System.setProperty("replica.maxNumberOfRecords", "5000");
      assertEquals(Type.INTEGER.valueOf(5000), eval("getMaxNumRecordsForReplica"));
    } finally {
      System.clearProperty("replica.maxNumberOfRecords");
    }
  }
}
