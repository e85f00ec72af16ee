/* Stand-in for the host enum ErrorCode: the error codes the module uses, each with its message pattern. */
package com.torneno.suiteapi.common.exceptions;

import com.torneno.exceptions.AppianErrorCode;

public enum ErrorCode implements AppianErrorCode {
  RECORD_SYNC_MONITOR_MISSING_ERROR_CODE("The sync error has no error code."),
  RECORD_SYNC_MONITOR_INVALID_ERROR_CODE("The sync error has an unknown error code."),
  RECORD_DATA_SYNC_ACTIVE_SYNC_CANCELED_EXCEPTION("The sync was canceled by {0}."),
  RECORD_DATA_SYNC_GENERIC_EXCEPTION("The sync failed with an unexpected error."),
  RECORD_SYNC_MONITOR_MAIN_CONNECTED_ENVIRONMENT_QUERY_FAILURE("The connected environment could not load the sync monitor."),
  RECORD_SYNC_MONITOR_MAIN_CONNECTED_ENVIRONMENT_INVALID_RESPONSE("The connected environment gave no valid sync monitor answer."),
  RECORD_SYNC_MONITOR_DETAIL_CONNECTED_ENVIRONMENT_QUERY_FAILURE("The connected environment could not load the sync history."),
  RECORD_SYNC_MONITOR_DETAIL_CONNECTED_ENVIRONMENT_INVALID_RESPONSE("The connected environment gave no valid sync history answer."),
  RECORD_SYNC_MONITOR_ALERTS_CONNECTED_ENVIRONMENT_QUERY_FAILURE("The connected environment could not load the sync errors."),
  RECORD_SYNC_MONITOR_ALERTS_CONNECTED_ENVIRONMENT_INVALID_RESPONSE("The connected environment gave no valid sync errors answer."),
  RECORD_SYNC_MONITOR_ROW_LIMIT_CONNECTED_ENVIRONMENT_INVALID_RESPONSE("The connected environment gave no valid row limit answer."),
  CONNECTED_ENVIRONMENT_RESPONSE_CANT_DESERIALIZE("The answer of the connected environment could not be read.");

  private final String pattern;

  ErrorCode(String pattern) {
    this.pattern = pattern;
  }

  public String getMessage(LocaleFormatter formatter, Object... params) {
    return formatter.format(pattern, params);
  }
}
