/* Stand-in for the host class ImmutableDictionary: the storage of a MAP value. */
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImmutableDictionary extends AbstractAppianMap {
  private static final long serialVersionUID = 1L;

  public ImmutableDictionary(String[] keys, Value[] values) {
    super(zip(keys, values));
  }

  private ImmutableDictionary(Map<String, Value> entries) {
    super(entries);
  }

  public static ImmutableDictionary of(Map<String, Value> map) {
    return new ImmutableDictionary(map);
  }

  public Value get(String key) {
    return entry(key);
  }

  private static Map<String, Value> zip(String[] keys, Value[] values) {
    Map<String, Value> entries = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) {
      entries.put(keys[i], values[i]);
    }
    return entries;
  }
}
