/* Stand-in for the host class GenericDataSyncException: a sync failure with no more specific error code. */
package com.torneno.record.datasync.error;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

public class GenericDataSyncException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public GenericDataSyncException(Throwable cause) {
    super(cause);
  }

  public ErrorCode getErrorCode() {
    return ErrorCode.RECORD_DATA_SYNC_GENERIC_EXCEPTION;
  }
}
