/* Stand-in for the host class SyncedRecordsRowCountQuery: rows held by each record type's latest completed sync. */
package com.torneno.record.service;

import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.suiteapi.common.paging.PagingInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncedRecordsRowCountQuery {
  private final ReplicaLoadEventService replicaLoadEventService;

  public SyncedRecordsRowCountQuery(ReplicaLoadEventService replicaLoadEventService) {
    this.replicaLoadEventService = replicaLoadEventService;
  }

  /** totalSyncedRows of each definition's latest completed sync; no entry when there is none. */
  public Map<RecordTypeDefinition, Integer> countSyncedRecordRows(List<RecordTypeDefinition> recordTypeDefinitions) {
    Map<RecordTypeDefinition, Integer> counts = new LinkedHashMap<>();
    for (RecordTypeDefinition definition : recordTypeDefinitions) {
      replicaLoadEventService.getReplicaLoadEventHistory(definition.getUuid(), new PagingInfo(0, -1)).getData().stream()
          .filter(event -> event.getStatus() == ReplicaLoadEventStatus.COMPLETED
              || event.getStatus() == ReplicaLoadEventStatus.COMPLETED_WITH_ERRORS)
          .findFirst()
          .map(ReplicaLoadEvent::getTotalSyncedRows)
          .ifPresent(rows -> counts.put(definition, rows));
    }
    return counts;
  }
}
