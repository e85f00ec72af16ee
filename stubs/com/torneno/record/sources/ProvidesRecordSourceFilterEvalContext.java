/* Stand-in for the host class ProvidesRecordSourceFilterEvalContext: the context source filters are evaluated in. */
package com.torneno.record.sources;

import com.torneno.core.expr.AppianScriptContext;

import java.util.Locale;

public class ProvidesRecordSourceFilterEvalContext {
  public AppianScriptContext getScriptContext() {
    return new AppianScriptContext(Locale.getDefault());
  }
}
