/* Stand-in for the host class ConnectedEnvironmentsResponsePayload: an answer between environments. */
package com.torneno.connectedenvironments;

import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.exceptions.ErrorCode;

public abstract class ConnectedEnvironmentsResponsePayload extends ConnectedEnvironmentsPayload {
  protected ConnectedEnvironmentsResponsePayload() {
  }

  /** The error code named by the value; null for a null value. */
  protected static ErrorCode getResponseErrorCode(Value errorCodeValue) {
    return Value.isNull(errorCodeValue) ? null : ErrorCode.valueOf(errorCodeValue.getValue().toString());
  }
}
