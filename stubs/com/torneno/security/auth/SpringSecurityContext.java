/* Stand-in for the host class SpringSecurityContext: the current user, shared with SpringSecurityContextHelper. */
package com.torneno.security.auth;

import java.util.concurrent.Callable;

public class SpringSecurityContext {
  public String getCurrentUserUuid() {
    return SpringSecurityContextHelper.getCurrentUserUuid();
  }

  public <T> T runAsAdmin(Callable<T> callable) {
    return SpringSecurityContextHelper.runAsAdmin(callable);
  }
}
