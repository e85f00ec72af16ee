/* Stand-in for the host class ReplicaLoadErrorImpl: a sync error as it is built and stored. */
package com.torneno.record.replicaloaderror;

public class ReplicaLoadErrorImpl implements ReplicaLoadError {
  private Long id;
  private Long replicaLoadEventId;
  private String recordTypeUuid;
  private String errorCode;
  private String[] errorMsgParams;
  private String[] causes;
  private Long timeMs;
  private Long processId;
  private String[] changedIds;
  private ReplicaLoadErrorType type;

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public Long getReplicaLoadEventId() {
    return replicaLoadEventId;
  }

  @Override
  public String getErrorCode() {
    return errorCode;
  }

  @Override
  public String[] getErrorMsgParams() {
    return errorMsgParams;
  }

  @Override
  public String[] getCauses() {
    return causes;
  }

  @Override
  public Long getTimeMs() {
    return timeMs;
  }

  @Override
  public Long getProcessId() {
    return processId;
  }

  @Override
  public String[] getChangedIds() {
    return changedIds;
  }

  @Override
  public ReplicaLoadErrorType getType() {
    return type;
  }

  public static class Builder {
    private final ReplicaLoadErrorImpl error = new ReplicaLoadErrorImpl();

    public Builder replicaLoadEventId(Long replicaLoadEventId) {
      error.replicaLoadEventId = replicaLoadEventId;
      return this;
    }

    public Builder recordTypeUuid(String recordTypeUuid) {
      error.recordTypeUuid = recordTypeUuid;
      return this;
    }

    public Builder errorCode(String errorCode) {
      error.errorCode = errorCode;
      return this;
    }

    public Builder errorMsgParams(String[] errorMsgParams) {
      error.errorMsgParams = errorMsgParams;
      return this;
    }

    public Builder causes(String[] causes) {
      error.causes = causes;
      return this;
    }

    public Builder timeMs(Long timeMs) {
      error.timeMs = timeMs;
      return this;
    }

    public Builder processId(Long processId) {
      error.processId = processId;
      return this;
    }

    public Builder changedIds(String[] changedIds) {
      error.changedIds = changedIds;
      return this;
    }

    public Builder type(ReplicaLoadErrorType type) {
      error.type = type;
      return this;
    }

    public ReplicaLoadErrorImpl build() {
      return error;
    }
  }
}
