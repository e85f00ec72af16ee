/*
 * Tests the sync-history and load-error sys functions. Each test seeds events either through the
 * populate and createLoadEventWithErrors reactions or straight through ReplicaLoadEventService. It
 * then reads them back by evaluating the functions and checks printed rows, paging echoes,
 * identifiers and metric deltas. The expected ids assume the fresh context per test, so numbering
 * restarts at 1.
 */
package com.torneno.recordreplicamonitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.replicaloadevent.ReplicaLoadEventImpl;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.record.service.ReplicaLoadCause;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.cdt.ReplicaLoadEventDto;

import java.util.List;

import org.junit.jupiter.api.Test;

class SyncHistoryAndErrorsTest extends ReplicaMonitorTestSupport {
  private Value history(String recordTypeUuid, Value paging) throws Exception {
    // The function returns a map, and only its historyData entry, a DataSubset value, is kept.
    return ((ImmutableDictionary) eval("getReplicaHistoryData", text(recordTypeUuid), paging).getValue()).get("historyData");
  }

  private List<String> errorsOf(long loadEventId) throws Exception {
    // The id is narrowed to int because it is passed as an INTEGER value; the call asks for the
    // first 10 errors with no sort field.
    return rows(eval("getReplicaLoadErrorDataForEvent", Type.INTEGER.valueOf((int) loadEventId), paging(1, 10, null, true)));
  }

  @Test
  void populateCreatesEachEventAsTheAdministratorWithItsGenericErrors() throws Exception {
    // The first event carries two errors; the second passes a null error count and shows
    // errorCount=0.
    assertEquals(Value.TRUE, populate(event("rt-orders", DAY, "COMPLETED_WITH_ERRORS", 10, 2), event("rt-orders", 2 * DAY, "COMPLETED", 12, null)));

    // Batch size -1 returns every event. With no sort field, rows come newest first, so the event
    // at 2 * DAY is row 0.
    List<String> events = rows(history("rt-orders", paging(1, -1, null, true)));
    assertEquals(2, events.size());
    assertTrue(events.get(0).contains("status=COMPLETED, totalSourceRows=12, rowsSynced=12, totalSyncedRows=12, errorCount=0"), events.get(0));
    // startTimeMs 8.64E7 is DAY. The end time is expected 60,000 ms (one minute) later: 86,460,000
    // - 86,400,000.
    assertTrue(events.get(1).contains("id=1, recordTypeUuid=rt-orders, startTimeMs=8.64E7, endTimeMs=8.646E7"), events.get(1));
    assertTrue(events.get(1).endsWith("errorCount=2}"), events.get(1));
    // The current user is DESIGNER, yet the initiator is the administrator, so populate creates
    // events as the administrator.
    assertEquals(SpringSecurityContextHelper.ADMINISTRATOR_UUID, context.getBean(ReplicaLoadEventService.class)
        .getReplicaLoadEventHistory("rt-orders", paging0()).getData().get(0).getInitiatorUuid());
    List<String> errors = errorsOf(1);
    assertEquals(2, errors.size());
    assertTrue(errors.get(0).contains("errorMsg=The sync failed with an unexpected error., "), errors.get(0));
  }

  @Test
  void createLoadEventWithErrorsReturnsTheEventAndErrorIds() {
    // A FAILED event with two errors; the second error has no error code.
    ImmutableDictionary created = createWithErrors(event("rt-orders", DAY, "FAILED", 0, null),
        syncError("RECORD_DATA_SYNC_GENERIC_EXCEPTION", new String[0], 0), syncError(null, new String[0], 0));
    assertEquals(Type.INTEGER.valueOf(1), created.get("loadEventId"));
    // Error ids are handed out in the order the errors were given.
    assertArrayEquals(new Object[] {Type.INTEGER.valueOf(1), Type.INTEGER.valueOf(2)}, (Object[]) created.get("loadErrorIds").getValue());

    ImmutableDictionary withoutErrors = (ImmutableDictionary) react("test.replica.monitoring.createLoadEventWithErrors",
        Type.getType(ReplicaLoadEventDto.QNAME).valueOf(event("rt-orders", 2 * DAY, "COMPLETED", 5, null)),
        Type.LIST_OF_MAP.nullValue()).getValue();
    assertEquals(Type.INTEGER.valueOf(2), withoutErrors.get("loadEventId"));
    assertNull(withoutErrors.get("loadErrorIds"));
    assertEquals(ReplicaLoadEventStatus.FAILED, context.getBean(ReplicaLoadEventService.class)
        .getReplicaLoadEventHistory("rt-orders", paging0()).getData().get(1).getStatus());
  }

  @Test
  void historyDataPagesTheRecordTypesEventsWithTheirErrorCountsAndCountsTheRows() throws Exception {
    // The rt-orders events get ids 1 and 3; the rt-customers event takes id 2 and is filtered out.
    populate(event("rt-orders", DAY, "COMPLETED", 10, 1), event("rt-customers", 2 * DAY, "COMPLETED", 3, null),
        event("rt-orders", 3 * DAY, "FAILED", 0, 3));
    // Both metrics are read before the call because the registry is shared across tests.
    double counted = sample("appian_replica_sync_history_total_events_in_grid_total");
    double observed = sample("appian_replica_sync_history_grid_data_load_time_seconds_count");

    Value historyData = history("rt-orders", paging(1, 5, "startTimeMs", true));
    assertEquals(1, field(historyData, "startIndex"));
    assertEquals(5, field(historyData, "batchSize"));
    // totalCount counts only this record type's events, not all three.
    assertEquals(2, field(historyData, "totalCount"));
    assertEquals("[1, 3]", Value.text(field(historyData, "identifiers")));
    assertTrue(rows(historyData).get(0).endsWith("errorCount=1}"));
    assertTrue(rows(historyData).get(1).endsWith("errorCount=3}"));
    // The events counter grows by the number of rows returned, here 2; the load-time histogram
    // records one observation per call.
    assertEquals(counted + 2, sample("appian_replica_sync_history_total_events_in_grid_total"));
    assertEquals(observed + 1, sample("appian_replica_sync_history_grid_data_load_time_seconds_count"));
  }

  @Test
  void historyPagingGivesTheSecondPageAndEchoesTheCallersStart() throws Exception {
    populate(event("rt-orders", DAY, "COMPLETED", 1, null), event("rt-orders", 2 * DAY, "COMPLETED", 2, null),
        event("rt-orders", 3 * DAY, "COMPLETED", 3, null), event("rt-orders", 4 * DAY, "COMPLETED", 4, null),
        event("rt-orders", 5 * DAY, "COMPLETED", 5, null));

    // Five events, ids 1 to 5 by start day, sorted descending give 5,4,3,2,1. A one-based start of
    // 3 with batch 2 yields ids 3 and 2. The start echoed back is the caller's 3.
    Value secondPage = history("rt-orders", paging(3, 2, "startTimeMs", false));
    assertEquals(3, field(secondPage, "startIndex"));
    assertEquals(5, field(secondPage, "totalCount"));
    assertEquals("[3, 2]", Value.text(field(secondPage, "identifiers")));
    // The sort is echoed with its direction as a number, 0 for descending.
    assertEquals("[{field=startTimeMs, ascending=0}]", Value.text(field(secondPage, "sort")));
  }

  @Test
  void loadErrorDataFormatsEachErrorWithItsProcessAndChangedIds() throws Exception {
    // Starts a process in the legacy process service so that the error can refer to it; the row
    // should show its name and id 1.
    long processId = context.getBean(LegacyServiceProvider.class).getProcessExecutionService().startProcess("Repair orders");
    createWithErrors(event("rt-orders", DAY, "COMPLETED_WITH_ERRORS", 9, null),
        syncError("RECORD_DATA_SYNC_GENERIC_EXCEPTION", new String[0], (int) processId));

    // The event's error count comes from the errors created with it, since the event passes null.
    Value errors = eval("getReplicaLoadErrorDataForEvent", Type.INTEGER.valueOf(1), paging(1, 10, null, true));
    assertEquals(1, field(errors, "totalCount"));
    assertEquals("[1]", Value.text(field(errors, "identifiers")));
    // processId=1 relies on the process being the first started in this context.
    assertEquals(List.of("{id=1, loadEventId=1, errorMsg=The sync failed with an unexpected error., timeMs=90000.0, "
        + "causes=[Source query timed out], processName=Repair orders, processId=1, changedIds=[1001, 1002], "
        + "isCanceled=0, cancelInitiatorUuid=null}"), rows(errors));
  }

  @Test
  void errorCodesMapToTheirMessagesAndACanceledSyncNamesItsInitiator() throws Exception {
    // Covers three message cases: a cancel code with its initiator as parameter, a null code, and
    // a code that is not known.
    createWithErrors(event("rt-orders", DAY, "CANCELED", 0, null),
        syncError("RECORD_DATA_SYNC_ACTIVE_SYNC_CANCELED_EXCEPTION", new String[] {"admin-2"}, 0),
        syncError(null, new String[0], 0),
        syncError("NOT_A_CODE", new String[0], 0));

    List<String> errors = errorsOf(1);
    assertTrue(errors.get(0).contains("errorMsg=The sync was canceled by admin-2., "), errors.get(0));
    assertTrue(errors.get(0).endsWith("isCanceled=1, cancelInitiatorUuid=admin-2}"), errors.get(0));
    assertTrue(errors.get(1).contains("errorMsg=The sync error has no error code., "), errors.get(1));
    assertTrue(errors.get(2).contains("errorMsg=The sync error has an unknown error code., "), errors.get(2));
    assertTrue(errors.get(2).endsWith("isCanceled=0, cancelInitiatorUuid=null}"), errors.get(2));
    // Process id 0 has no process, so the name shows as <UNAVAILABLE>.
    assertTrue(errors.get(2).contains("processName=<UNAVAILABLE>, processId=0"), errors.get(2));
  }

  @Test
  void latestFailedDesignerSaveIsTheCurrentUsersOwn() throws Exception {
    // With no failed designer save yet, the function returns a null INTEGER.
    assertEquals(Type.INTEGER.nullValue(), eval("getLatestFailedDesignerSaveReplicaLoadEventId", text("rt-orders")));
    saveFailing("rt-orders", DAY);
    SpringSecurityContextHelper.setCurrentUser("other-designer");
    // Id 2 is later than id 1 but belongs to another user.
    saveFailing("rt-orders", 2 * DAY);
    SpringSecurityContextHelper.setCurrentUser(DESIGNER);

    // The function returns the current user's latest failed save, id 1, not the later id 2.
    assertEquals(Type.INTEGER.valueOf(1), eval("getLatestFailedDesignerSaveReplicaLoadEventId", text("rt-orders")));
  }

  private void saveFailing(String recordTypeUuid, double startTimeMs) {
    // The start time is truncated to whole milliseconds. The event is created under whichever user
    // is current, which is why the test switches users around these calls.
    ReplicaLoadEventImpl event = new ReplicaLoadEventImpl(recordTypeUuid, (long) startTimeMs, ReplicaLoadCause.DESIGNER_SAVE);
    event.setStatus(ReplicaLoadEventStatus.FAILED);
    context.getBean(ReplicaLoadEventService.class).create(event);
  }

  private static PagingInfo paging0() {
    // A zero-based start with batch -1 gives every event. The sys functions instead take a
    // one-based start, as the second-page test shows.
    return new PagingInfo(0, -1);
  }
}
