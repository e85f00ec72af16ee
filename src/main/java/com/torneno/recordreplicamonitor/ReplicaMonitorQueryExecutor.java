/*
 * Looks up replica-backed record types in the object service and merges them with their replica
 * load events for a monitoring grid. Paging and sorting are done by whichever service owns the
 * requested sort field. Both entry points first split the caller's paging into one paging for the
 * object service and one for the load event service. They then query the object service, either by
 * application or by a UUID list, and pass the returned dictionaries to gatherResults.
 * gatherResults loads the events for the UUIDs it found and orders the UUIDs by the sort source.
 * It keeps only the dictionaries whose UUID is in that list and fetches their record type
 * definitions.
 */
package com.torneno.recordreplicamonitor;

import com.torneno.common.query.Criteria;
import com.torneno.common.query.TypedValueQuery;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.object.AppianObjectSelection;
import com.torneno.object.AppianObjectService;
import com.torneno.object.selector.Select;
import com.torneno.object.selector.SelectContents;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.refs.RecordsReplicaDataType;
import com.torneno.type.util.TypedValues;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ReplicaMonitorQueryExecutor {
  /**
   * Only one of these may be used as the sort field: name is paged by the object service,
   * endTimeMs by the load event service.
   */
  private static final List<String> SUPPORTED_SORT_FIELDS = ImmutableList.of("name", "endTimeMs");
  private final AppianObjectService appianObjectService;
  private final RecordTypeDefinitionService recordTypeDefinitionService;
  private final ReplicaLoadEventService replicaLoadEventService;

  public ReplicaMonitorQueryExecutor(AppianObjectService appianObjectService, RecordTypeDefinitionService recordTypeDefinitionService,
          ReplicaLoadEventService replicaLoadEventService) {
    this.appianObjectService = appianObjectService;
    this.recordTypeDefinitionService =  recordTypeDefinitionService;
    this.replicaLoadEventService = replicaLoadEventService;
  }

  /**
   * applicationId may be null; the object service query is then limited only by its criteria, not
   * by an application's contents.
   */
  Result query(PagingInfo pagingInfo, Long applicationId) throws InsufficientPrivilegesException, ObjectNotFoundException {
    SourceSpecificPagingInfos sourceSpecificPagingInfos = getSourceSpecificPagingInfo(pagingInfo);
    ResultPage resultPage = queryAOSByAppId(sourceSpecificPagingInfos.aosPagingInfo(), applicationId);
    return gatherResults(sourceSpecificPagingInfos, resultPage);
  }

  Result queryByUuids(PagingInfo pagingInfo, String[] recordTypeUuids) {
    SourceSpecificPagingInfos sourceSpecificPagingInfos = getSourceSpecificPagingInfo(pagingInfo);
    ResultPage resultPage = queryAOSByUuids(sourceSpecificPagingInfos.aosPagingInfo(), recordTypeUuids);
    return gatherResults(sourceSpecificPagingInfos, resultPage);
  }

  private Result gatherResults(SourceSpecificPagingInfos sourceSpecificPagingInfos, ResultPage resultPage) {
    Dictionary[] dictionaries = (Dictionary[]) resultPage.getResults();
    List<String> recordTypeUuidSearchSpace = getRecordTypeUuidSearchSpace(dictionaries);
    // With a name sort, the load event paging requests everything, so every found record type can
    // get its events; with an endTimeMs sort, only the requested page of events comes back.
    List<ReplicaLoadEvent> replicaLoadEvents = replicaLoadEventService.getReplicaLoadEventsForRecordTypeUuids(recordTypeUuidSearchSpace, sourceSpecificPagingInfos.loadEventPagingInfo());
    List<String> sortedRecordTypeUuids = getSortedRecordTypeUuids(recordTypeUuidSearchSpace, replicaLoadEvents, sourceSpecificPagingInfos.sortSource());

    // Filtering keeps the dictionaries' own order, not the order of sortedRecordTypeUuids; for
    // example, under an endTimeMs sort over UUIDs a, b, c where the event page holds only c and a,
    // the dictionaries for a and c remain in object service order. Each check is a linear contains
    // scan over the list.
    List<Dictionary> filteredDictionaries = Arrays.stream(dictionaries).filter(dictionary -> {
      Value<?> recordTypeUuidValue = dictionary.getValue(ObjectPropertyName.UUID.getParameterName());
      return sortedRecordTypeUuids.contains(recordTypeUuidValue.getValue().toString());
    }).toList();
    // Definitions are requested by the sorted UUID list, so in endTimeMs mode only record types
    // with events on the current page are loaded.
    List<RecordTypeDefinition> recordTypeDefinitions = recordTypeDefinitionService.getByUuids(sortedRecordTypeUuids);
    // availableItems comes from the object service page; under an endTimeMs sort that query
    // fetched every record type, so it counts all matches rather than only those with events.
    return new Result(filteredDictionaries, recordTypeDefinitions, replicaLoadEvents, resultPage.getAvailableItems());
  }

  /**
   * Throws UnsupportedOperationException for more than one sort or for a field outside
   * SUPPORTED_SORT_FIELDS; a missing sort means name.
   */
  private SourceSpecificPagingInfos getSourceSpecificPagingInfo(PagingInfo pagingInfo) {
    List<SortInfo> sortInfos = pagingInfo.getSort();
    if (sortInfos.size() > 1) {
      throw new UnsupportedOperationException("Only single sorts are supported");
    }

    String sortField = sortInfos.isEmpty() ? "name" : sortInfos.get(0).getField();
    if (!SUPPORTED_SORT_FIELDS.contains(sortField)) {
      throw new UnsupportedOperationException(sortField + " is not a supported sort field");
    }
    // We always want to query AOS with all of the results
    PagingInfo queryAllPagingInfo = new PagingInfo(1, -1);
    if ("endTimeMs".equals(sortField)) {
      // get(0) is reached only with a non-empty sort list, since an empty list defaults to name
      // and never enters this branch.
      SortInfo endTimeSortInfo = pagingInfo.getSort().get(0);
      SortInfo startTimeSortInfo = new SortInfo("startTimeMs", endTimeSortInfo.isAscending());
      // The start index is reduced by one for the load event query, so a start of 26 with batch 25
      // becomes zero-based 25 with batch 25; start time, sorted in the same direction, breaks ties
      // between equal end times.
      PagingInfo loadEventPagingInfo = new PagingInfo(pagingInfo.getStartIndex() - 1, pagingInfo.getBatchSize(),
              Arrays.asList(endTimeSortInfo, startTimeSortInfo));
      return new SourceSpecificPagingInfos(queryAllPagingInfo, loadEventPagingInfo, SortSource.REPLICA_LOAD_EVENT);
    }
    // For name, the object service applies the caller's paging and sort, and the load event query
    // gets the query-all paging in zero-based form.
    return new SourceSpecificPagingInfos(pagingInfo, queryAllPagingInfo.toZeroBased(), SortSource.APPIAN_OBJECT_SERVICE);
  }

  private ResultPage queryAOSByAppId(PagingInfo pagingInfo, Long applicationId) {
    // Matches only record objects whose record source type is the replica data type.
    Criteria criteria = TypedValueQuery.TypedValueBuilder.LogicalOp.and(
            TypedValueQuery.TypedValueBuilder.FilterOpLiteral.eq(ObjectPropertyName.OBJECT_TYPE_FILTER.getParameterName(), TypedValues.tvString("record")),
            TypedValueQuery.TypedValueBuilder.FilterOpLiteral.eq(ObjectPropertyName.RECORD_SOURCE_TYPE.getParameterName(), TypedValues.tvString(RecordsReplicaDataType.QNAME.toString())));

    // With no application, no selector is passed; otherwise SelectContents limits the matches to
    // that application's contents.
    AppianObjectSelection appianObjectSelection = applicationId == null ?
            appianObjectService.select(criteria, new Select[0]) :
            appianObjectService.select(criteria,
                    new Select[] {new SelectContents(AppianTypeLong.APPLICATION, applicationId)});

    // UUID is requested too, since gatherResults reads it from each dictionary.
    return appianObjectSelection.getDictionaries(pagingInfo, new ObjectPropertyName[] {ObjectPropertyName.UUID, ObjectPropertyName.NAME, ObjectPropertyName.EDIT_LINK, ObjectPropertyName.CAN_EDIT});
  }

  /**
   * Uses the same criteria as queryAOSByAppId plus a UUID membership filter, so only those given
   * record types that are replica-backed come back; the requested properties include ID but not
   * the edit link or edit permission.
   */
  private ResultPage queryAOSByUuids(PagingInfo pagingInfo, String[] recordTypeUuids) {
    Criteria criteria = TypedValueQuery.TypedValueBuilder.LogicalOp.and(
            TypedValueQuery.TypedValueBuilder.FilterOpLiteral.eq(ObjectPropertyName.OBJECT_TYPE_FILTER.getParameterName(), TypedValues.tvString("record")),
            TypedValueQuery.TypedValueBuilder.FilterOpLiteral.eq(ObjectPropertyName.RECORD_SOURCE_TYPE.getParameterName(), TypedValues.tvString(RecordsReplicaDataType.QNAME.toString())),
            TypedValueQuery.TypedValueBuilder.FilterOpLiteral.in(ObjectPropertyName.UUID.getParameterName(), TypedValues.tvStrings(recordTypeUuids)));

    AppianObjectSelection appianObjectSelection = appianObjectService.select(criteria, new Select[0]);
    return appianObjectSelection.getDictionaries(pagingInfo, new ObjectPropertyName[] {ObjectPropertyName.ID, ObjectPropertyName.UUID, ObjectPropertyName.NAME});
  }

  /**
   * Reads the UUID property from each dictionary, keeping the page order.
   */
  private List<String> getRecordTypeUuidSearchSpace(Dictionary[] dictionaries) {
    return Arrays.stream(dictionaries).map(dictionary -> {
      Value<?> recordTypeUuidValue = dictionary.getValue(ObjectPropertyName.UUID.getParameterName());
      return recordTypeUuidValue.getValue().toString();
    }).collect(Collectors.toList());
  }

  /**
   * Under a name sort the object service order stands; under endTimeMs the UUIDs follow the event
   * page order, one entry per event.
   */
  private List<String> getSortedRecordTypeUuids(List<String> aosUuids, List<ReplicaLoadEvent> replicaLoadEvents, SortSource sortSource) {
    return SortSource.APPIAN_OBJECT_SERVICE.equals(sortSource) ? aosUuids :
            replicaLoadEvents.stream().map(ReplicaLoadEvent::getRecordTypeUuid).collect(Collectors.toList());
  }

  /**
   * Names the service that applied the caller's sort and paging.
   */
  private enum SortSource {
    APPIAN_OBJECT_SERVICE,
    REPLICA_LOAD_EVENT
  }
  /**
   * Holds the paging for each source together with the source that owns the sort.
   */
  private record SourceSpecificPagingInfos(PagingInfo aosPagingInfo,
                                           PagingInfo loadEventPagingInfo,
                                           SortSource sortSource) {
  }

  /**
   * Returned to callers in this package; availableItems is the object service's item count for its
   * query.
   */
  record Result(List<Dictionary> aosDictionaries,
                List<RecordTypeDefinition> sortedRecordTypeDefinitions,
                List<ReplicaLoadEvent> replicaLoadEvents,
                long availableItems) {
  }
}
