/* Stand-in for the host class ReplicaLoadEventDto (value side): reads a ReplicaLoadEventDto record value. */
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.Cast;

import java.sql.Timestamp;

public class ReplicaLoadEventDto {
  private final Record record;

  public ReplicaLoadEventDto(Value value) {
    this.record = (Record) value.getValue();
  }

  public String getRecordTypeUuid() {
    return (String) record.get("recordTypeUuid");
  }

  public String getStatus() {
    return (String) record.get("status");
  }

  public Timestamp getStartTimeMs() {
    return Cast.toJavaTimestamp((Double) record.get("startTimeMs"));
  }

  public Timestamp getEndTimeMs() {
    return Cast.toJavaTimestamp((Double) record.get("endTimeMs"));
  }

  public Integer getTotalSourceRows() {
    return (Integer) record.get("totalSourceRows");
  }

  public Integer getRowsSynced() {
    return (Integer) record.get("rowsSynced");
  }
}
