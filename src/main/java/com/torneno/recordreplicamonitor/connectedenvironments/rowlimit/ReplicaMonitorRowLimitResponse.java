/*
 * Response payload for the row-limit feature. It carries either a row limit Value or an ErrorCode,
 * writes them under the "rowLimit" and "errorCode" keys, and reads them back from JSON.
 * readResponsePayload decides which of the two to fill from whether a row limit is present.
 */
package com.torneno.recordreplicamonitor.connectedenvironments.rowlimit;

import com.torneno.connectedenvironments.ConnectedEnvironmentsResponsePayload;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.json.JsonContext;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ReplicaMonitorRowLimitResponse extends ConnectedEnvironmentsResponsePayload {

    /**
     * Shared by getValueMap and readResponsePayload so both use the same key.
     */
    public static final String ROW_LIMIT_KEY = "rowLimit";

    private final Value rowLimit;
    private final ErrorCode errorCode;

    public ReplicaMonitorRowLimitResponse(Value rowLimit) {
        // Success form; errorCode stays null.
        this(rowLimit, null);
    }

    public ReplicaMonitorRowLimitResponse(ErrorCode errorCode) {
        // Failure form; rowLimit stays null.
        this(null, errorCode);
    }

    public ReplicaMonitorRowLimitResponse(Value rowLimit, ErrorCode errorCode) {
        this.rowLimit = rowLimit;
        this.errorCode = errorCode;
    }

    public static ReplicaMonitorRowLimitResponse readResponsePayload(InputStream inputStream, JsonContext jsonContext) throws IOException {
        Map<String, Value> dictionary = deserializeFrom(inputStream, jsonContext);
        if (dictionary == null) {
            // An unreadable stream becomes a response with a deserialization error code rather
            // than null.
            return new ReplicaMonitorRowLimitResponse(ErrorCode.CONNECTED_ENVIRONMENT_RESPONSE_CANT_DESERIALIZE);
        }
        Value rowLimit = dictionary.get(ROW_LIMIT_KEY);
        // A present row limit wins even if an error code was also sent; for example, a limit of
        // 500 with an error code yields a response holding 500 and a null error code.
        return Value.isNull(rowLimit) ?
                new ReplicaMonitorRowLimitResponse(getResponseErrorCode(dictionary.get("errorCode"))) :
                new ReplicaMonitorRowLimitResponse(rowLimit);
    }

    @Override
    public Map<String, Value> getValueMap() {
        // Null fields are replaced by typed null Values because ImmutableMap.of rejects nulls, and
        // the error code is written as its toString text.
        return ImmutableMap.of(
                "errorCode", errorCode == null ? Type.NULL.nullValue() : Type.STRING.valueOf(errorCode.toString()),
                ROW_LIMIT_KEY, rowLimit == null ? Type.NULL.nullValue() : rowLimit
        );
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Value getRowLimit() {
        return rowLimit;
    }
}
