/*
 * Serves the main replica-monitor view to connected environments. A request carrying paging info
 * and record type UUIDs becomes a query on ReplicaMonitorDataFacade, and the resulting Value is
 * wrapped in a single-value response. The remaining overrides supply the base handler with its
 * request and response readers, JSON context, logger, invalid-response error code, path and
 * capability name. createResponsePayload turns any failure into an error-coded response instead of
 * letting it escape.
 */
package com.torneno.recordreplicamonitor.connectedenvironments.mainview;

import com.torneno.connectedenvironments.AdminContextConnectedEnvironmentsHandler;
import com.torneno.connectedenvironments.ConnectedEnvironmentsService;
import com.torneno.connectedenvironments.ConnectedEnvironmentsSingleValueResponse;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordreplicamonitor.ReplicaMonitorDataFacade;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class ReplicaMonitorMainViewHandler extends AdminContextConnectedEnvironmentsHandler<ReplicaMonitorMainViewRequest,
        ConnectedEnvironmentsSingleValueResponse> {

    /**
     * Serves as both the base path and the only capability, so renaming it changes both at once.
     */
    private static final String FEATURE_NAME = "replicaMonitorMainView";
    private static final Logger LOG = Logger.getLogger(ReplicaMonitorMainViewHandler.class);

    private final PagingInfoConverter pagingInfoConverter;
    private final ReplicaMonitorDataFacade replicaMonitorDataFacade;

    public ReplicaMonitorMainViewHandler(ConnectedEnvironmentsService connectedEnvironmentsService,
                                         PagingInfoConverter pagingInfoConverter,
                                         ReplicaMonitorDataFacade replicaMonitorDataFacade, TypeService typeService) {
        super(connectedEnvironmentsService, typeService);
        this.pagingInfoConverter = pagingInfoConverter;
        this.replicaMonitorDataFacade = replicaMonitorDataFacade;
    }


    @Override
    public ConnectedEnvironmentsSingleValueResponse createResponsePayload(
            ReplicaMonitorMainViewRequest replicaMonitorMainViewRequest) {
        // A null request is only logged and answered with null, not with an error-coded response.
        if (replicaMonitorMainViewRequest == null) {
            LOG.error("Unable to handle incoming record monitoring main view request: request was null");
            return null;
        }

        try {
            // The paging conversion sits inside the try, so a malformed paging value is caught
            // below and reported as a query failure.
            PagingInfo pagingInfo = replicaMonitorMainViewRequest.getPagingInfo(pagingInfoConverter);
            // An absent or null UUID value arrives here as an empty array, so the facade never
            // receives a null array from this path.
            String[] recordTypeUuids = replicaMonitorMainViewRequest.getRecordTypeUuids();
            Value dataSubset = replicaMonitorDataFacade.queryReplicaMonitorDataByUuids(pagingInfo, recordTypeUuids);
            return new ConnectedEnvironmentsSingleValueResponse(dataSubset);
        } catch(Throwable t) {
            LOG.error("Error occurred while fetching record monitoring main view data", t);
            return new ConnectedEnvironmentsSingleValueResponse(ErrorCode.RECORD_SYNC_MONITOR_MAIN_CONNECTED_ENVIRONMENT_QUERY_FAILURE);
        }
    }

    @Override
    public ReplicaMonitorMainViewRequest readRequestPayload(InputStream inputStream, TypeService typeService) throws IOException  {
        // Parses the request with this handler's own JsonContext, so reading and writing use the
        // same type-information settings.
        return ReplicaMonitorMainViewRequest.readRequestPayload(inputStream, getJsonContext(typeService));
    }

    @Override
    public ConnectedEnvironmentsSingleValueResponse readResponsePayload(InputStream inputStream, JsonContext jsonContext) throws IOException {
        return ConnectedEnvironmentsSingleValueResponse.readResponsePayload(inputStream, jsonContext);
    }

    @Override
    public JsonContext getJsonContext(TypeService typeService) {
        // A fresh context is built on every call, with record type information always added.
        return new JsonContext(typeService).alwaysAddRecordTypeInformation();
    }

    @Override
    public Logger getLog() {
        return LOG;
    }

    @Override
    public ErrorCode getInvalidResponseErrorCode() {
        // Kept distinct from the query-failure code returned in createResponsePayload, so the two
        // failure kinds can be told apart.
        return ErrorCode.RECORD_SYNC_MONITOR_MAIN_CONNECTED_ENVIRONMENT_INVALID_RESPONSE;
    }

    @Override
    public String getBasePath() {
        return FEATURE_NAME;
    }

    @Override
    public boolean isEnabled() {
        // No flag is consulted; the feature is always on.
        return true;
    }

    @Override
    public String[] getCapabilities() {
        return new String[]{FEATURE_NAME};
    }
}
