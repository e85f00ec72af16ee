/* Stand-in for the host configuration JaxbSpringConfig: the host's XML binding beans, none needed here. */
package com.torneno.common.xml;

import org.springframework.context.annotation.Configuration;

@Configuration
public class JaxbSpringConfig {
}
