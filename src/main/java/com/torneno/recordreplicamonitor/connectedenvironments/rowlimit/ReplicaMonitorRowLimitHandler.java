/*
 * Reports the configured maximum number of sync records to connected environments. The request
 * body is ignored, and each call returns SyncConfig's current maximum wrapped as an INTEGER Value
 * in a ReplicaMonitorRowLimitResponse. The other overrides mirror the main-view handler and supply
 * this feature's logger, error code, path and capability.
 */
package com.torneno.recordreplicamonitor.connectedenvironments.rowlimit;

import com.torneno.connectedenvironments.AdminContextConnectedEnvironmentsHandler;
import com.torneno.connectedenvironments.ConnectedEnvironmentsEmptyRequest;
import com.torneno.connectedenvironments.ConnectedEnvironmentsService;
import com.torneno.core.expr.portable.Type;
import com.torneno.record.sources.schema.SyncConfig;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class ReplicaMonitorRowLimitHandler extends AdminContextConnectedEnvironmentsHandler<ConnectedEnvironmentsEmptyRequest,
        ReplicaMonitorRowLimitResponse> {

    /**
     * Used as both the base path and the sole capability.
     */
    private static final String FEATURE_NAME = "replicaMonitorRowLimit";
    private static final Logger LOG = Logger.getLogger(ReplicaMonitorRowLimitHandler.class);

    /**
     * Queried on every request rather than read once at construction.
     */
    private final SyncConfig syncConfig;

    public ReplicaMonitorRowLimitHandler(ConnectedEnvironmentsService connectedEnvironmentsService,
                                         SyncConfig syncConfig, TypeService typeService) {
        super(connectedEnvironmentsService, typeService);
        this.syncConfig = syncConfig;
    }

    @Override
    public ReplicaMonitorRowLimitResponse createResponsePayload(ConnectedEnvironmentsEmptyRequest emptyRequest) {
        // No error-coded response is built here, unlike the main-view handler; an exception from
        // syncConfig propagates out of this method.
        return new ReplicaMonitorRowLimitResponse(Type.INTEGER.valueOf(syncConfig.getMaxNumberOfRecords()));
    }

    @Override
    public ConnectedEnvironmentsEmptyRequest readRequestPayload(InputStream inputStream, TypeService typeService)  {
        // The stream is never read, so any request body yields the same empty request.
        return new ConnectedEnvironmentsEmptyRequest();
    }

    @Override
    public ReplicaMonitorRowLimitResponse readResponsePayload(InputStream inputStream, JsonContext jsonContext) throws IOException {
        return ReplicaMonitorRowLimitResponse.readResponsePayload(inputStream, jsonContext);
    }

    @Override
    public JsonContext getJsonContext(TypeService typeService) {
        // Same setup as the main view: a new context on each call, with record type information
        // always added.
        return new JsonContext(typeService).alwaysAddRecordTypeInformation();
    }

    @Override
    public Logger getLog() {
        return LOG;
    }

    @Override
    public ErrorCode getInvalidResponseErrorCode() {
        // Used for this feature only; the main view reports its own invalid-response code.
        return ErrorCode.RECORD_SYNC_MONITOR_ROW_LIMIT_CONNECTED_ENVIRONMENT_INVALID_RESPONSE;
    }

    @Override
    public String getBasePath() {
        return FEATURE_NAME;
    }

    @Override
    public boolean isEnabled() {
        // Always enabled; no flag is checked.
        return true;
    }

    @Override
    public String[] getCapabilities() {
        return new String[]{FEATURE_NAME};
    }
}
