/*
 * Expression function that fetches load history for one record type from a connected environment,
 * taking paging info, a record type UUID and an environment id as three positional arguments. Both
 * data arguments are wrapped, unconverted, in a ReplicaMonitorDetailViewRequest and passed to the
 * detail-view handler's sendRequest. Unlike the main-view function, it makes no local empty or
 * null check, so every call goes to the handler.
 */
package com.torneno.recordreplicamonitor.connectedenvironments.fn;

import com.torneno.connectedenvironments.ConnectedEnvironmentsSingleValueResponse;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordreplicamonitor.connectedenvironments.detailview.ReplicaMonitorDetailViewHandler;
import com.torneno.recordreplicamonitor.connectedenvironments.detailview.ReplicaMonitorDetailViewRequest;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class GetReplicaMonitorHistoryDataRemote extends Function {

    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, "getReplicaMonitorHistoryDataRemote");

    /**
     * Positions match eval: 0 paging info, 1 record type UUID, 2 environment id.
     */
    private static final List<String> KEYWORDS = ImmutableList.of("pagingInfo", "recordTypeUuid",
            "connectedEnvironmentId");

    private final transient ReplicaMonitorDetailViewHandler replicaMonitorDetailViewHandler;

    public GetReplicaMonitorHistoryDataRemote(ReplicaMonitorDetailViewHandler replicaMonitorDetailViewHandler) {
        this.replicaMonitorDetailViewHandler = replicaMonitorDetailViewHandler;
        setKeywords(KEYWORDS.toArray(new String[0]));
    }

    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Exactly three arguments are required.
        check(value, 3, 3);

        Value pagingInfoValue = value[0];
        Value recordTypeUuidValue = value[1];
        Value connectedEnvironmentIdValue = value[2];

        // The values stay raw here; they are converted only by the request's accessors.
        ReplicaMonitorDetailViewRequest request = new ReplicaMonitorDetailViewRequest(pagingInfoValue, recordTypeUuidValue);
        ConnectedEnvironmentsSingleValueResponse response = replicaMonitorDetailViewHandler.sendRequest(
                connectedEnvironmentIdValue.longValue(), request);
        return response.getValue();
    }

}
