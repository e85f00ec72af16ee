/* Stand-in for the host class ReplicaLoadEventImpl: a sync event as it is created and stored. */
package com.torneno.record.replicaloadevent;

import com.torneno.record.service.ReplicaLoadCause;

public class ReplicaLoadEventImpl implements ReplicaLoadEvent {
  private final String recordTypeUuid;
  private final Long startTimeMs;
  private final ReplicaLoadCause cause;
  private Long id;
  private Long endTimeMs;
  private ReplicaLoadEventStatus status;
  private Integer totalSourceRows;
  private Integer rowsSynced;
  private Integer totalSyncedRows;
  private String initiatorUuid;

  public ReplicaLoadEventImpl(String recordTypeUuid, Long startTimeMs, ReplicaLoadCause cause) {
    this.recordTypeUuid = recordTypeUuid;
    this.startTimeMs = startTimeMs;
    this.cause = cause;
  }

  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public String getRecordTypeUuid() {
    return recordTypeUuid;
  }

  @Override
  public Long getStartTimeMs() {
    return startTimeMs;
  }

  @Override
  public Long getEndTimeMs() {
    return endTimeMs;
  }

  public void setEndTimeMs(Long endTimeMs) {
    this.endTimeMs = endTimeMs;
  }

  @Override
  public ReplicaLoadEventStatus getStatus() {
    return status;
  }

  public void setStatus(ReplicaLoadEventStatus status) {
    this.status = status;
  }

  @Override
  public ReplicaLoadCause getCause() {
    return cause;
  }

  @Override
  public Integer getTotalSourceRows() {
    return totalSourceRows;
  }

  public void setTotalSourceRows(Integer totalSourceRows) {
    this.totalSourceRows = totalSourceRows;
  }

  @Override
  public Integer getRowsSynced() {
    return rowsSynced;
  }

  public void setRowsSynced(Integer rowsSynced) {
    this.rowsSynced = rowsSynced;
  }

  @Override
  public Integer getTotalSyncedRows() {
    return totalSyncedRows;
  }

  public void setTotalSyncedRows(Integer totalSyncedRows) {
    this.totalSyncedRows = totalSyncedRows;
  }

  @Override
  public String getInitiatorUuid() {
    return initiatorUuid;
  }

  public void setInitiatorUuid(String initiatorUuid) {
    this.initiatorUuid = initiatorUuid;
  }
}
