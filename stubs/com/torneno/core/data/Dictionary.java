/* Stand-in for the host class Dictionary: an object's properties as the object service returns them. */
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.Map;

public class Dictionary extends AbstractAppianMap {
  private static final long serialVersionUID = 1L;

  public Dictionary(Map<String, Value> entries) {
    super(entries);
  }

  public Value getValue(String key) {
    return entry(key);
  }
}
