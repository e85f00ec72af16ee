/*
 * Answers a record replica monitor detail-view request: readRequestPayload decodes the JSON body
 * into a ReplicaMonitorDetailViewRequest, and createResponsePayload turns its paging info and
 * record type UUID into a load-history query on ReplicaMonitorHistoryDataService. The result is
 * wrapped in a ConnectedEnvironmentsSingleValueResponse, and readResponsePayload decodes such a
 * response from a stream. Any failure during the query becomes an error-coded response instead of
 * an exception. The base path and the single capability are both the same feature name, so the two
 * always agree.
 */
package com.torneno.recordreplicamonitor.connectedenvironments.detailview;

import com.torneno.connectedenvironments.AdminContextConnectedEnvironmentsHandler;
import com.torneno.connectedenvironments.ConnectedEnvironmentsService;
import com.torneno.connectedenvironments.ConnectedEnvironmentsSingleValueResponse;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordreplicamonitor.ReplicaMonitorHistoryDataService;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class ReplicaMonitorDetailViewHandler extends
        AdminContextConnectedEnvironmentsHandler<ReplicaMonitorDetailViewRequest,
                ConnectedEnvironmentsSingleValueResponse> {

    /**
     * Serves as both the base path and the only capability, so renaming it changes both at once.
     */
    private static final String FEATURE_NAME = "replicaMonitorDetailView";
    private static final Logger LOG = Logger.getLogger(ReplicaMonitorDetailViewHandler.class);

    /**
     * Used only to turn the request's raw paging value into a PagingInfo before querying.
     */
    private final PagingInfoConverter pagingInfoConverter;
    private final ReplicaMonitorHistoryDataService replicaMonitorHistoryDataService;

    public ReplicaMonitorDetailViewHandler(ConnectedEnvironmentsService connectedEnvironmentsService,
                                                  PagingInfoConverter pagingInfoConverter, ReplicaMonitorHistoryDataService replicaMonitorHistoryDataService, TypeService typeService) {
        super(connectedEnvironmentsService, typeService);
        this.pagingInfoConverter = pagingInfoConverter;
        this.replicaMonitorHistoryDataService = replicaMonitorHistoryDataService;
    }

    @Override
    public ConnectedEnvironmentsSingleValueResponse createResponsePayload(ReplicaMonitorDetailViewRequest replicaMonitorDetailViewRequest) {
        // readRequestPayload returns null when the stream deserializes to no map, so this branch
        // covers an empty or unreadable body; it yields a null payload rather than an error-coded
        // response.
        if (replicaMonitorDetailViewRequest == null) {
            LOG.error("Unable to handle incoming record monitoring detail view request: request was null");
            return null;
        }

        // Catching Throwable means any failure here becomes the query-failure error response: a
        // bad paging value, a non-string record type UUID (ClassCastException in
        // getRecordTypeUuid) or a service error.
        try {
            PagingInfo pagingInfo = replicaMonitorDetailViewRequest.getPagingInfo(pagingInfoConverter);
            String recordTypeUuid = replicaMonitorDetailViewRequest.getRecordTypeUuid();
            Value<ImmutableDictionary> detailViewData = replicaMonitorHistoryDataService.queryLoadHistory(pagingInfo, recordTypeUuid);
            return new ConnectedEnvironmentsSingleValueResponse(detailViewData);
        } catch (Throwable t) {
            LOG.error("Error occurred while fetching record monitoring detail view data", t);
            return new ConnectedEnvironmentsSingleValueResponse(ErrorCode.RECORD_SYNC_MONITOR_DETAIL_CONNECTED_ENVIRONMENT_QUERY_FAILURE);
        }
    }

    @Override
    public ReplicaMonitorDetailViewRequest readRequestPayload(InputStream inputStream, TypeService typeService) throws IOException {
        // Decoding uses the context from getJsonContext, so requests are read with the same
        // record-type setting this handler uses.
        return ReplicaMonitorDetailViewRequest.readRequestPayload(inputStream, getJsonContext(typeService));
    }

    @Override
    public ConnectedEnvironmentsSingleValueResponse readResponsePayload(InputStream inputStream, JsonContext jsonContext) throws IOException {
        return ConnectedEnvironmentsSingleValueResponse.readResponsePayload(inputStream, jsonContext);
    }

    /**
     * A new context is built on each call, configured with alwaysAddRecordTypeInformation.
     */
    public JsonContext getJsonContext(TypeService typeService) {
        return new JsonContext(typeService)
                .alwaysAddRecordTypeInformation();
    }

    public Logger getLog() {
        return LOG;
    }

    /**
     * This code is separate from the query-failure code returned by createResponsePayload.
     */
    public ErrorCode getInvalidResponseErrorCode() {
        return ErrorCode.RECORD_SYNC_MONITOR_DETAIL_CONNECTED_ENVIRONMENT_INVALID_RESPONSE;
    }

    public String getBasePath() {
        return FEATURE_NAME;
    }

    /**
     * The feature has no switch here; it reports enabled unconditionally.
     */
    public boolean isEnabled() {
        return true;
    }

    public String[] getCapabilities() {
        return new String[] {FEATURE_NAME};
    }
}
