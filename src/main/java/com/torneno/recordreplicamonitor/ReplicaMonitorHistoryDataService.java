/*
 * Builds one page of replica load history for a record type and returns it as a dictionary value.
 * queryLoadHistory fetches a page of load events along with their total count. It then looks up
 * error summaries for exactly those events in one batched call and converts each event, with its
 * summary, into a DTO. The DTOs and event ids are packed as parallel arrays into a DataSubset
 * record. The event count and the elapsed time are reported to the sync history metrics only after
 * that record is built.
 */
package com.torneno.recordreplicamonitor;

import com.torneno.convert.record.ReplicaLoadEventToDtoConverter;
import com.torneno.core.API;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentRecord;
import com.torneno.record.replicaloaderror.ReplicaLoadErrorSummary;
import com.torneno.record.replicaloaderror.service.ReplicaLoadErrorService;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.cdt.ReplicaLoadEventDto;
import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class ReplicaMonitorHistoryDataService {
  /**
   * The single key of the returned map; its position matches the one-element value array built at
   * the end of queryLoadHistory.
   */
  private final static String[] KEYS = {"historyData"};

  private final ReplicaLoadErrorService replicaLoadErrorService;
  private final ReplicaLoadEventService replicaLoadEventService;

  private final ReplicaLoadEventToDtoConverter replicaLoadEventToDtoConverter;
  private final SortInfoConverter sortInfoConverter;
  private final SyncHistoryPrometheusMetrics syncHistoryPrometheusMetrics;

  public ReplicaMonitorHistoryDataService(
          ReplicaLoadErrorService replicaLoadErrorService,
          ReplicaLoadEventService replicaLoadEventService,
          ReplicaLoadEventToDtoConverter replicaLoadEventToDtoConverter,
          SortInfoConverter sortInfoConverter,
          SyncHistoryPrometheusMetrics syncHistoryPrometheusMetrics) {
    this.replicaLoadErrorService = replicaLoadErrorService;
    this.replicaLoadEventService = replicaLoadEventService;
    this.replicaLoadEventToDtoConverter = replicaLoadEventToDtoConverter;
    this.sortInfoConverter = sortInfoConverter;
    this.syncHistoryPrometheusMetrics = syncHistoryPrometheusMetrics;
  }

  public Value<ImmutableDictionary> queryLoadHistory(PagingInfo pagingInfo, String recordTypeUuid) {
    Stopwatch gridLoadStopwatch = Stopwatch.createStarted();
    // The event service is queried with a zero-based copy, while the response below echoes the
    // caller's original start index and batch size, so the client only sees the paging it sent.
    PagingInfo zeroBasedPagingInfo = pagingInfo
            .toZeroBased();
    DataSubset<ReplicaLoadEvent, Long> replicaLoadEventSubset = replicaLoadEventService.getReplicaLoadEventHistory(
            recordTypeUuid, zeroBasedPagingInfo);

    List<ReplicaLoadEvent> replicaLoadEvents = replicaLoadEventSubset.getData();
    // One lookup covers the whole page instead of one per event; the map is keyed by event id.
    Map<Long,ReplicaLoadErrorSummary> replicaLoadEventIdToErrorSummaryMap = getReplicaLoadEventIdToErrorSummaryMap(
        replicaLoadEvents);

    int numLoadEvents = replicaLoadEvents.size();
    // Both lists are filled in the same loop, so data[i] and identifiers[i] describe the same
    // event, in the order the service returned them.
    List<Variant> objects = new ArrayList<>(numLoadEvents);
    List<Variant> identifiers = new ArrayList<>(numLoadEvents);
    replicaLoadEvents.forEach(replicaLoadEvent -> {
      // Map.get yields null when an event has no summary entry, and that null is handed on to the
      // converter.
      ReplicaLoadErrorSummary replicaLoadErrorSummary = replicaLoadEventIdToErrorSummaryMap.get(
          replicaLoadEvent.getId());
      ReplicaLoadEventDto replicaLoadEventDto = replicaLoadEventToDtoConverter.convert(replicaLoadEvent,
      replicaLoadErrorSummary);
      objects.add(
              new Variant(API.typedValueToValue(replicaLoadEventDto.toTypedValue()))
      );
      identifiers.add(new Variant(
              Type.INTEGER.valueOf(replicaLoadEvent.getId().intValue())));
    });

    // totalCount is the service's count across all matching events, so it can exceed the number of
    // rows placed in data.
    Record dataSubsetRecord = FluentRecord.create(Type.getType(DataSubset.QNAME))
            .put("startIndex", pagingInfo.getStartIndex())
            .put("batchSize", pagingInfo.getBatchSize())
            .put("sort", sortInfoConverter.convertSortInfoToRecord(pagingInfo.getSort()))
            .put("totalCount", replicaLoadEventSubset.getTotalCount())
            .put("data", objects.toArray())
            .put("identifiers", identifiers.toArray())
            .toRecord();
    Value dataSubsetValue = Type.getType(DataSubset.QNAME).valueOf(dataSubsetRecord);
    // Both metrics are recorded after the result is built, so the timing covers both service calls
    // and the conversion loop; an exception earlier skips both.
    syncHistoryPrometheusMetrics.incrementReplicaLoadEventsInSyncHistoryGridCount(numLoadEvents);
    syncHistoryPrometheusMetrics.logSyncHistoryGridDataLoadTime(gridLoadStopwatch.elapsed(TimeUnit.MILLISECONDS));
    // The caller receives a map whose only entry, historyData, holds the DataSubset value.
    return Type.MAP.valueOf(new ImmutableDictionary(KEYS, new Value[] {dataSubsetValue}));
  }

  /**
   * Collects the ids of the page's events in order and asks the error service for all their
   * summaries in a single request.
   */
  private Map<Long, ReplicaLoadErrorSummary> getReplicaLoadEventIdToErrorSummaryMap(List<ReplicaLoadEvent> replicaLoadEvents) {
    return replicaLoadErrorService.getReplicaLoadErrorSummaries(replicaLoadEvents.stream().map(ReplicaLoadEvent::getId).collect(
        Collectors.toList()));
  }
}
