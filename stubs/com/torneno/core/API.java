/* Stand-in for the host class API: turns a TypedValue into a Value. */
package com.torneno.core;

import com.torneno.core.expr.portable.Value;

public final class API {
  private API() {
  }

  public static Value typedValueToValue(TypedValue typedValue) {
    return typedValue.type().valueOf(typedValue.storage());
  }
}
