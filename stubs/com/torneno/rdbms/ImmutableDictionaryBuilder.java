/* Stand-in for the host class ImmutableDictionaryBuilder: builds an ImmutableDictionary in key order. */
package com.torneno.rdbms;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImmutableDictionaryBuilder {
  private final Map<String, Value> entries = new LinkedHashMap<>();

  public static ImmutableDictionaryBuilder builder() {
    return new ImmutableDictionaryBuilder();
  }

  public ImmutableDictionaryBuilder put(String key, Value value) {
    entries.put(key, value);
    return this;
  }

  public ImmutableDictionary build() {
    return ImmutableDictionary.of(entries);
  }
}
