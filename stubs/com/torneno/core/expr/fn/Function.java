/* Stand-in for the host class Function: an expression function the engine evaluates with its arguments. */
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public abstract class Function implements Serializable {
  private static final long serialVersionUID = 1L;

  private String[] keywords = new String[0];

  protected Function() {
  }

  public abstract Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException;

  /** Throws when the number of arguments lies outside min to max. */
  protected void check(Value[] args, int min, int max) {
    int count = args == null ? 0 : args.length;
    if (count < min || count > max) {
      throw new IllegalArgumentException(getClass().getSimpleName() + " expects " + (min == max ? min : min + " to " + max)
          + " arguments but got " + count);
    }
  }

  protected void setKeywords(String[] keywords) {
    this.keywords = keywords;
  }
}
