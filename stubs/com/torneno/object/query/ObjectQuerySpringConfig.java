/* Stand-in for the host configuration ObjectQuerySpringConfig: provides the object service. */
package com.torneno.object.query;

import com.torneno.object.AppianObjectService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.auth.SpringSecurityContext;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ObjectQuerySpringConfig {
  @Bean
  public AppianObjectService appianObjectService(RecordTypeDefinitionService recordTypeDefinitionService,
      SpringSecurityContext springSecurityContext) {
    return new AppianObjectService(recordTypeDefinitionService, springSecurityContext);
  }
}
