/* Stand-in for the host class InternalTestingReactionFunction: a test reaction the host finds by its key. */
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public abstract class InternalTestingReactionFunction {
  protected InternalTestingReactionFunction() {
  }

  public abstract String getKey();

  public abstract Value activate(Value[] args);
}
