/* Stand-in for the host type ProcessDetails: what the host knows of a process. */
package com.torneno.suiteapi.process;

public interface ProcessDetails {
  String getName();
}
