/* Stand-in for the host class FluentImmutableDictionary: builds a MAP value, put changing this builder. */
package com.torneno.core.util;

import com.torneno.core.data.AbstractAppianMap;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public class FluentImmutableDictionary {
  private final Map<String, Value> entries;

  private FluentImmutableDictionary(Map<String, Value> entries) {
    this.entries = new LinkedHashMap<>(entries);
  }

  public static FluentImmutableDictionary fromExistingAppianMap(AbstractAppianMap map) {
    return new FluentImmutableDictionary(map == null ? Map.of() : map.toMap());
  }

  public FluentImmutableDictionary put(String key, Value value) {
    entries.put(key, value);
    return this;
  }

  public Value toValue() {
    return Type.MAP.valueOf(ImmutableDictionary.of(entries));
  }
}
