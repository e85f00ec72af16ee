/*
 * Reports replica monitoring grid activity to Prometheus through a counter of record types shown
 * and a histogram of total query time. Both collectors are static and registered when the class
 * loads, so every instance updates the same two series.
 */
package com.torneno.recordreplicamonitor;

import com.torneno.monitoring.prometheus.common.OldMetricsHandlerUtil;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

public class ReplicaMonitoringPrometheusMetrics {

  /**
   * Upper bounds in seconds, from 5 ms to 5 s; slower loads land only in the implicit +Inf bucket.
   */
  private static final double[] QUERY_TIME_BUCKETS = new double[] { 0.005, 0.01, 0.05, 0.1, 0.25, 0.5, 1.0, 2.5, 5.0 };
  private static final String APPIAN_NAMESPACE = "appian";
  private static final String REPLICA_MONITORING_SUBSYSTEM = "replica_monitoring";

  private static final Counter recordTypesInReplicaMonitoringGridCount = Counter
      .build()
      .namespace(APPIAN_NAMESPACE)
      .subsystem(REPLICA_MONITORING_SUBSYSTEM)
      .name("total_record_types_in_replica_monitoring_grid")
      .help("Number of replicated record types in the replica monitoring grid" + OldMetricsHandlerUtil.provideRenameSuffix(APPIAN_NAMESPACE, REPLICA_MONITORING_SUBSYSTEM, "total_record_types_in_replica_monitoring_grid"))
      .register();

  private static final Histogram replicaMonitoringGridTotalQueryTimes = Histogram
      .build()
      .namespace(APPIAN_NAMESPACE)
      .subsystem(REPLICA_MONITORING_SUBSYSTEM)
      .buckets(QUERY_TIME_BUCKETS)
      .name("grid_total_query_time_seconds")
      .help("Total time it takes for the replica monitoring grid queries to load")
      .register();

  /**
   * Counter.inc rejects negative amounts, so count must be zero or more.
   */
  public void incrementRecordTypesInReplicaMonitoringGridCount(int count) {
    recordTypesInReplicaMonitoringGridCount.inc(count);
  }

  public void logReplicaMonitoringGridTotalQueryTime(long loadTimeMs) {
    // Milliseconds are converted to seconds to match the metric name and buckets; for example,
    // 1500 ms is observed as 1.5 and counted in the 2.5 bucket and above.
    replicaMonitoringGridTotalQueryTimes.observe(loadTimeMs / 1000d);
  }

}
