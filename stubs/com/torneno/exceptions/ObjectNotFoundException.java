/* Stand-in for the host class ObjectNotFoundException: no object has that key. */
package com.torneno.exceptions;

public class ObjectNotFoundException extends Exception {
  private static final long serialVersionUID = 1L;

  public ObjectNotFoundException(String message) {
    super(message);
  }
}
