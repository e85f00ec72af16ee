/*
 * Holds two Prometheus collectors for the replica sync history grid in static fields, so they are
 * built and registered once per class load however many instances exist. The instance methods add
 * to the count of events shown in the grid and record how long loading the grid data took.
 */
package com.torneno.recordreplicamonitor;

import com.torneno.monitoring.prometheus.common.OldMetricsHandlerUtil;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

public class SyncHistoryPrometheusMetrics {

    /**
     * These are histogram upper bounds in seconds; an observation above 5 is counted only in the
     * implicit +Inf bucket.
     */
    private static final double[] DATA_LOAD_TIME_BUCKETS_SECONDS = new double[]{0.005, 0.01, 0.05, 0.1, 0.25, 0.5, 1, 2.5, 5}; //Seconds

    private final static String APPIAN_NAMESPACE = "appian";
    private final static String REPLICA_SYNC_HISTORY = "replica_sync_history";

    /**
     * Registered as appian_replica_sync_history_total_events_in_grid; its help text ends with a
     * suffix built from the same three name parts.
     */
    private final static Counter replicaLoadEventsInSyncHistoryGridCount = Counter.build().namespace(APPIAN_NAMESPACE)
        .subsystem(REPLICA_SYNC_HISTORY)
        .name("total_events_in_grid")
        .help("Number of replica load events in the sync history grid" + OldMetricsHandlerUtil.provideRenameSuffix(APPIAN_NAMESPACE, REPLICA_SYNC_HISTORY, "total_events_in_grid"))
        .register();

    /**
     * Registered as appian_replica_sync_history_grid_data_load_time_seconds using the buckets
     * above.
     */
    private final static Histogram syncHistoryGridDataLoadTimes = Histogram.build().namespace(APPIAN_NAMESPACE)
        .subsystem(REPLICA_SYNC_HISTORY)
        .buckets(DATA_LOAD_TIME_BUCKETS_SECONDS)
        .name("grid_data_load_time_seconds")
        .help("Time it takes to load the sync history grid data")
        .register();

    /**
     * The int is widened to double; a negative amount makes the Prometheus counter throw
     * IllegalArgumentException, and zero leaves it unchanged.
     */
    public void incrementReplicaLoadEventsInSyncHistoryGridCount(int replicaLoadEventInSyncHistoryGridCount) {
        replicaLoadEventsInSyncHistoryGridCount.inc(replicaLoadEventInSyncHistoryGridCount);
    }

    /**
     * loadTime is taken as milliseconds: 750 becomes 0.75 seconds and is counted in the 1 second
     * bucket and every larger one, since buckets are cumulative.
     */
    public void logSyncHistoryGridDataLoadTime(long loadTime) {
        syncHistoryGridDataLoadTimes.observe(loadTime / 1000.0);
    }
}
