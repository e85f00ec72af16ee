/*
 * Stand-in for the host class SpringSecurityContextHelper: the per-thread current user, which is the
 * administrator until the host sets one, and calls run as the administrator.
 */
package com.torneno.security.auth;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public final class SpringSecurityContextHelper {
  public static final String ADMINISTRATOR_UUID = "00000000-0000-0000-0000-00000000ad01";

  private static final ThreadLocal<String> CURRENT_USER = ThreadLocal.withInitial(() -> ADMINISTRATOR_UUID);

  private SpringSecurityContextHelper() {
  }

  public static void setCurrentUser(String userUuid) {
    CURRENT_USER.set(userUuid);
  }

  public static String getCurrentUserUuid() {
    return CURRENT_USER.get();
  }

  /** Runs the call as the administrator and restores the current user afterwards. */
  public static <T> T runAsAdmin(Callable<T> callable) {
    String user = CURRENT_USER.get();
    CURRENT_USER.set(ADMINISTRATOR_UUID);
    try {
      return callable.call();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    } finally {
      CURRENT_USER.set(user);
    }
  }

  public static void runAsAdmin(Runnable runnable) {
    runAsAdmin(Executors.callable(runnable));
  }
}
