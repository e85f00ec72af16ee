/*
 * Stand-in for the host class ConnectedEnvironmentsService: carries requests to connected
 * environments. The environments are the ids listed in the system property connectedEnvironments;
 * each is served by this same server, by the handler registered under the request's base path.
 */
package com.torneno.connectedenvironments;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectedEnvironmentsService {
  /** Setting listing the connected environment ids, comma-separated. */
  public static final String CONNECTED_ENVIRONMENTS = "connectedEnvironments";

  private final List<AdminContextConnectedEnvironmentsHandler<?, ?>> handlers = new CopyOnWriteArrayList<>();

  void register(AdminContextConnectedEnvironmentsHandler<?, ?> handler) {
    handlers.add(handler);
  }

  /** Hands the serialized request to the environment's handler and returns its serialized answer. */
  byte[] send(long connectedEnvironmentId, String basePath, byte[] request) throws IOException {
    if (Arrays.stream(System.getProperty(CONNECTED_ENVIRONMENTS, "").split(","))
        .noneMatch(id -> id.trim().equals(String.valueOf(connectedEnvironmentId)))) {
      throw new IllegalArgumentException("No connected environment " + connectedEnvironmentId);
    }
    for (AdminContextConnectedEnvironmentsHandler<?, ?> handler : handlers) {
      if (handler.getBasePath().equals(basePath)) {
        return handler.receive(request);
      }
    }
    throw new IllegalStateException("No handler under " + basePath);
  }
}
