/* Stand-in for the host class Expression: holds an expression's display text. */
package com.torneno.core.expr;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public final class Expression implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String displayForm;

  private Expression(String displayForm) {
    this.displayForm = displayForm;
  }

  public static Expression fromDisplayForm(String displayForm) {
    return new Expression(displayForm);
  }

  /** The text as a STRING value. */
  public Value toValue() {
    return Type.STRING.valueOf(displayForm);
  }

  @Override
  public String toString() {
    return displayForm;
  }
}
