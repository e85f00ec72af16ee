/* Stand-in for the host class AbstractAppianMap: values under text keys, in key order. */
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractAppianMap implements Serializable {
  private static final long serialVersionUID = 1L;

  private final LinkedHashMap<String, Value> entries;

  protected AbstractAppianMap(Map<String, Value> entries) {
    this.entries = new LinkedHashMap<>(entries);
  }

  protected Value entry(String key) {
    return entries.get(key);
  }

  /** The entries in key order. */
  public Map<String, Value> toMap() {
    return Collections.unmodifiableMap(entries);
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && entries.equals(((AbstractAppianMap) o).entries);
  }

  @Override
  public int hashCode() {
    return entries.hashCode();
  }

  @Override
  public String toString() {
    return entries.toString();
  }
}
