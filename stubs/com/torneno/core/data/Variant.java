/* Stand-in for the host class Variant: wraps a value of any type inside a list or record. */
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public class Variant implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Value value;

  public Variant(Value value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
