/*
 * Stand-in for the host class AdminContextConnectedEnvironmentsHandler: sends a feature's requests to
 * a connected environment and, on the receiving side, answers them as the administrator. Each
 * handler registers itself with the service under its base path.
 */
package com.torneno.connectedenvironments;

import com.torneno.core.expr.portable.Type;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AdminContextConnectedEnvironmentsHandler<REQ extends ConnectedEnvironmentsPayload,
    RESP extends ConnectedEnvironmentsResponsePayload> {
  private final ConnectedEnvironmentsService connectedEnvironmentsService;
  private final TypeService typeService;

  protected AdminContextConnectedEnvironmentsHandler(ConnectedEnvironmentsService connectedEnvironmentsService,
      TypeService typeService) {
    this.connectedEnvironmentsService = connectedEnvironmentsService;
    this.typeService = typeService;
    connectedEnvironmentsService.register(this);
  }

  public abstract RESP createResponsePayload(REQ request);

  public abstract REQ readRequestPayload(InputStream inputStream, TypeService typeService) throws IOException;

  public abstract RESP readResponsePayload(InputStream inputStream, JsonContext jsonContext) throws IOException;

  public abstract JsonContext getJsonContext(TypeService typeService);

  public abstract Logger getLog();

  public abstract ErrorCode getInvalidResponseErrorCode();

  public abstract String getBasePath();

  public abstract boolean isEnabled();

  public abstract String[] getCapabilities();

  /** The environment's answer; an answer holding only the invalid-response error code when none came. */
  public RESP sendRequest(long connectedEnvironmentId, REQ request) {
    byte[] answer;
    try {
      answer = connectedEnvironmentsService.send(connectedEnvironmentId, getBasePath(),
          ConnectedEnvironmentsPayload.serialize(request.getValueMap()));
    } catch (Exception e) {
      getLog().warn("No answer from connected environment " + connectedEnvironmentId + " for " + getBasePath(), e);
      answer = ConnectedEnvironmentsPayload.serialize(
          Map.of("errorCode", Type.STRING.valueOf(getInvalidResponseErrorCode().name())));
    }
    try {
      return readResponsePayload(new ByteArrayInputStream(answer), getJsonContext(typeService));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The receiving side: answers the serialized request as the administrator; a null answer writes nothing. */
  byte[] receive(byte[] request) throws IOException {
    if (!isEnabled() || !Arrays.asList(getCapabilities()).contains(getBasePath())) {
      throw new IllegalStateException(getBasePath() + " is not offered");
    }
    REQ payload = readRequestPayload(new ByteArrayInputStream(request), typeService);
    RESP response = SpringSecurityContextHelper.runAsAdmin(() -> createResponsePayload(payload));
    return response == null ? new byte[0] : ConnectedEnvironmentsPayload.serialize(response.getValueMap());
  }
}
