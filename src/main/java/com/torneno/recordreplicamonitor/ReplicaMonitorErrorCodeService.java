/*
 * Resolves a replica load error's stored code string into an ErrorCode, falling back to dedicated
 * codes for a missing or unrecognised string, and formats an ErrorCode's message for a locale.
 */
package com.torneno.recordreplicamonitor;

import com.torneno.exceptions.AppianErrorCode;
import com.torneno.record.replicaloaderror.ReplicaLoadError;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;

import java.util.Locale;

public class ReplicaMonitorErrorCodeService {

  public ErrorCode getErrorCode(ReplicaLoadError replicaLoadError) {
    ErrorCode errorCode;
    String errorCodeStr = replicaLoadError.getErrorCode();

    // A null stored code maps to the missing-code constant; a string whose AppianErrorCode is not
    // an ErrorCode maps to the invalid-code constant.
    if (errorCodeStr == null) {
      errorCode = ErrorCode.RECORD_SYNC_MONITOR_MISSING_ERROR_CODE;
    } else {
      AppianErrorCode appianErrorCode = getAppianErrorCode(errorCodeStr);

      // The instanceof check also yields false when toErrorCode returns null.
      if (appianErrorCode instanceof ErrorCode) {
        errorCode = (ErrorCode) appianErrorCode;
      } else {
        errorCode = ErrorCode.RECORD_SYNC_MONITOR_INVALID_ERROR_CODE;
      }
    }

    return errorCode;
  }

  /**
   * The parameters are filled into the code's message by a formatter built for the given locale.
   */
  public String formatErrorMsg(Locale locale, ErrorCode errorCode, Object[] errorMsgParams) {
    return errorCode.getMessage(new LocaleFormatter(locale), errorMsgParams);
  }

  private AppianErrorCode getAppianErrorCode(String errorCodeStr) {
    return AppianErrorCode.toErrorCode(errorCodeStr);
  }
}
