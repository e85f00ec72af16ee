/* Stand-in for the host class AppianScriptContext: the evaluation context, holding the caller's locale. */
package com.torneno.core.expr;

import java.util.Locale;

public class AppianScriptContext {
  private final Locale locale;

  public AppianScriptContext(Locale locale) {
    this.locale = locale;
  }

  public Locale getLocale() {
    return locale;
  }
}
