/*
 * Builds the replica monitor grid's DataSubset value, one row per record type. A deferred query
 * yields sorted record type definitions, load events, per-type dictionaries and a total count. The
 * dictionary map is built first, keyed by UUID in definition order. The load-event and count steps
 * then put further keys onto the dictionaries stored in that map, so they must run after it.
 * Metrics are recorded, and the map is flattened into parallel identifier and data arrays that are
 * wrapped with the request's paging fields.
 */
package com.torneno.recordreplicamonitor;

import com.torneno.convert.record.ReplicaLoadEventToDtoConverter;
import com.torneno.core.API;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.core.util.FluentRecord;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.record.replicaloaderror.ReplicaLoadErrorSummary;
import com.torneno.record.replicaloaderror.service.ReplicaLoadErrorService;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.service.SyncedRecordsRowCountQuery;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.cdt.ReplicaLoadEventDto;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Collects data for each of the record types returned by the {@link ReplicaMonitorQueryExecutor}
 * and returns them as a datasubset value for the replica monitor grid.
 */
public class ReplicaMonitorDataFacade {

  /**
   * Key names written into each row dictionary alongside the executor's own properties.
   */
  public static final String ERROR_COUNT_KEY = "errorCount";
  public static final String REPLICA_COUNT_KEY = "replicaCount";
  public static final String REPLICA_LOAD_EVENT_KEY = "replicaLoadEvent";
  public static final String SOURCE_TYPE_KEY = "sourceType";
  public static final String SOURCE_SUBTYPE_KEY = "sourceSubType";
  public static final String IS_INDEXED_KEY = "isIndexed";
  private static final Logger LOG = Logger.getLogger(ReplicaMonitorDataFacade.class);
  /**
   * Resolved once and used both for the null result on query failure and for building the returned
   * record.
   */
  private static final Type DATASUBSET_TYPE = Type.getType(DataSubset.QNAME);

  /**
   * Turns each row's load-event DTO into a Value; the first constructor supplies the static
   * default declared at the end of the class.
   */
  private final Function<ReplicaLoadEventDto, Value> replicaLoadEventDtoToValueConverter;
  private final SyncedRecordsRowCountQuery syncedRecordsRowCountQuery;
  private final ReplicaLoadErrorService replicaLoadErrorService;
  private final ReplicaLoadEventToDtoConverter replicaLoadEventToDtoConverter;
  private final ReplicaMonitoringPrometheusMetrics replicaMonitoringPrometheusMetrics;
  private final ReplicaMonitorQueryExecutor replicaMonitorQueryExecutor;
  private final SortInfoConverter sortInfoConverter;

  public ReplicaMonitorDataFacade(SyncedRecordsRowCountQuery syncedRecordsRowCountQuery,
      ReplicaLoadErrorService replicaLoadErrorService,
      ReplicaLoadEventToDtoConverter replicaLoadEventToDtoConverter,
      ReplicaMonitoringPrometheusMetrics replicaMonitoringPrometheusMetrics,
      ReplicaMonitorQueryExecutor replicaMonitorQueryExecutor,
      SortInfoConverter sortInfoConverter) {
    // The static default is already initialised here, because static fields are set when the class
    // initialises, before any constructor runs.
    this(
        defaultReplicaLoadEventToValueConverter,
        syncedRecordsRowCountQuery,
        replicaLoadErrorService,
        replicaLoadEventToDtoConverter,
        replicaMonitoringPrometheusMetrics,
        replicaMonitorQueryExecutor,
        sortInfoConverter
    );
  }

  public ReplicaMonitorDataFacade(
      Function<ReplicaLoadEventDto, Value> replicaLoadEventDtoToValueConverter,
      SyncedRecordsRowCountQuery syncedRecordsRowCountQuery,
      ReplicaLoadErrorService replicaLoadErrorService,
      ReplicaLoadEventToDtoConverter replicaLoadEventToDtoConverter,
      ReplicaMonitoringPrometheusMetrics replicaMonitoringPrometheusMetrics,
      ReplicaMonitorQueryExecutor replicaMonitorQueryExecutor,
      SortInfoConverter sortInfoConverter) {
    this.replicaLoadEventDtoToValueConverter = replicaLoadEventDtoToValueConverter;
    this.syncedRecordsRowCountQuery = syncedRecordsRowCountQuery;
    this.replicaLoadErrorService = replicaLoadErrorService;
    this.replicaLoadEventToDtoConverter = replicaLoadEventToDtoConverter;
    this.replicaMonitoringPrometheusMetrics = replicaMonitoringPrometheusMetrics;
    this.replicaMonitorQueryExecutor = replicaMonitorQueryExecutor;
    this.sortInfoConverter = sortInfoConverter;
  }

  /**
   * The query is passed as a Callable so that its exceptions are caught in
   * gatherResultsToDataSubset rather than thrown to the caller.
   */
  public Value queryReplicaMonitorData(PagingInfo pagingInfo, Long applicationId) {
    return gatherResultsToDataSubset(
        () -> replicaMonitorQueryExecutor.query(pagingInfo, applicationId),
        pagingInfo
    );
  }

  public Value queryReplicaMonitorDataByUuids(PagingInfo pagingInfo, String[] recordTypeUuids) {
    return gatherResultsToDataSubset(
        () -> replicaMonitorQueryExecutor.queryByUuids(pagingInfo, recordTypeUuids),
        pagingInfo
    );
  }

  private Value gatherResultsToDataSubset(Callable<ReplicaMonitorQueryExecutor.Result> queryExecutorCallable,
      PagingInfo pagingInfo) {
    // Started before the query runs, so the time logged below covers both the query and the row
    // enrichment, but not the array and record building that follow.
    Stopwatch gridLoadStopwatch = Stopwatch.createStarted();

    ReplicaMonitorQueryExecutor.Result queryExecutorResult;
    try {
      // Any exception from the query is logged at debug level and turns into the DataSubset type's
      // null value instead of propagating.
      queryExecutorResult = queryExecutorCallable.call();
    } catch (Exception e) {
      LOG.debug("recordTypeDefinitionService.getByUuids() call failed", e);
      return DATASUBSET_TYPE.nullValue();
    }

    List<RecordTypeDefinition> sortedRecordTypeDefinitions = queryExecutorResult.sortedRecordTypeDefinitions();
    List<ReplicaLoadEvent> replicaLoadEvents = queryExecutorResult.replicaLoadEvents();

    // A LinkedHashMap, so iteration follows sortedRecordTypeDefinitions; every later step and both
    // output arrays depend on that order.
    Map<String, FluentImmutableDictionary> orderedUuidToFluentDictionaryMap =
        getUuidToFluentDictionaryMap(sortedRecordTypeDefinitions, queryExecutorResult.aosDictionaries());

    // The error summaries are looked up from the same events, so each event's summary goes into
    // that record type's DTO.
    addReplicaLoadEventData(
        orderedUuidToFluentDictionaryMap,
        replicaLoadEvents,
        getRecordTypeUuidToErrorSummaryMap(replicaLoadEvents)
    );

    addCountData(
        orderedUuidToFluentDictionaryMap,
        getRecordTypeUuidToReplicaCount(sortedRecordTypeDefinitions),
        REPLICA_COUNT_KEY
    );

    // Adds the number of rows shown, e.g. three definitions add 3; nothing is added for an empty
    // page.
    if (!sortedRecordTypeDefinitions.isEmpty()) {
      replicaMonitoringPrometheusMetrics.incrementRecordTypesInReplicaMonitoringGridCount(
          sortedRecordTypeDefinitions.size());
    }
    replicaMonitoringPrometheusMetrics
        .logReplicaMonitoringGridTotalQueryTime(gridLoadStopwatch.elapsed(TimeUnit.MILLISECONDS));

    // Both arrays stream the same ordered map, so identifiers[i] is the UUID of the row in
    // objects[i].
    Variant[] identifiers = orderedUuidToFluentDictionaryMap
        .keySet()
        .stream()
        .map(recordTypeUuid -> new Variant(Type.STRING.valueOf(recordTypeUuid)))
        .toArray(Variant[]::new);

    Variant[] objects = orderedUuidToFluentDictionaryMap
        .values()
        .stream()
        .map(fluentImmutableDictionary -> new Variant(fluentImmutableDictionary.toValue()))
        .toArray(Variant[]::new);

    Record[] sortInfo = sortInfoConverter.convertSortInfoToRecord(pagingInfo.getSort());

    // totalCount comes from the executor's availableItems, so it can exceed the number of rows in
    // this page.
    Record dataSubsetRecord = FluentRecord.create(DATASUBSET_TYPE)
        .put("startIndex", pagingInfo.getStartIndex())
        .put("batchSize", pagingInfo.getBatchSize())
        .put("sort", sortInfo)
        .put("totalCount", queryExecutorResult.availableItems())
        .put("data", objects)
        .put("identifiers", identifiers)
        .toRecord();

    return DATASUBSET_TYPE.valueOf(dataSubsetRecord);
  }

  private Map<String, FluentImmutableDictionary> getUuidToFluentDictionaryMap(
      List<RecordTypeDefinition> sortedRecordTypeDefinitions,
      List<Dictionary> aosDictionaries) {

    LinkedHashMap<String, FluentImmutableDictionary> uuidToFluentDictionaryMap =
        Maps.newLinkedHashMapWithExpectedSize(sortedRecordTypeDefinitions.size());

    // Collectors.toMap throws IllegalStateException if two dictionaries carry the same UUID.
    Map<String, Dictionary> uuidToDictionaryMap = aosDictionaries.stream()
        .collect(Collectors.toMap(
            // extract uuid from dictionary
            dictionary -> {
              Value recordTypeUuidValue = dictionary.getValue(ObjectPropertyName.UUID.getParameterName());
              return recordTypeUuidValue.getValue().toString();
            },
            Function.identity()
        ));

    // Process all record type definitions and enrich AOS map with additional keys
    sortedRecordTypeDefinitions.forEach(recordTypeDefinition -> {

      final String uuid = recordTypeDefinition.getUuid();
      RecordSourceCfg recordSourceCfg = recordTypeDefinition.getSourceConfiguration();

      // Defaults used when a definition has no source configuration: empty strings and not
      // indexed.
      String sourceType = "";
      String sourceSubType = "";
      boolean isIndexed = false;
      if (recordSourceCfg != null) {
        sourceType = recordSourceCfg.getSourceType().getText();
        // The subtype is null-checked, but the source type is read without a check once a
        // configuration exists.
        if (recordSourceCfg.getSourceSubType() != null) {
          sourceSubType = recordSourceCfg.getSourceSubType().getText();
        }

        // True when at least one read-only source or custom field is indexable; an empty field
        // list gives false.
        isIndexed = recordSourceCfg
            .getSourceAndCustomFieldsReadOnly()
            .stream()
            .anyMatch(ReadOnlyRecordSourceField::getIsIndexable);
      }

      // Starts from the executor's dictionary for this UUID and puts the three source keys onto
      // it.
      FluentImmutableDictionary fluentImmutableDictionary = FluentImmutableDictionary
          .fromExistingAppianMap(uuidToDictionaryMap.get(uuid))
          .put(SOURCE_TYPE_KEY, Type.STRING.valueOf(sourceType))
          .put(SOURCE_SUBTYPE_KEY, Type.STRING.valueOf(sourceSubType))
          .put(IS_INDEXED_KEY, isIndexed ? Value.TRUE : Value.FALSE);

      // A repeated definition UUID replaces the earlier value but keeps the first insertion
      // position in the LinkedHashMap.
      uuidToFluentDictionaryMap.put(uuid, fluentImmutableDictionary);
    });

    return uuidToFluentDictionaryMap;
  }

  private void addReplicaLoadEventData(Map<String, FluentImmutableDictionary> orderedUuidToFluentDictionaryMap,
      List<ReplicaLoadEvent> replicaLoadEvents,
      Map<String, ReplicaLoadErrorSummary> recordTypeUuidToLoadErrorSummaryMap) {

    // toMap throws IllegalStateException if two events share a record type UUID.
    Map<String, ReplicaLoadEvent> recordTypeUuidToLoadEvent = replicaLoadEvents
        .stream()
        .collect(Collectors.toMap(ReplicaLoadEvent::getRecordTypeUuid, Function.identity()));

    orderedUuidToFluentDictionaryMap.forEach((recordTypeUuid, fluentImmutableDictionary) -> {
      // Either lookup is null when no event or summary exists for this UUID, and the nulls are
      // passed to the converter as they are.
      ReplicaLoadEvent replicaLoadEvent = recordTypeUuidToLoadEvent.get(recordTypeUuid);
      ReplicaLoadErrorSummary replicaLoadErrorSummary = recordTypeUuidToLoadErrorSummaryMap.get(recordTypeUuid);

      ReplicaLoadEventDto replicaLoadEventDto =
          replicaLoadEventToDtoConverter.convert(replicaLoadEvent, replicaLoadErrorSummary);

      fluentImmutableDictionary.put(
          REPLICA_LOAD_EVENT_KEY,
          replicaLoadEventDtoToValueConverter.apply(replicaLoadEventDto)
      );
    });
  }

  private void addCountData(Map<String, FluentImmutableDictionary> orderedUuidToFluentDictionaryMap,
      Map<String, Integer> recordTypeUuidToCount,
      String key) {

    orderedUuidToFluentDictionaryMap.forEach((recordTypeUuid, fluentImmutableDictionary) -> {
      // Null when the row count query returned no entry for this UUID.
      Integer count = recordTypeUuidToCount.get(recordTypeUuid);

      fluentImmutableDictionary.put(key, Type.INTEGER.valueOf(count));
    });
  }

  /**
   * Returns a mapping of {@link ReplicaLoadEvent#getRecordTypeUuid()} to {@link
   * ReplicaLoadErrorSummary}.
   *
   * @param replicaLoadEvents collection of events that must be included in the result
   */
  public Map<String, ReplicaLoadErrorSummary> getRecordTypeUuidToErrorSummaryMap(Collection<ReplicaLoadEvent> replicaLoadEvents) {
    // An empty input returns an immutable empty map without calling the error service.
    if (replicaLoadEvents.isEmpty()) {
      return ImmutableMap.of();
    }

    List<Long> eventIds = replicaLoadEvents.stream()
        .map(ReplicaLoadEvent::getId)
        .collect(Collectors.toList());
    // A single batched call fetches the summaries for all event ids.
    Map<Long, ReplicaLoadErrorSummary> eventIdToErrorSummaryMap = replicaLoadErrorService
        .getReplicaLoadErrorSummaries(eventIds);

    Map<String, ReplicaLoadErrorSummary> recordTypeUuidToErrorSummaryMap = Maps
        .newHashMapWithExpectedSize(eventIdToErrorSummaryMap.size());
    // Re-keys the summaries by record type UUID. Events without a summary map to null, and a later
    // event with the same UUID overwrites an earlier one. E.g. events (7, A) and (9, B), with a
    // summary only for 7, give {A: summary7, B: null}.
    for (ReplicaLoadEvent event : replicaLoadEvents) {
      recordTypeUuidToErrorSummaryMap.put(
          event.getRecordTypeUuid(),
          eventIdToErrorSummaryMap.get(event.getId())
      );
    }

    return recordTypeUuidToErrorSummaryMap;
  }

  /**
   * The count query keys its result by definition object; this re-keys it by UUID so addCountData
   * can match rows.
   */
  private Map<String, Integer> getRecordTypeUuidToReplicaCount(
      List<RecordTypeDefinition> recordTypeDefinitions) {
    // Duplicate uuids make toMap throw.
    return syncedRecordsRowCountQuery.countSyncedRecordRows(recordTypeDefinitions)
        .entrySet()
        .stream()
        .collect(Collectors.toMap(
            entry -> entry.getKey().getUuid(),
            Map.Entry::getValue
        ));
  }

  /**
   * Default conversion: the DTO becomes a typed value, which API.typedValueToValue turns into a
   * Value.
   */
  private static Function<ReplicaLoadEventDto, Value> defaultReplicaLoadEventToValueConverter =
      replicaLoadEventDto -> API.typedValueToValue(replicaLoadEventDto.toTypedValue());
}
