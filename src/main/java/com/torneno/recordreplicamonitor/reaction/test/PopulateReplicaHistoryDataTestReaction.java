package com.torneno.recordreplicamonitor.reaction.test;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.InternalTestingReactionFunction;
import com.torneno.core.type.Cast;
import com.torneno.record.datasync.error.GenericDataSyncException;
import com.torneno.record.replicaloaderror.service.ReplicaLoadErrorWriter;
import com.torneno.record.replicaloadevent.ReplicaLoadEventImpl;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.record.service.ReplicaLoadCause;
import com.torneno.security.auth.SpringSecurityContextHelper;

/**
 * This class is for testing purposes only and should not be used otherwise.
 * Given a list of Replica Load Events with their respective information, this reaction populates the DB according to replica
 * load event table columns.
 *
 * Note that this reaction only creates ReplicaLoadErrors for an event if the errorCount parameter is available. If available, errorCount
 * specifies the number of ReplicaLoadErrors that will be added to the relevant ReplicaLoadEvent.
 *
 * See CreateReplicaLoadEventWithErrorsTestReaction for creating ReplicaLoadErrors with specific details alongside a ReplicaLoadEvent.
 */
public class PopulateReplicaHistoryDataTestReaction extends InternalTestingReactionFunction {
  private static final String REACTION_KEY = "test.replica.monitoring.populateLoadEventTable";

  private final ReplicaLoadEventService replicaLoadEventService;
  private final ReplicaLoadErrorWriter replicaLoadErrorWriter;

  /* Constructors ***************************************/

  public PopulateReplicaHistoryDataTestReaction(ReplicaLoadEventService replicaLoadEventService,
                                                ReplicaLoadErrorWriter replicaLoadErrorWriter) {
    this.replicaLoadEventService = replicaLoadEventService;
    this.replicaLoadErrorWriter = replicaLoadErrorWriter;
  }

  /* InternalTestingReactionFunction Implementations *************************************************/

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

  @Override
  public Value activate(Value[] args) {
    // Each entry is a Record keyed by the load event column names read below; only recordTypeUuid
    // and startTimeMs are required.
    final Record[] replicaLoadEvents = (Record[]) args[0].getValue();

    for (Record rle : replicaLoadEvents) {
      final String recordTypeUuid = (String) rle.get("recordTypeUuid");
      // startTimeMs must be a Double, passed through Cast.toJavaTimestamp before taking epoch
      // milliseconds.
      final Long startTimeMs =  Cast.toJavaTimestamp((Double) rle.get("startTimeMs")).getTime();
      ReplicaLoadEventImpl replicaLoadEvent = new ReplicaLoadEventImpl(recordTypeUuid, startTimeMs, ReplicaLoadCause.MANUAL_REQUEST);

      final Object endTimeMs = rle.get("endTimeMs");
      if (isObjectNotNullOrEmpty(endTimeMs)) {
        // endTimeMs is optional; when given it must also be a Double.
        replicaLoadEvent.setEndTimeMs(Cast.toJavaTimestamp((Double) endTimeMs).getTime());
      }
      final Object status = rle.get("status");
      if (isObjectNotNullOrEmpty(status)) {
        replicaLoadEvent.setStatus(ReplicaLoadEventStatus.getByStatusText((String) status));
      }
      final Object totalSourceRows = rle.get("totalSourceRows");
      if (isObjectNotNullOrEmpty(totalSourceRows)) {
        // Numeric columns are unboxed with an int cast, so each must arrive as an Integer.
        replicaLoadEvent.setTotalSourceRows((int) totalSourceRows);
      }
      final Object rowsSynced = rle.get("rowsSynced");
      if (isObjectNotNullOrEmpty(rowsSynced)) {
        replicaLoadEvent.setRowsSynced((int) rowsSynced);
      }
      final Object totalSyncedRows = rle.get("totalSyncedRows");
      if (isObjectNotNullOrEmpty(totalSyncedRows)) {
        replicaLoadEvent.setTotalSyncedRows((int) totalSyncedRows);
      }

      // The event must exist first, since its generated id is what links the errors created below
      // to it.
      final Long replicaLoadEventId = SpringSecurityContextHelper.runAsAdmin(() -> replicaLoadEventService.create(replicaLoadEvent));

      // Create Replica Load Errors (if any) that are supposed to be part of this replica load event
      final Object errorCount = rle.get("errorCount");
      if (isObjectNotNullOrEmpty(errorCount)) {
        // An errorCount of zero or less creates no errors.
        createReplicaLoadErrorsForEvent(replicaLoadEventId, recordTypeUuid, (int) errorCount);
      }

    }

    return Value.TRUE;
  }

  private boolean isObjectNotNullOrEmpty(final Object object) {
    return object != null && !object.equals("");
  }

  /**
   * Creates a certain number of replica load errors under a specific replica load event
   *
   * @param replicaLoadEventId Load event id for which the errors will be created
   * @param recordTypeUuid for which the errors will be created
   * @param errorCount To specify the number of errors requested to be created for this load event
   */
  private void createReplicaLoadErrorsForEvent(Long replicaLoadEventId, String recordTypeUuid, int errorCount) {
    for (int i = 0; i < errorCount; i++) {
      // Each error comes from a GenericDataSyncException with no cause, so every generated error
      // has the same generic content.
      GenericDataSyncException loadException = new GenericDataSyncException(null);
      // Each error is written in its own admin call, so a failure partway leaves the earlier
      // errors in place.
      SpringSecurityContextHelper.runAsAdmin(
        () -> replicaLoadErrorWriter.createLoadErrors(replicaLoadEventId, recordTypeUuid, loadException));
    }

  }
}
