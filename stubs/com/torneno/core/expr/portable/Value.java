/*
 * Stand-in for the host class Value: a type plus its storage. Compared by type and storage, arrays
 * deeply; prints the storage's text.
 */
package com.torneno.core.expr.portable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public final class Value<T> implements Serializable {
  private static final long serialVersionUID = 1L;

  public static final Value<Integer> TRUE = new Value<>(Type.BOOLEAN, 1);
  public static final Value<Integer> FALSE = new Value<>(Type.BOOLEAN, 0);

  private final Type type;
  private final T storage;

  Value(Type type, T storage) {
    this.type = type;
    this.storage = storage;
  }

  public T getValue() {
    return storage;
  }

  public Object getRuntimeValue() {
    return storage;
  }

  public boolean isNull() {
    return storage == null;
  }

  public static boolean isNull(Value value) {
    return value == null || value.isNull();
  }

  public long longValue() {
    return ((Number) storage).longValue();
  }

  /** Text of a storage; arrays print their elements. */
  public static String text(Object storage) {
    return storage instanceof Object[] array ? Arrays.deepToString(array) : String.valueOf(storage);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Value<?> other && type.equals(other.type) && Objects.deepEquals(storage, other.storage);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, Arrays.deepHashCode(new Object[] {storage}));
  }

  @Override
  public String toString() {
    return text(storage);
  }
}
