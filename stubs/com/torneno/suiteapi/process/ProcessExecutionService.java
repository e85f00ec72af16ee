/* Stand-in for the host class ProcessExecutionService: processes kept in memory, started by the host. */
package com.torneno.suiteapi.process;

import java.util.HashMap;
import java.util.Map;

public class ProcessExecutionService {
  private final Map<Long, String> processNames = new HashMap<>();

  /** Starts a process of that name and returns its new id. */
  public long startProcess(String name) {
    long id = processNames.size() + 1;
    processNames.put(id, name);
    return id;
  }

  public ProcessDetails getProcessDetails(Long processId) {
    String name = processNames.get(processId);
    if (name == null) {
      throw new IllegalArgumentException("No process " + processId);
    }
    return () -> name;
  }
}
