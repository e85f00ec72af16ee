/*
 * Stand-in for the host class ReplicaLoadEventService: the in-memory store of sync events. Paging
 * is zero-based; sort fields are event property names.
 */
package com.torneno.record.replicaloadevent.service;

import com.torneno.common.paging.DataSubsetImpl;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.replicaloadevent.ReplicaLoadEventImpl;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;
import com.torneno.record.service.ReplicaLoadCause;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class ReplicaLoadEventService {
  private static final List<SortInfo> LATEST_FIRST = List.of(new SortInfo("startTimeMs", false));

  private final List<ReplicaLoadEvent> events = new ArrayList<>();
  private final SpringSecurityContext springSecurityContext;

  public ReplicaLoadEventService(SpringSecurityContext springSecurityContext) {
    this.springSecurityContext = springSecurityContext;
  }

  /** Stores the event under the next id, with the current user as its initiator. */
  public Long create(ReplicaLoadEventImpl replicaLoadEvent) {
    replicaLoadEvent.setId((long) events.size() + 1);
    replicaLoadEvent.setInitiatorUuid(springSecurityContext.getCurrentUserUuid());
    events.add(replicaLoadEvent);
    return replicaLoadEvent.getId();
  }

  /** The record type's events, latest first unless the paging sorts otherwise. */
  public DataSubset<ReplicaLoadEvent, Long> getReplicaLoadEventHistory(String recordTypeUuid, PagingInfo pagingInfo) {
    return DataSubsetImpl.page(ReplicaLoadEvent.class, ofRecordType(recordTypeUuid), pagingInfo, LATEST_FIRST,
        ReplicaLoadEvent::getId);
  }

  /** The latest event of each record type that has one. */
  public List<ReplicaLoadEvent> getReplicaLoadEventsForRecordTypeUuids(List<String> recordTypeUuids, PagingInfo pagingInfo) {
    List<ReplicaLoadEvent> latest = recordTypeUuids.stream()
        .flatMap(uuid -> ofRecordType(uuid).stream().max(Comparator.comparing(ReplicaLoadEvent::getStartTimeMs)).stream())
        .toList();
    return DataSubsetImpl.page(ReplicaLoadEvent.class, latest, pagingInfo, List.of(), ReplicaLoadEvent::getId).getData();
  }

  public Long getLatestFailedDesignerSaveReplicaLoadEventId(String recordTypeUuid, String initiatorUuid) {
    return ofRecordType(recordTypeUuid).stream()
        .filter(event -> event.getStatus() == ReplicaLoadEventStatus.FAILED
            && event.getCause() == ReplicaLoadCause.DESIGNER_SAVE
            && Objects.equals(initiatorUuid, event.getInitiatorUuid()))
        .max(Comparator.comparing(ReplicaLoadEvent::getStartTimeMs))
        .map(ReplicaLoadEvent::getId)
        .orElse(null);
  }

  private List<ReplicaLoadEvent> ofRecordType(String recordTypeUuid) {
    return events.stream().filter(event -> Objects.equals(recordTypeUuid, event.getRecordTypeUuid())).toList();
  }
}
