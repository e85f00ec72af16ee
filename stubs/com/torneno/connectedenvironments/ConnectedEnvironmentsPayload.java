/*
 * Stand-in for the host class ConnectedEnvironmentsPayload: what crosses between environments, a map
 * of values written with Java serialization.
 */
package com.torneno.connectedenvironments;

import com.torneno.core.expr.portable.Value;
import com.torneno.type.json.JsonContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ConnectedEnvironmentsPayload {
  protected ConnectedEnvironmentsPayload() {
  }

  public abstract Map<String, Value> getValueMap();

  /** The value map read from the stream; null when it cannot be read. */
  @SuppressWarnings("unchecked")
  protected static Map<String, Value> deserializeFrom(InputStream inputStream, JsonContext jsonContext) throws IOException {
    try (ObjectInputStream objects = new ObjectInputStream(inputStream)) {
      return (Map<String, Value>) objects.readObject();
    } catch (IOException | ClassNotFoundException | ClassCastException e) {
      return null;
    }
  }

  static byte[] serialize(Map<String, Value> valueMap) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream objects = new ObjectOutputStream(bytes)) {
      objects.writeObject(new LinkedHashMap<>(valueMap));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return bytes.toByteArray();
  }
}
