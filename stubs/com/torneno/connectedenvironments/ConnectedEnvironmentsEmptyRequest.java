/* Stand-in for the host class ConnectedEnvironmentsEmptyRequest: a request that carries no data. */
package com.torneno.connectedenvironments;

import com.torneno.core.expr.portable.Value;

import java.util.Map;

public class ConnectedEnvironmentsEmptyRequest extends ConnectedEnvironmentsPayload {
  @Override
  public Map<String, Value> getValueMap() {
    return Map.of();
  }
}
