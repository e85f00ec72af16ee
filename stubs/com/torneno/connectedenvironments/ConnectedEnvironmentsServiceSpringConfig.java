/* Stand-in for the host configuration ConnectedEnvironmentsServiceSpringConfig: provides the connected environments service. */
package com.torneno.connectedenvironments;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConnectedEnvironmentsServiceSpringConfig {
  @Bean
  public ConnectedEnvironmentsService connectedEnvironmentsService() {
    return new ConnectedEnvironmentsService();
  }
}
