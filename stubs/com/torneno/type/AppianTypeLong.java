/* Stand-in for the host class AppianTypeLong: ids of the host's object types. */
package com.torneno.type;

public final class AppianTypeLong {
  public static final Long APPLICATION = 10L;

  private AppianTypeLong() {
  }
}
