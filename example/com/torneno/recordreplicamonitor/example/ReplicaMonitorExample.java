/*
 * Starts the replica monitor module in a Spring context the way its host would, loads record types
 * and sync history into the host's stores, calls each registered sys function by name and prints
 * its result, then prints the counter metrics. main sets system properties and the current user
 * before the context is created, so anything read while beans start already sees them. Record
 * types go in before the history, because the history names them by uuid. fillSyncHistory returns
 * the id of the event with errors, which the local and remote error-data calls then look up. eval
 * and react find their targets among the context's beans, by Id or by key.
 */
package com.torneno.recordreplicamonitor.example;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.connectedenvironments.ConnectedEnvironmentsService;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.InternalTestingReactionFunction;
import com.torneno.core.util.FluentRecord;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.record.entities.RecordSourceCfg.SourceType;
import com.torneno.record.replicaloadevent.ReplicaLoadEventImpl;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.service.ReplicaLoadCause;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.record.sources.schema.SyncConfig;
import com.torneno.recordreplicamonitor.connectedenvironments.ReplicaMonitoringConnectedEnvironmentsSpringConfig;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.type.cdt.ReplicaLoadEventDto;
import com.torneno.type.cdt.value.DesignerDtoRecordRelationshipCfg;
import com.torneno.type.cdt.value.DesignerDtoRecordType;

import io.prometheus.client.Collector;
import io.prometheus.client.CollectorRegistry;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Plays the host: sets the settings and the current user, starts the module's Spring wiring, fills
 * the host's stores, evaluates each function once by its Id and prints what it returns.
 */
public class ReplicaMonitorExample {
  private static final String DESIGNER = "designer-uuid";
  private static final String ORDERS = "rt-orders";
  private static final String CUSTOMERS = "rt-customers";
  private static final String CASES = "rt-cases";
  /**
   * Source filter of the orders type; it names relationship rel-order-customer, so customers is
   * the target of a related record sync filter, and the filter and relationship functions below
   * read this string.
   */
  private static final String ORDERS_FILTER = "relatedRecordSyncFilter(relationship: \"rel-order-customer\", filter: \"region = 'EU'\")";
  /**
   * The only connected environment configured, and the environment argument of the four remote
   * calls.
   */
  private static final int ENVIRONMENT = 7;
  /**
   * Application ids; customers belongs to both, so a grid filtered on either application lists it.
   */
  private static final int SALES_APP = 100;
  private static final int SUPPORT_APP = 200;
  /**
   * One day in milliseconds; every event starts at START_MS plus a whole or half number of days.
   */
  private static final double DAY_MS = 86_400_000d;
  private static final double START_MS = 1_780_000_000_000d;

  public static void main(String[] args) throws ScriptException {
    // Settings are system properties and are set before the context exists, so nothing created at
    // startup misses them.
    System.setProperty(SyncConfig.MAX_NUMBER_OF_RECORDS, "250000");
    // Only ENVIRONMENT is listed, so the remote calls below name a known environment.
    System.setProperty(ConnectedEnvironmentsService.CONNECTED_ENVIRONMENTS, String.valueOf(ENVIRONMENT));
    // Every eval and reaction below runs as this user, the one the orders type is editable by and
    // not the one allowed to view cases.
    SpringSecurityContextHelper.setCurrentUser(DESIGNER);
    // Try-with-resources closes the context and its beans when main ends or throws.
    try (AnnotationConfigApplicationContext context =
             new AnnotationConfigApplicationContext(ReplicaMonitoringConnectedEnvironmentsSpringConfig.class)) {
      // Record types come first, because the sync history and the functions below name them by
      // uuid.
      addRecordTypes(context.getBean(RecordTypeDefinitionService.class));
      long erroredEventId = fillSyncHistory(context);

      print("sys!getMaxNumRecordsForReplica()", eval(context, "getMaxNumRecordsForReplica"));
      // Page 1 of size 3, sorted by startTimeMs descending, asks for the three newest order
      // events.
      print("sys!getReplicaHistoryData(\"" + ORDERS + "\", first 3 latest first)",
          eval(context, "getReplicaHistoryData", Type.STRING.valueOf(ORDERS), paging(1, 3, "startTimeMs", false)));
      print("sys!getReplicaLoadErrorDataForEvent(" + erroredEventId + ", first 10)",
          eval(context, "getReplicaLoadErrorDataForEvent", Type.INTEGER.valueOf((int) erroredEventId), paging(1, 10, null, true)));
      print("sys!getLatestFailedDesignerSaveReplicaLoadEventId(\"" + ORDERS + "\")",
          eval(context, "getLatestFailedDesignerSaveReplicaLoadEventId", Type.STRING.valueOf(ORDERS)));
      print("sys!getReplicaMonitorData(by name, application " + SALES_APP + ")",
          eval(context, "getReplicaMonitorData", paging(1, 10, "name", true), Type.APPLICATION.valueOf(SALES_APP)));
      print("sys!getReplicaMonitorData(by endTimeMs descending, all applications)",
          eval(context, "getReplicaMonitorData", paging(1, 10, "endTimeMs", false), Type.APPLICATION.nullValue()));
      print("sys!doesSourceCfgUseRelatedRecordSyncFilters(" + ORDERS_FILTER + ")",
          eval(context, "doesSourceCfgUseRelatedRecordSyncFilters", Type.STRING.valueOf(ORDERS_FILTER)));
      print("sys!isRecordValidAsTargetForRelatedRecordSyncFilters(\"" + CUSTOMERS + "\")",
          eval(context, "isRecordValidAsTargetForRelatedRecordSyncFilters", Type.STRING.valueOf(CUSTOMERS)));
      print("sys!isUsedInRelatedRecordSyncFilter(\"" + CUSTOMERS + "\")",
          eval(context, "isUsedInRelatedRecordSyncFilter", Type.STRING.valueOf(CUSTOMERS)));
      // Adds a second filter on rel-order-case; designedOrders supplies that relationship along
      // with rel-order-customer, as the designer holds them.
      String designerFilter = ORDERS_FILTER + " and relatedRecordSyncFilter(relationship: \"rel-order-case\", filter: \"open\")";
      print("sys!getRelatedRecordSyncFilterRelationshipInfo(" + designerFilter + ", the order record type in the designer)",
          eval(context, "getRelatedRecordSyncFilterRelationshipInfo", Type.STRING.valueOf(designerFilter),
              designedOrders(new String[] {"rel-order-customer", "Customer", CUSTOMERS},
                  new String[] {"rel-order-case", "Support case", CASES})));

      // One INTEGER value, reused as the environment argument of all four remote calls.
      Value environment = Type.INTEGER.valueOf(ENVIRONMENT);
      // Asks for the grid rows of just these two record types, sorted by name.
      print("sys!getReplicaMonitorDataRemoteMainView(by name, [" + ORDERS + ", " + CUSTOMERS + "], " + ENVIRONMENT + ")",
          eval(context, "getReplicaMonitorDataRemoteMainView", paging(1, 10, "name", true),
              Type.LIST_OF_STRING.valueOf(new String[] {ORDERS, CUSTOMERS}), environment));
      print("sys!getReplicaMonitorLoadErrorDataRemote(first 10, " + erroredEventId + ", " + ENVIRONMENT + ")",
          eval(context, "getReplicaMonitorLoadErrorDataRemote", paging(1, 10, null, true),
              Type.INTEGER.valueOf((int) erroredEventId), environment));
      print("sys!getReplicaMonitorHistoryDataRemote(first 3 latest first, \"" + CUSTOMERS + "\", " + ENVIRONMENT + ")",
          eval(context, "getReplicaMonitorHistoryDataRemote", paging(1, 3, "startTimeMs", false),
              Type.STRING.valueOf(CUSTOMERS), environment));
      print("sys!getReplicaMonitorRowLimitRemote(" + ENVIRONMENT + ")", eval(context, "getReplicaMonitorRowLimitRemote", environment));

      // The default Prometheus registry is process-wide, so it holds the counters the grid
      // function raised above along with any other registered counters; for each counter family
      // only the first sample is printed.
      for (Collector.MetricFamilySamples family : Collections.list(CollectorRegistry.defaultRegistry.metricFamilySamples())) {
        if (family.type == Collector.Type.COUNTER) {
          print("metric " + family.name, family.samples.get(0).value);
        }
      }
    }
  }

  /**
   * Record types in two applications: one not replicated, one with an indexable field, one only
   * another user may view. Orders relate to customers and to cases, and sync only the orders of
   * customers in one region.
   */
  private static void addRecordTypes(RecordTypeDefinitionService recordTypes) {
    // The fifth argument marks the type as replicated. RecordSourceCfg takes a source type, a
    // subtype, a source filter and fields, and a field's boolean marks it indexable, which the
    // grid test reads back as isIndexed=1.
    recordTypes.add(new RecordTypeDefinition(1L, ORDERS, "Order", "Orders", true,
        new RecordSourceCfg(SourceType.DATABASE, SourceType.MYSQL, ORDERS_FILTER,
            new ReadOnlyRecordSourceField("order-id", true), new ReadOnlyRecordSourceField("order-region", false)))
        .inApplications((long) SALES_APP)
        .withRelationship("rel-order-customer", "Customer", CUSTOMERS)
        .withRelationship("rel-order-case", "Support case", CASES)
        .editableBy(DESIGNER));
    // It is in both applications, and its own filter uses no related record sync filter.
    recordTypes.add(new RecordTypeDefinition(2L, CUSTOMERS, "Customer", "Customers", true,
        new RecordSourceCfg(SourceType.SALESFORCE, null, "isActive = true", new ReadOnlyRecordSourceField("customer-id", false)))
        .inApplications((long) SALES_APP, (long) SUPPORT_APP));
    // It is not replicated, so the grid leaves it out even within SALES_APP.
    recordTypes.add(new RecordTypeDefinition(3L, "rt-legacy", "Legacy Item", "Legacy Items", false,
        new RecordSourceCfg(SourceType.WEB_SERVICE, null, null, new ReadOnlyRecordSourceField("legacy-id", false)))
        .inApplications((long) SALES_APP));
    // Only auditor-uuid may view it, not DESIGNER, so for the current user it is a hidden target.
    recordTypes.add(new RecordTypeDefinition(4L, CASES, "Case", "Cases", true,
        new RecordSourceCfg(SourceType.DATABASE, SourceType.POSTGRESQL, null, new ReadOnlyRecordSourceField("case-id", true)))
        .inApplications((long) SUPPORT_APP)
        .viewableBy("auditor-uuid"));
  }

  /**
   * Fills sync history through the two test reactions, starts a process one error names, and saves
   * a record type that fails to sync as the current user. Returns the id of the event with errors.
   */
  private static long fillSyncHistory(ApplicationContext context) {
    // Five one-minute events spread over days 0 to 2: two for orders, two for customers and one
    // for cases, so each type has a different latest event; the latest for customers is FAILED
    // with one error.
    react(context, "test.replica.monitoring.populateLoadEventTable", Type.LIST.valueOf(new Record[] {
        event(ORDERS, START_MS, "COMPLETED", 1200, 0),
        event(ORDERS, START_MS + DAY_MS, "COMPLETED_WITH_ERRORS", 1180, 2),
        event(CUSTOMERS, START_MS + DAY_MS / 2, "COMPLETED", 300, 0),
        event(CUSTOMERS, START_MS + DAY_MS * 2, "FAILED", 0, 1),
        event(CASES, START_MS + DAY_MS * 2, "COMPLETED", 75, 0)}));

    // The process is started first so that its id can go on the second error as the process that
    // error names; the first error uses 0.
    long processId = context.getBean(LegacyServiceProvider.class).getProcessExecutionService().startProcess("Repair orders");
    // The CANCELED event on day 3 gets a null errorCount; the reaction stores both errors against
    // it and answers a dictionary that holds the new event's id under loadEventId.
    Value created = react(context, "test.replica.monitoring.createLoadEventWithErrors",
        Type.getType(ReplicaLoadEventDto.QNAME).valueOf(event(ORDERS, START_MS + DAY_MS * 3, "CANCELED", 40, null)),
        Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[] {
            syncError("RECORD_DATA_SYNC_ACTIVE_SYNC_CANCELED_EXCEPTION", new String[] {DESIGNER}, 0),
            syncError("RECORD_DATA_SYNC_GENERIC_EXCEPTION", new String[0], (int) processId)}));

    // Created directly through the service with cause DESIGNER_SAVE and status FAILED on day 4, so
    // getLatestFailedDesignerSaveReplicaLoadEventId has a failed designer save of the orders type
    // to find.
    ReplicaLoadEventImpl designerSave = new ReplicaLoadEventImpl(ORDERS, (long) (START_MS + DAY_MS * 4), ReplicaLoadCause.DESIGNER_SAVE);
    designerSave.setStatus(ReplicaLoadEventStatus.FAILED);
    context.getBean(ReplicaLoadEventService.class).create(designerSave);
    return ((ImmutableDictionary) created.getValue()).get("loadEventId").longValue();
  }

  /** A ReplicaLoadEventDto record of a sync that took a minute and synced all its rows. */
  public static Record event(String recordTypeUuid, double startTimeMs, String status, int rows, Integer errorCount) {
    // endTimeMs is always the start plus 60000, so a start of 86,400,000 (8.64E7) ends at 8.646E7.
    // All three row counts take rows, and errorCount may be null.
    return FluentRecord.create(Type.getType(ReplicaLoadEventDto.QNAME))
        .put("recordTypeUuid", recordTypeUuid)
        .put("startTimeMs", startTimeMs)
        .put("endTimeMs", startTimeMs + 60_000)
        .put("status", status)
        .put("totalSourceRows", rows)
        .put("rowsSynced", rows)
        .put("totalSyncedRows", rows)
        .put("errorCount", errorCount)
        .toRecord();
  }

  /** A sync error of the order record type, as the create reaction reads it. */
  public static ImmutableDictionary syncError(String errorCode, String[] errorMsgParams, int processId) {
    // Every error is filed under the orders type with the same cause, a time of 90000 and changed
    // ids 1001 and 1002; only the code, the message parameters and the process id vary. Map.of
    // rejects null keys and null values.
    return ImmutableDictionary.of(Map.of(
        "recordTypeUuid", Type.STRING.valueOf(ORDERS),
        "errorCode", Type.STRING.valueOf(errorCode),
        "errorMsgParams", Type.LIST_OF_STRING.valueOf(errorMsgParams),
        "causes", Type.LIST_OF_STRING.valueOf(new String[] {"Source query timed out"}),
        "timeMs", Type.INTEGER.valueOf(90_000),
        "processId", Type.INTEGER.valueOf(processId),
        "changedIds", Type.LIST_OF_STRING.valueOf(new String[] {"1001", "1002"})));
  }

  /** The order record type as the designer holds it, with these relationships (uuid, name, target). */
  public static Value designedOrders(String[]... relationships) {
    Type relationshipType = Type.getType(DesignerDtoRecordRelationshipCfg.QNAME);
    // Each String[] fills a relationship record by position, so its order must be uuid, name,
    // target; with no arguments the relationship list is empty.
    Record[] cfgs = new Record[relationships.length];
    for (int i = 0; i < relationships.length; i++) {
      cfgs[i] = new Record(relationshipType, relationships[i]);
    }
    Type recordType = Type.getType(DesignerDtoRecordType.QNAME);
    // Fields in order: uuid, name, plural name, relationships; the uuid is always ORDERS.
    return recordType.valueOf(new Record(recordType, new Object[] {ORDERS, "Order", "Orders", cfgs}));
  }

  /** A PagingInfo value; a null sort field gives no sort. */
  public static Value paging(int startIndex, int batchSize, String sortField, boolean ascending) {
    // There is at most one SortInfo, and ascending is stored as 1 or 0. startIndex counts rows
    // from 1, so paging(3, 2, ...) returns rows 3 and 4.
    Record[] sort = sortField == null ? new Record[0]
        : new Record[] {new Record(Type.getType(SortInfo.QNAME), new Object[] {sortField, ascending ? 1 : 0})};
    return Type.getType(PagingInfo.QNAME).valueOf(new Record(Type.getType(PagingInfo.QNAME), new Object[] {startIndex, batchSize, sort}));
  }

  /** Evaluates the function registered under sys!name, as the host's expression engine does. */
  public static Value eval(ApplicationContext context, String name, Value... args) throws ScriptException {
    // Functions are registered under the sys domain, so sys!getReplicaMonitorData is looked up as
    // Id(SYS, "getReplicaMonitorData").
    Id id = new Id(Domain.SYS, name);
    // Each FunctionSupplier bean maps Ids to functions, and the first supplier holding this Id
    // wins. An unknown name throws IllegalArgumentException instead of giving a null result, and
    // each call gets a new EvalPath and a US-locale context.
    return context.getBeansOfType(FunctionSupplier.class).values().stream()
        .map(supplier -> supplier.getFunctions().get(id))
        .filter(Objects::nonNull)
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException("No function " + id))
        .eval(new EvalPath(), args, new AppianScriptContext(Locale.US));
  }

  /**
   * Finds the test reaction bean whose key equals key, activates it with args and returns its
   * answer; an unknown key throws IllegalArgumentException.
   */
  public static Value react(ApplicationContext context, String key, Value... args) {
    return context.getBeansOfType(InternalTestingReactionFunction.class).values().stream()
        .filter(reaction -> reaction.getKey().equals(key))
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException("No reaction " + key))
        .activate(args);
  }

  /**
   * Prints the call text, then its result on the next line after an indented equals sign.
   */
  private static void print(String call, Object result) {
    System.out.println(call + "\n  = " + result);
  }
}
