/*
 * Stand-in for the host class ReplicaLoadEventToDtoConverter: a sync event and its error summary as
 * a ReplicaLoadEventDto; no event gives a DTO whose fields are all null.
 */
package com.torneno.convert.record;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.util.FluentRecord;
import com.torneno.record.replicaloaderror.ReplicaLoadErrorSummary;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.type.cdt.ReplicaLoadEventDto;

public class ReplicaLoadEventToDtoConverter {
  public ReplicaLoadEventDto convert(ReplicaLoadEvent replicaLoadEvent, ReplicaLoadErrorSummary replicaLoadErrorSummary) {
    FluentRecord record = FluentRecord.create(Type.getType(ReplicaLoadEventDto.QNAME));
    if (replicaLoadEvent != null) {
      record.put("id", replicaLoadEvent.getId())
          .put("recordTypeUuid", replicaLoadEvent.getRecordTypeUuid())
          .put("startTimeMs", toTimestamp(replicaLoadEvent.getStartTimeMs()))
          .put("endTimeMs", toTimestamp(replicaLoadEvent.getEndTimeMs()))
          .put("status", replicaLoadEvent.getStatus() == null ? null : replicaLoadEvent.getStatus().name())
          .put("totalSourceRows", replicaLoadEvent.getTotalSourceRows())
          .put("rowsSynced", replicaLoadEvent.getRowsSynced())
          .put("totalSyncedRows", replicaLoadEvent.getTotalSyncedRows())
          .put("errorCount", replicaLoadErrorSummary == null ? 0 : replicaLoadErrorSummary.errorCount());
    }
    return new ReplicaLoadEventDto(record.toRecord());
  }

  /** Record timestamps are Double epoch milliseconds. */
  private static Double toTimestamp(Long epochMs) {
    return epochMs == null ? null : epochMs.doubleValue();
  }
}
