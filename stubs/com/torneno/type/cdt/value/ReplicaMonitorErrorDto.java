/* Stand-in for the host class ReplicaMonitorErrorDto: a sync error as the monitor shows it, as a record value. */
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentRecord;

import java.util.List;

import javax.xml.namespace.QName;

public class ReplicaMonitorErrorDto {
  public static final QName QNAME = new QName(Type.NAMESPACE, "ReplicaMonitorErrorDto");

  private Long id;
  private Long loadEventId;
  private String errorMsg;
  private Long timeMs;
  private List<String> causes;
  private String processName;
  private Long processId;
  private List<String> changedIds;
  private boolean isCanceled;
  private String cancelInitiatorUuid;

  public void setId(Long id) {
    this.id = id;
  }

  public Long getLoadEventId() {
    return loadEventId;
  }

  public void setLoadEventId(Long loadEventId) {
    this.loadEventId = loadEventId;
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  public void setTimeMs(Long timeMs) {
    this.timeMs = timeMs;
  }

  public void setCauses(List<String> causes) {
    this.causes = causes;
  }

  public void setProcessName(String processName) {
    this.processName = processName;
  }

  public void setProcessId(Long processId) {
    this.processId = processId;
  }

  public void setChangedIds(List<String> changedIds) {
    this.changedIds = changedIds;
  }

  public boolean isIsCanceled() {
    return isCanceled;
  }

  public void setIsCanceled(boolean isCanceled) {
    this.isCanceled = isCanceled;
  }

  public void setCancelInitiatorUuid(String cancelInitiatorUuid) {
    this.cancelInitiatorUuid = cancelInitiatorUuid;
  }

  public Value toValue() {
    Type type = Type.getType(QNAME);
    return type.valueOf(FluentRecord.create(type)
        .put("id", id)
        .put("loadEventId", loadEventId)
        .put("errorMsg", errorMsg)
        .put("timeMs", timeMs == null ? null : timeMs.doubleValue())
        .put("causes", causes == null ? null : causes.toArray(String[]::new))
        .put("processName", processName)
        .put("processId", processId)
        .put("changedIds", changedIds == null ? null : changedIds.toArray(String[]::new))
        .put("isCanceled", isCanceled ? 1 : 0)
        .put("cancelInitiatorUuid", cancelInitiatorUuid)
        .toRecord());
  }
}
