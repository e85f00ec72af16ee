/* Stand-in for the host class ScriptException: an expression evaluation failed. */
package com.torneno.core.expr.exceptions;

public class ScriptException extends Exception {
  private static final long serialVersionUID = 1L;

  public ScriptException(String message) {
    super(message);
  }
}
