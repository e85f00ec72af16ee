/*
 * Checks the four remote sys functions that answer for a connected environment id. Before each
 * test the connected environments are set to 3 and 7, so 7 is known and 8 is not. After each test
 * that setting and the row-limit setting are cleared so that no later test inherits them. Record
 * types and events are loaded through inherited helpers, and each case evaluates one function and
 * compares its printed rows or its error message.
 */
package com.torneno.recordreplicamonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConnectedEnvironmentsTest extends ReplicaMonitorTestSupport {
  private static final Value ENVIRONMENT = Type.INTEGER.valueOf(7);
  private static final Value UNKNOWN_ENVIRONMENT = Type.INTEGER.valueOf(8);

  @BeforeEach
  void configureEnvironments() {
    System.setProperty("connectedEnvironments", "3, 7");
  }

  @AfterEach
  void clearEnvironments() {
    System.clearProperty("connectedEnvironments");
    System.clearProperty("replica.maxNumberOfRecords");
  }

  /**
   * Main-view grid for the given uuid list and environment: first page of ten, sorted by name
   * ascending.
   */
  private Value mainView(Value uuids, Value environment) throws ScriptException {
    return eval("getReplicaMonitorDataRemoteMainView", paging(1, 10, "name", true), uuids, environment);
  }

  /**
   * Returns the message of the ScriptException that evaluating name must throw; the test fails if
   * nothing is thrown.
   */
  private String failure(String name, Value... args) {
    return assertThrows(ScriptException.class, () -> eval(name, args)).getMessage();
  }

  @Test
  void mainViewGivesTheEnvironmentsRowsForThoseRecordTypes() throws Exception {
    addRecordType(1, "rt-orders", "Order", null);
    addRecordType(2, "rt-cases", "Case", null).viewableBy("auditor-uuid");
    addRecordType(3, "rt-customers", "Customer", null);
    populate(event("rt-cases", DAY, "COMPLETED", 8, null));

    // Only orders and cases are requested, so customers is left out. Cases comes first because
    // Case sorts before Order, and it is listed even though only auditor-uuid may view it.
    Value grid = mainView(Type.LIST_OF_STRING.valueOf(new String[] {"rt-orders", "rt-cases"}), ENVIRONMENT);
    assertEquals("[rt-cases, rt-orders]", Value.text(field(grid, "identifiers")));
    // Only the first row is checked. Its event starts at one day, 8.64E7 ms, and ends a minute
    // later at 8.646E7, and its null errorCount comes back as 0.
    assertEquals(List.of("{id=2, uuid=rt-cases, name=Case, sourceType=Database, sourceSubType=MySQL, isIndexed=0, "
        + "replicaLoadEvent={id=1, recordTypeUuid=rt-cases, startTimeMs=8.64E7, endTimeMs=8.646E7, status=COMPLETED, "
        + "totalSourceRows=8, rowsSynced=8, totalSyncedRows=8, errorCount=0}, replicaCount=8}"), rows(grid).subList(0, 1));
  }

  @Test
  void loadErrorDataGivesTheEnvironmentsErrorsWithoutSensitiveData() throws Exception {
    createWithErrors(event("rt-orders", DAY, "CANCELED", 0, null),
        syncError("RECORD_DATA_SYNC_ACTIVE_SYNC_CANCELED_EXCEPTION", new String[] {"admin-2"}, 1));

    // The remote error row keeps the message built from its parameter and the cancel initiator,
    // but causes, process name, process id and changed ids come back null.
    Value errors = eval("getReplicaMonitorLoadErrorDataRemote", paging(1, 10, null, true), Type.INTEGER.valueOf(1), ENVIRONMENT);
    assertEquals(List.of("{id=1, loadEventId=1, errorMsg=The sync was canceled by admin-2., timeMs=90000.0, causes=null, "
        + "processName=null, processId=null, changedIds=null, isCanceled=1, cancelInitiatorUuid=admin-2}"), rows(errors));
  }

  @Test
  void historyDataGivesTheEnvironmentsHistoryMap() throws Exception {
    populate(event("rt-orders", DAY, "COMPLETED", 8, 1), event("rt-orders", 2 * DAY, "COMPLETED", 9, null));

    // Start index 2, batch size 1, newest first: this gives the second of the two events, the
    // older one with id 1, while totalCount still counts both.
    Value history = eval("getReplicaMonitorHistoryDataRemote", paging(2, 1, "startTimeMs", false), text("rt-orders"), ENVIRONMENT);
    Value historyData = ((ImmutableDictionary) history.getValue()).get("historyData");
    assertEquals(2, field(historyData, "totalCount"));
    assertEquals(List.of("{id=1, recordTypeUuid=rt-orders, startTimeMs=8.64E7, endTimeMs=8.646E7, status=COMPLETED, "
        + "totalSourceRows=8, rowsSynced=8, totalSyncedRows=8, errorCount=1}"), rows(historyData));
  }

  @Test
  void rowLimitIsTheEnvironmentsSetting() throws Exception {
    // Set after the context has started, so the remote row limit is read at call time.
    System.setProperty("replica.maxNumberOfRecords", "42");
    assertEquals(Type.INTEGER.valueOf(42), eval("getReplicaMonitorRowLimitRemote", ENVIRONMENT));
  }

  @Test
  void anUnknownEnvironmentAnswersTheInvalidResponseError() throws Exception {
    // For unknown environment 8 the three query functions each throw with their own message, while
    // the row limit answers null.
    assertEquals("The connected environment gave no valid sync monitor answer.", failure("getReplicaMonitorDataRemoteMainView",
        paging(1, 10, "name", true), Type.LIST_OF_STRING.valueOf(new String[] {"rt-orders"}), UNKNOWN_ENVIRONMENT));
    assertEquals("The connected environment gave no valid sync errors answer.", failure("getReplicaMonitorLoadErrorDataRemote",
        paging(1, 10, null, true), Type.INTEGER.valueOf(1), UNKNOWN_ENVIRONMENT));
    assertEquals("The connected environment gave no valid sync history answer.", failure("getReplicaMonitorHistoryDataRemote",
        paging(1, 10, null, true), text("rt-orders"), UNKNOWN_ENVIRONMENT));
    assertNull(eval("getReplicaMonitorRowLimitRemote", UNKNOWN_ENVIRONMENT));
  }

  @Test
  void aRemoteQueryFailureAnswersTheQueryFailureError() {
    // For a known environment, a null paging value, a null event id and a sort on the unknown
    // field color each fail the remote query.
    assertEquals("The connected environment could not load the sync monitor.", failure("getReplicaMonitorDataRemoteMainView",
        Type.MAP.nullValue(), Type.LIST_OF_STRING.valueOf(new String[] {"rt-orders"}), ENVIRONMENT));
    assertEquals("The connected environment could not load the sync errors.", failure("getReplicaMonitorLoadErrorDataRemote",
        paging(1, 10, null, true), Type.INTEGER.nullValue(), ENVIRONMENT));
    assertEquals("The connected environment could not load the sync history.", failure("getReplicaMonitorHistoryDataRemote",
        paging(1, 10, "color", true), text("rt-orders"), ENVIRONMENT));
  }

  @Test
  void noRecordTypeUuidsGiveAnEmptyPageWithoutARequest() throws Exception {
    // A null list and an empty list both give an empty page that echoes the paging. Environment 8
    // would otherwise throw the invalid-answer error, so no request is made.
    for (Value uuids : new Value[] {Type.LIST_OF_STRING.nullValue(), Type.LIST_OF_STRING.valueOf(new String[0])}) {
      Value empty = mainView(uuids, UNKNOWN_ENVIRONMENT);
      assertEquals("{startIndex=1, batchSize=10, sort=[{field=name, ascending=1}], totalCount=0, data=[], identifiers=[]}",
          empty.toString());
    }
  }
}
