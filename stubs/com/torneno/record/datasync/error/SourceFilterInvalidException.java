/* Stand-in for the host class SourceFilterInvalidException: a source filter expression is invalid, for a reason. */
package com.torneno.record.datasync.error;

public class SourceFilterInvalidException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public enum Reason {
    INVALID_EXPRESSION,
    RELATED_RECORD_SYNC_FILTER_WITHOUT_RELATIONSHIP
  }

  private final Reason reason;

  public SourceFilterInvalidException(Reason reason, String message) {
    super(message);
    this.reason = reason;
  }

  public Reason getReason() {
    return reason;
  }
}
