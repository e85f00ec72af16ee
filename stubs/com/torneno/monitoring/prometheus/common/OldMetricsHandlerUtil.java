/* Stand-in for the host class OldMetricsHandlerUtil: the help-text suffix naming a metric's full name. */
package com.torneno.monitoring.prometheus.common;

public final class OldMetricsHandlerUtil {
  private OldMetricsHandlerUtil() {
  }

  public static String provideRenameSuffix(String namespace, String subsystem, String name) {
    return " (reported as " + namespace + "_" + subsystem + "_" + name + ")";
  }
}
