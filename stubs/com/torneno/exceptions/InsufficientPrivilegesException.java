/* Stand-in for the host class InsufficientPrivilegesException: the current user may not see an object. */
package com.torneno.exceptions;

public class InsufficientPrivilegesException extends Exception {
  private static final long serialVersionUID = 1L;

  public InsufficientPrivilegesException(String message) {
    super(message);
  }
}
