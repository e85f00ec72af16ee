/*
 * Checks sys!getReplicaMonitorData, the grid of replicated record types: which types an
 * application filter keeps, how each row shows its latest load event, how sorting by end time and
 * paging work, that unsupported sorts give a null value, and that each call raises the grid's
 * Prometheus counters.
 */
package com.torneno.recordreplicamonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.record.entities.RecordSourceCfg.SourceType;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReplicaMonitorGridTest extends ReplicaMonitorTestSupport {
  /**
   * A null applicationId becomes a null APPLICATION value, which lists record types of every
   * application.
   */
  private Value grid(Value paging, Integer applicationId) throws Exception {
    return eval("getReplicaMonitorData", paging,
        applicationId == null ? Type.APPLICATION.nullValue() : Type.APPLICATION.valueOf(applicationId));
  }

  @Test
  void gridShowsTheApplicationsReplicatedRecordTypesByName() throws Exception {
    addRecordType(1, "rt-orders", "Order", null).inApplications(100L).editableBy(DESIGNER);
    add(new RecordTypeDefinition(2L, "rt-customers", "Customer", "Customers", true, new RecordSourceCfg(SourceType.SALESFORCE,
        null, null, new ReadOnlyRecordSourceField("customer-id", false), new ReadOnlyRecordSourceField("email", true))))
        .inApplications(100L);
    add(new RecordTypeDefinition(3L, "rt-legacy", "Legacy Item", "Legacy Items", false, new RecordSourceCfg(SourceType.WEB_SERVICE,
        null, null, new ReadOnlyRecordSourceField("legacy-id", false)))).inApplications(100L);
    addRecordType(4, "rt-cases", "Case", null).inApplications(200L);
    populate(event("rt-orders", DAY, "COMPLETED", 40, null), event("rt-orders", 2 * DAY, "FAILED", 0, 2));
    // Counters in the default registry are shared by all tests, so the test reads them first and
    // checks only the increase.
    double counted = sample("appian_replica_monitoring_total_record_types_in_replica_monitoring_grid_total");
    double observed = sample("appian_replica_monitoring_grid_total_query_time_seconds_count");

    // Legacy is not replicated and cases is in application 200, so two rows remain, sorted by name
    // descending: Order, then Customer.
    Value grid = grid(paging(1, 10, "name", false), 100);
    assertEquals(2L, field(grid, "totalCount"));
    assertEquals("[rt-orders, rt-customers]", Value.text(field(grid, "identifiers")));
    // Orders shows its latest event, the FAILED one at 2 days (1.728E8 ms), yet replicaCount is
    // 40, the rows of the earlier completed sync. Customers has no events, so its event fields and
    // replicaCount are null, and its indexable email field gives isIndexed=1.
    assertEquals(List.of("{id=1, uuid=rt-orders, name=Order, editLink=/designer/record-types/rt-orders, canEdit=1, "
        + "sourceType=Database, sourceSubType=MySQL, isIndexed=0, replicaLoadEvent={id=2, recordTypeUuid=rt-orders, "
        + "startTimeMs=1.728E8, endTimeMs=1.7286E8, status=FAILED, totalSourceRows=0, rowsSynced=0, totalSyncedRows=0, "
        + "errorCount=2}, replicaCount=40}",
        "{id=2, uuid=rt-customers, name=Customer, editLink=/designer/record-types/rt-customers, canEdit=0, "
        + "sourceType=Salesforce, sourceSubType=, isIndexed=1, replicaLoadEvent={id=null, recordTypeUuid=null, "
        + "startTimeMs=null, endTimeMs=null, status=null, totalSourceRows=null, rowsSynced=null, totalSyncedRows=null, "
        + "errorCount=null}, replicaCount=null}"), rows(grid));
    // One record type counted per row returned, and one timed query per call.
    assertEquals(counted + 2, sample("appian_replica_monitoring_total_record_types_in_replica_monitoring_grid_total"));
    assertEquals(observed + 1, sample("appian_replica_monitoring_grid_total_query_time_seconds_count"));
  }

  @Test
  void endTimeSortPagesTheLatestEventsAndCountsAllRecordTypes() throws Exception {
    for (int i = 1; i <= 5; i++) {
      addRecordType(i, "rt-" + i, "Type " + i, null);
    }
    populate(event("rt-1", 1 * DAY, "COMPLETED", 1, null), event("rt-2", 4 * DAY, "COMPLETED", 2, null),
        event("rt-3", 2 * DAY, "COMPLETED", 3, null), event("rt-4", 3 * DAY, "COMPLETED", 4, null),
        event("rt-1", 5 * DAY, "COMPLETED", 5, null));

    // Latest end times: rt-1 at 5 days, rt-2 at 4, rt-4 at 3, rt-3 at 2; rt-5 has none but still
    // counts toward the total of 5. Start index 3 with size 2 gives rows 3 and 4, rt-4 and rt-3.
    // Start index 2 gives rt-2 and rt-4, so the index is a row and not a page.
    Value secondPage = grid(paging(3, 2, "endTimeMs", false), null);
    assertEquals(3, field(secondPage, "startIndex"));
    assertEquals(5L, field(secondPage, "totalCount"));
    assertEquals("[rt-4, rt-3]", Value.text(field(secondPage, "identifiers")));
    assertEquals("[rt-2, rt-4]", Value.text(field(grid(paging(2, 2, "endTimeMs", false), null), "identifiers")));
  }

  @Test
  void anUnsupportedSortGivesANullDataSubset() throws Exception {
    addRecordType(1, "rt-orders", "Order", null);
    Type sortType = Type.getType(SortInfo.QNAME);
    Value twoSorts = Type.getType(PagingInfo.QNAME).valueOf(new Record(Type.getType(PagingInfo.QNAME), new Object[] {1, 10,
        new Record[] {new Record(sortType, new Object[] {"name", 1}), new Record(sortType, new Object[] {"endTimeMs", 1})}}));

    // Two sort fields, or a sort on startTimeMs, give a null value instead of an error.
    assertTrue(grid(twoSorts, null).isNull());
    assertTrue(grid(paging(1, 10, "startTimeMs", true), null).isNull());
  }
}
