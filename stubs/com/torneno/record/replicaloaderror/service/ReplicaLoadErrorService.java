/*
 * Stand-in for the host class ReplicaLoadErrorService: the in-memory store of sync errors, which
 * also serves the write service and the writer. Paging is zero-based; sort fields are error
 * property names.
 */
package com.torneno.record.replicaloaderror.service;

import com.torneno.common.paging.DataSubsetImpl;
import com.torneno.record.datasync.error.GenericDataSyncException;
import com.torneno.record.replicaloaderror.ReplicaLoadError;
import com.torneno.record.replicaloaderror.ReplicaLoadErrorImpl;
import com.torneno.record.replicaloaderror.ReplicaLoadErrorSummary;
import com.torneno.record.replicaloaderror.ReplicaLoadErrorType;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplicaLoadErrorService implements ReplicaLoadErrorWriteService, ReplicaLoadErrorWriter {
  private static final List<SortInfo> BY_ID = List.of(new SortInfo("id", true));

  private final List<ReplicaLoadError> errors = new ArrayList<>();

  @Override
  public Long create(ReplicaLoadErrorImpl replicaLoadError) {
    replicaLoadError.setId((long) errors.size() + 1);
    errors.add(replicaLoadError);
    return replicaLoadError.getId();
  }

  /** Stores one error from the exception: its error code, its cause chain's messages, the current time. */
  @Override
  public void createLoadErrors(Long replicaLoadEventId, String recordTypeUuid, GenericDataSyncException exception) {
    List<String> causes = new ArrayList<>();
    for (Throwable cause = exception.getCause(); cause != null; cause = cause.getCause()) {
      causes.add(cause.getMessage());
    }
    create(ReplicaLoadErrorImpl.builder()
        .replicaLoadEventId(replicaLoadEventId)
        .recordTypeUuid(recordTypeUuid)
        .errorCode(exception.getErrorCode().name())
        .errorMsgParams(new String[0])
        .causes(causes.toArray(String[]::new))
        .timeMs(System.currentTimeMillis())
        .type(ReplicaLoadErrorType.ERROR)
        .build());
  }

  /** The event's errors, by id unless the paging sorts otherwise. */
  public DataSubset<ReplicaLoadError, Long> getErrorsForLoadEventId(Long loadEventId, PagingInfo pagingInfo) {
    return DataSubsetImpl.page(ReplicaLoadError.class, ofLoadEvent(loadEventId), pagingInfo, BY_ID, ReplicaLoadError::getId);
  }

  /** A summary for each event with at least one error. */
  public Map<Long, ReplicaLoadErrorSummary> getReplicaLoadErrorSummaries(List<Long> loadEventIds) {
    Map<Long, ReplicaLoadErrorSummary> summaries = new HashMap<>();
    for (Long loadEventId : loadEventIds) {
      long count = ofLoadEvent(loadEventId).stream().filter(error -> error.getType() == ReplicaLoadErrorType.ERROR).count();
      if (count > 0) {
        summaries.put(loadEventId, new ReplicaLoadErrorSummary((int) count));
      }
    }
    return summaries;
  }

  private List<ReplicaLoadError> ofLoadEvent(Long loadEventId) {
    return errors.stream().filter(error -> error.getReplicaLoadEventId().equals(loadEventId)).toList();
  }
}
