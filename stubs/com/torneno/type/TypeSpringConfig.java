/* Stand-in for the host configuration TypeSpringConfig: provides the type service and the paging converter. */
package com.torneno.type;

import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.suiteapi.type.TypeService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TypeSpringConfig {
  @Bean
  public TypeService typeService() {
    return new TypeService();
  }

  @Bean
  public PagingInfoConverter pagingInfoConverter() {
    return new PagingInfoConverter();
  }
}
