/* Stand-in for the host class LegacyServiceProvider: hands out the host's older services. */
package com.torneno.common.config;

import com.torneno.suiteapi.process.ProcessExecutionService;

public class LegacyServiceProvider {
  private final ProcessExecutionService processExecutionService = new ProcessExecutionService();

  public ProcessExecutionService getProcessExecutionService() {
    return processExecutionService;
  }
}
