/* Stand-in for the host class Cast: timestamp conversions. */
package com.torneno.core.type;

import java.sql.Timestamp;

public final class Cast {
  private Cast() {
  }

  /** Keeps the epoch milliseconds. */
  public static Long toJavaTimestamp(long value) {
    return value;
  }

  /** Epoch milliseconds, as record storage holds them, to a timestamp. */
  public static Timestamp toJavaTimestamp(Double value) {
    return value == null ? null : new Timestamp(value.longValue());
  }
}
