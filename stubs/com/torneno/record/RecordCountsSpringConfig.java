/* Stand-in for the host configuration RecordCountsSpringConfig: provides the synced row count query. */
package com.torneno.record;

import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.record.service.SyncedRecordsRowCountQuery;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordCountsSpringConfig {
  @Bean
  public SyncedRecordsRowCountQuery syncedRecordsRowCountQuery(ReplicaLoadEventService replicaLoadEventService) {
    return new SyncedRecordsRowCountQuery(replicaLoadEventService);
  }
}
