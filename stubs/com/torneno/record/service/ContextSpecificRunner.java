/* Stand-in for the host class ContextSpecificRunner: runs a call as the administrator. */
package com.torneno.record.service;

import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.concurrent.Callable;

public class ContextSpecificRunner {
  public <T> T run(Callable<T> callable) {
    return SpringSecurityContextHelper.runAsAdmin(callable);
  }
}
