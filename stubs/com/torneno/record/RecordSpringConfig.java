/*
 * Stand-in for the host configuration RecordSpringConfig: provides the record type, sync event and
 * sync error stores and the other record services.
 */
package com.torneno.record;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.convert.record.ReplicaLoadEventToDtoConverter;
import com.torneno.record.replicaloaderror.service.ReplicaLoadErrorService;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.record.service.ContextSpecificRunner;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.ProvidesRecordSourceFilterEvalContext;
import com.torneno.record.sources.schema.SyncConfig;
import com.torneno.record.sources.systemconnector.SyncFilterExpressionEvaluatorImpl;
import com.torneno.security.auth.SpringSecurityContext;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordSpringConfig {
  @Bean
  public SpringSecurityContext springSecurityContext() {
    return new SpringSecurityContext();
  }

  @Bean
  public RecordTypeDefinitionService recordTypeDefinitionService(SpringSecurityContext springSecurityContext) {
    return new RecordTypeDefinitionService(springSecurityContext);
  }

  @Bean
  public ReplicaLoadEventService replicaLoadEventService(SpringSecurityContext springSecurityContext) {
    return new ReplicaLoadEventService(springSecurityContext);
  }

  @Bean
  public ReplicaLoadErrorService replicaLoadErrorService() {
    return new ReplicaLoadErrorService();
  }

  @Bean
  public ReplicaLoadEventToDtoConverter replicaLoadEventToDtoConverter() {
    return new ReplicaLoadEventToDtoConverter();
  }

  @Bean
  public SyncConfig syncConfig() {
    return new SyncConfig();
  }

  @Bean
  public SyncFilterExpressionEvaluatorImpl syncFilterExpressionEvaluator(RecordTypeDefinitionService recordTypeDefinitionService) {
    return new SyncFilterExpressionEvaluatorImpl(recordTypeDefinitionService);
  }

  @Bean
  public ProvidesRecordSourceFilterEvalContext providesRecordSourceFilterEvalContext() {
    return new ProvidesRecordSourceFilterEvalContext();
  }

  @Bean
  public ContextSpecificRunner contextSpecificRunner() {
    return new ContextSpecificRunner();
  }

  @Bean
  public LegacyServiceProvider legacyServiceProvider() {
    return new LegacyServiceProvider();
  }
}
