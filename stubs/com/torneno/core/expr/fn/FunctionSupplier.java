/* Stand-in for the host class FunctionSupplier: publishes expression functions to the engine by their Id. */
package com.torneno.core.expr.fn;

import com.torneno.core.expr.Id;

import java.util.Map;

public class FunctionSupplier {
  private final Map<Id, Function> functions;

  public FunctionSupplier(Map<Id, ? extends Function> functions) {
    this.functions = Map.copyOf(functions);
  }

  public Map<Id, Function> getFunctions() {
    return functions;
  }
}
