/*
 * Test-only reaction that creates one replica load event from a DTO, then one replica load error
 * for each supplied dictionary, and returns the new ids. The activate method converts args[0] to a
 * DTO and creates the event first, because each error row needs that event id. It then builds and
 * stores one error per dictionary. Both kinds of write run as admin through the security context.
 * The result map always carries "loadEventId" and carries "loadErrorIds" only when the error array
 * is not null.
 */
package com.torneno.recordreplicamonitor.reaction.test;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.InternalTestingReactionFunction;
import com.torneno.core.type.Cast;
import com.torneno.record.replicaloaderror.ReplicaLoadErrorImpl;
import com.torneno.record.replicaloaderror.ReplicaLoadErrorType;
import com.torneno.record.replicaloaderror.service.ReplicaLoadErrorWriteService;
import com.torneno.record.replicaloadevent.ReplicaLoadEventImpl;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.record.service.ReplicaLoadCause;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.type.cdt.value.ReplicaLoadEventDto;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is for testing purposes only and should not be used otherwise.
 * Creates a ReplicaLoadEvent along with the relevant ReplicaLoadErrors.
 */
public class CreateReplicaLoadEventWithErrorsTestReaction extends InternalTestingReactionFunction {
  /**
   * Returned by getKey to identify this reaction.
   */
  private static final String REACTION_KEY = "test.replica.monitoring.createLoadEventWithErrors";

  private final ReplicaLoadEventService replicaLoadEventService;
  private final ReplicaLoadErrorWriteService replicaLoadErrorWriteService;
  private final SpringSecurityContext springSecurityContext;

  // Used as Dictionary keys:
  private static final String LOAD_ERROR_IDS_KEY = "loadErrorIds";
  private static final String RECORD_TYPE_UUID_KEY = "recordTypeUuid";
  private static final String ERROR_CODE_KEY = "errorCode";
  private static final String ERROR_MSG_PARAMS_KEY = "errorMsgParams";

  /* Constructors ***************************************/

  public CreateReplicaLoadEventWithErrorsTestReaction(ReplicaLoadEventService replicaLoadEventService,
                                                      ReplicaLoadErrorWriteService replicaLoadErrorWriteService,
                                                      SpringSecurityContext springSecurityContext) {
    this.replicaLoadEventService = replicaLoadEventService;
    this.replicaLoadErrorWriteService = replicaLoadErrorWriteService;
    this.springSecurityContext = springSecurityContext;
  }

  /* InternalTestingReactionFunction Implementations *************************************************/

  @Override
  public String getKey() {
    return REACTION_KEY;
  }

  @Override
  public Value activate(Value[] args) {
    // args[1] must hold an ImmutableDictionary array; any other runtime type makes this cast throw
    // ClassCastException.
    final ReplicaLoadEventDto replicaLoadEvent = new ReplicaLoadEventDto(args[0]);
    final ImmutableDictionary[] replicaLoadErrors = (ImmutableDictionary[]) args[1].getValue();

    // Created before any error, since each error is linked to the returned event id.
    final Long replicaLoadEventId = createLoadEvent(replicaLoadEvent);

    Map<String, Value> loadEventAndErrorIdsMap = new HashMap<>();
    // Ids are narrowed with intValue, so an id above Integer.MAX_VALUE would wrap to a negative
    // int.
    loadEventAndErrorIdsMap.put("loadEventId", Type.INTEGER.valueOf(replicaLoadEventId.intValue()));
    final List<Value> replicaLoadErrorIds = new ArrayList<>();

    // Create Load Error:
    if (isObjectNotNullOrEmpty(replicaLoadErrors)) {
      for (ImmutableDictionary replicaLoadErrorDictionary : replicaLoadErrors) {
        final Long replicaLoadErrorId = createLoadErrorForEvent(replicaLoadEventId, replicaLoadErrorDictionary);
        replicaLoadErrorIds.add(Type.INTEGER.valueOf(replicaLoadErrorId.intValue()));
      }
      loadEventAndErrorIdsMap.put(LOAD_ERROR_IDS_KEY, Type.LIST.valueOf(replicaLoadErrorIds.toArray()));
    }

    // Keys are "loadEventId" and, when errors were supplied, "loadErrorIds", in the same order as
    // the input dictionaries.
    return Type.MAP.valueOf(ImmutableDictionary.of(loadEventAndErrorIdsMap));
  }

  /* Private Helper Methods ***********************************************/

  private Long createLoadEvent(final ReplicaLoadEventDto replicaLoadEventDto) {
    final String recordTypeUuid = replicaLoadEventDto.getRecordTypeUuid();
    // The DTO's start timestamp is reduced to epoch milliseconds before conversion.
    final Long startTimeMs = Cast.toJavaTimestamp(replicaLoadEventDto.getStartTimeMs().getTime());

    // The cause is fixed at MANUAL_REQUEST whatever the input says.
    ReplicaLoadEventImpl replicaLoadEvent = new ReplicaLoadEventImpl(recordTypeUuid, startTimeMs, ReplicaLoadCause.MANUAL_REQUEST);

    final Timestamp endTimeMs = replicaLoadEventDto.getEndTimeMs();
    // End time is optional; a null end time leaves it unset on the event.
    if (isObjectNotNullOrEmpty(endTimeMs)) {
      replicaLoadEvent.setEndTimeMs(Cast.toJavaTimestamp(endTimeMs.getTime()));
    }

    // Status text is mapped through getByStatusText, and both row counts are copied as given.
    replicaLoadEvent.setStatus(ReplicaLoadEventStatus.getByStatusText(replicaLoadEventDto.getStatus()));
    replicaLoadEvent.setTotalSourceRows(replicaLoadEventDto.getTotalSourceRows());
    replicaLoadEvent.setRowsSynced(replicaLoadEventDto.getRowsSynced());

    // Stored under admin rights; the returned value is the new event id.
    return springSecurityContext.runAsAdmin(() -> replicaLoadEventService.create(replicaLoadEvent));
  }

  private Long createLoadErrorForEvent(final Long replicaLoadEventId, final ImmutableDictionary replicaLoadErrorDictionary) {
    // Each dictionary must supply recordTypeUuid, errorCode, errorMsgParams, causes, timeMs,
    // processId and changedIds with the runtime types these casts expect.
    final String rtUuid = (String) replicaLoadErrorDictionary.get(RECORD_TYPE_UUID_KEY).getValue();
    final String errorCode = (String) replicaLoadErrorDictionary.get(ERROR_CODE_KEY).getValue();
    final String[] errorMsgParams = (String[]) replicaLoadErrorDictionary.get(ERROR_MSG_PARAMS_KEY).getValue();
    final String[] causes = (String[]) replicaLoadErrorDictionary.get("causes").getValue();
    // timeMs and processId arrive as Integer and are widened to Long, so for example 1500 becomes
    // 1500L; values outside the int range cannot be passed.
    final Long timeMs = Long.valueOf(((Integer) replicaLoadErrorDictionary.get("timeMs").getValue()).intValue());
    final Long processId = Long.valueOf(((Integer) replicaLoadErrorDictionary.get("processId").getValue()).intValue());
    final String[] changedIds = (String[]) replicaLoadErrorDictionary.get("changedIds").getValue();

    // Every error built here has type ERROR and is tied to the event through replicaLoadEventId.
    final ReplicaLoadErrorImpl replicaLoadError = ReplicaLoadErrorImpl.builder().replicaLoadEventId(replicaLoadEventId).recordTypeUuid(rtUuid)
      .errorCode(errorCode).errorMsgParams(errorMsgParams).causes(causes).timeMs(timeMs).processId(processId).changedIds(changedIds)
      .type(ReplicaLoadErrorType.ERROR).build();

    // Stored under admin rights; the new error id is returned to activate.
    return springSecurityContext.runAsAdmin(() -> replicaLoadErrorWriteService.create(replicaLoadError));
  }

  /**
   * Only null and the empty string count as empty, so for arrays and Timestamps this is just a
   * null check.
   */
  private boolean isObjectNotNullOrEmpty(final Object object) {
    return object != null && !object.equals("");
  }
}
