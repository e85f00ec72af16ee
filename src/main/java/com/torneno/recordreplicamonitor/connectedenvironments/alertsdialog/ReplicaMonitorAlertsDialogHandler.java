/*
 * Handles the alerts-dialog request for connected environments. It reads the request's paging
 * info, load event id and locale, and asks ReplicaMonitorErrorService for the matching subset of
 * error data. It wraps that subset in a single-value response, or returns an error-code response
 * if anything fails. Requests are parsed with a JsonContext that always adds record type
 * information, and responses are parsed by the response class itself.
 */
package com.torneno.recordreplicamonitor.connectedenvironments.alertsdialog;

import com.torneno.connectedenvironments.AdminContextConnectedEnvironmentsHandler;
import com.torneno.connectedenvironments.ConnectedEnvironmentsService;
import com.torneno.connectedenvironments.ConnectedEnvironmentsSingleValueResponse;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordreplicamonitor.ReplicaMonitorErrorService;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.JsonContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.log4j.Logger;

public class ReplicaMonitorAlertsDialogHandler extends AdminContextConnectedEnvironmentsHandler<ReplicaMonitorAlertsDialogRequest, ConnectedEnvironmentsSingleValueResponse> {
    /**
     * The same string serves as the base path and as the only capability this handler reports.
     */
    private static final String FEATURE_NAME = "replicaMonitorAlertsDialog";
    private static final Logger LOG = Logger.getLogger(ReplicaMonitorAlertsDialogHandler.class);

    private final PagingInfoConverter pagingInfoConverter;
    private final ReplicaMonitorErrorService replicaMonitorErrorService;

    public ReplicaMonitorAlertsDialogHandler(ConnectedEnvironmentsService connectedEnvironmentsService,
                                             PagingInfoConverter pagingInfoConverter,
                                             ReplicaMonitorErrorService replicaMonitorErrorService,
                                             TypeService typeService) {
        super(connectedEnvironmentsService, typeService);
        this.pagingInfoConverter = pagingInfoConverter;
        this.replicaMonitorErrorService = replicaMonitorErrorService;
    }

    @Override
    public ConnectedEnvironmentsSingleValueResponse createResponsePayload(
            ReplicaMonitorAlertsDialogRequest replicaMonitorAlertsDialogRequest) {
        // A null request is logged and produces a null payload, not an error-code response.
        if (replicaMonitorAlertsDialogRequest == null) {
            LOG.error("Unable to handle incoming record monitoring alerts dialog request: request was null");
            return null;
        }

        // The request getters run inside the try as well. A request without a loadEventId makes
        // getLoadEventId throw a NullPointerException, and that ends up as the query-failure
        // response below.
        try {
            PagingInfo pagingInfo = replicaMonitorAlertsDialogRequest.getPagingInfo(pagingInfoConverter);
            Long loadEventId = replicaMonitorAlertsDialogRequest.getLoadEventId();
            Locale locale = replicaMonitorAlertsDialogRequest.getLocale();

            // All three request parameters go to the error service unchanged. Paging and locale
            // decide which rows come back and how they are localized.
            Value dataSubset =
                    replicaMonitorErrorService.queryForConnectedEnvironment(loadEventId, pagingInfo, locale);
            return new ConnectedEnvironmentsSingleValueResponse(dataSubset);
        } catch (Throwable t) {
            LOG.error("Error occurred while fetching record monitoring alerts dialog data", t);
            return new ConnectedEnvironmentsSingleValueResponse(ErrorCode.RECORD_SYNC_MONITOR_ALERTS_CONNECTED_ENVIRONMENT_QUERY_FAILURE);
        }
    }

    @Override
    public ConnectedEnvironmentsSingleValueResponse readResponsePayload(InputStream inputStream,
                                                                        JsonContext jsonContext) throws IOException {
        // Response parsing uses the context passed in by the caller, not getJsonContext.
        return ConnectedEnvironmentsSingleValueResponse
            .readResponsePayload(inputStream, jsonContext);
    }

    @Override
    public ReplicaMonitorAlertsDialogRequest readRequestPayload(InputStream inputStream,
                                                                TypeService typeService) throws IOException {
        // Request parsing always uses this handler's own context, so record type information is
        // included.
        return ReplicaMonitorAlertsDialogRequest.readRequestPayload(inputStream,
                                                                    getJsonContext(typeService));
    }

    public JsonContext getJsonContext(TypeService typeService) {
        // A new context is built on every call. Nothing is cached between requests.
        return new JsonContext(typeService).alwaysAddRecordTypeInformation();
    }

    public Logger getLog() {
        return LOG;
    }

    /**
     * This is separate from the query-failure code used in createResponsePayload, so the two cases
     * can be told apart.
     */
    public ErrorCode getInvalidResponseErrorCode() {
        return ErrorCode.RECORD_SYNC_MONITOR_ALERTS_CONNECTED_ENVIRONMENT_INVALID_RESPONSE;
    }

    public String getBasePath() {
        return FEATURE_NAME;
    }

    /**
     * Hard-coded to true, so there is no switch here to turn the feature off.
     */
    public boolean isEnabled() {
        return true;
    }

    public String[] getCapabilities() {
        return new String[] { FEATURE_NAME };
    }
}
