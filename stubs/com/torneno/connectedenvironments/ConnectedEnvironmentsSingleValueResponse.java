/* Stand-in for the host class ConnectedEnvironmentsSingleValueResponse: an answer holding one value or an error code. */
package com.torneno.connectedenvironments;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;
import com.torneno.type.json.JsonContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

public class ConnectedEnvironmentsSingleValueResponse extends ConnectedEnvironmentsResponsePayload {
  private static final String VALUE_KEY = "value";
  private static final String ERROR_CODE_KEY = "errorCode";

  private final Value value;
  private final ErrorCode errorCode;

  public ConnectedEnvironmentsSingleValueResponse(Value value) {
    this.value = value;
    this.errorCode = null;
  }

  public ConnectedEnvironmentsSingleValueResponse(ErrorCode errorCode) {
    this.value = null;
    this.errorCode = errorCode;
  }

  public static ConnectedEnvironmentsSingleValueResponse readResponsePayload(InputStream inputStream, JsonContext jsonContext)
      throws IOException {
    Map<String, Value> valueMap = deserializeFrom(inputStream, jsonContext);
    if (valueMap == null) {
      return new ConnectedEnvironmentsSingleValueResponse(ErrorCode.CONNECTED_ENVIRONMENT_RESPONSE_CANT_DESERIALIZE);
    }
    ErrorCode errorCode = getResponseErrorCode(valueMap.get(ERROR_CODE_KEY));
    return errorCode != null
        ? new ConnectedEnvironmentsSingleValueResponse(errorCode)
        : new ConnectedEnvironmentsSingleValueResponse(valueMap.get(VALUE_KEY));
  }

  /** The value; throws with the error code's message when the answer holds one. */
  public Value getValue() throws ScriptException {
    if (errorCode != null) {
      throw new ScriptException(errorCode.getMessage(new LocaleFormatter(Locale.getDefault())));
    }
    return value;
  }

  @Override
  public Map<String, Value> getValueMap() {
    return Map.of(VALUE_KEY, value == null ? Type.NULL.nullValue() : value,
        ERROR_CODE_KEY, errorCode == null ? Type.NULL.nullValue() : Type.STRING.valueOf(errorCode.name()));
  }
}
