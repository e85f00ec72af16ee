/* Stand-in for the host class TypedValues: builds typed values for queries. */
package com.torneno.type.util;

import com.torneno.core.TypedValue;
import com.torneno.core.expr.portable.Type;

public final class TypedValues {
  private TypedValues() {
  }

  public static TypedValue tvString(String value) {
    return new TypedValue(Type.STRING, value);
  }

  public static TypedValue tvStrings(String[] values) {
    return new TypedValue(Type.LIST_OF_STRING, values);
  }
}
