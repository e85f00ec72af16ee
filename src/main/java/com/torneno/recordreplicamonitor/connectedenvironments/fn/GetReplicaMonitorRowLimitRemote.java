/*
 * Expression function that asks a connected environment for its monitor row limit, taking the
 * environment id as its only argument. It sends a ConnectedEnvironmentsEmptyRequest through the
 * row-limit handler and returns the row limit carried by the typed response, with no local
 * conversion.
 */
package com.torneno.recordreplicamonitor.connectedenvironments.fn;

import com.torneno.connectedenvironments.ConnectedEnvironmentsEmptyRequest;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordreplicamonitor.connectedenvironments.rowlimit.ReplicaMonitorRowLimitHandler;
import com.torneno.recordreplicamonitor.connectedenvironments.rowlimit.ReplicaMonitorRowLimitResponse;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class GetReplicaMonitorRowLimitRemote extends Function {

    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, "getReplicaMonitorRowLimitRemote");

    /**
     * A single keyword, matching the single argument read at index 0.
     */
    private static final List<String> KEYWORDS = ImmutableList.of("connectedEnvironmentId");

    private final transient ReplicaMonitorRowLimitHandler replicaMonitorRowLimitHandler;

    public GetReplicaMonitorRowLimitRemote(ReplicaMonitorRowLimitHandler replicaMonitorRowLimitHandler) {
        this.replicaMonitorRowLimitHandler = replicaMonitorRowLimitHandler;
        setKeywords(KEYWORDS.toArray(new String[0]));
    }

    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Exactly one argument is required.
        check(value, 1, 1);

        Value connectedEnvironmentIdValue = value[0];

        // The request carries no data; the target environment is chosen only by the id passed to
        // sendRequest.
        ConnectedEnvironmentsEmptyRequest request = new ConnectedEnvironmentsEmptyRequest();
        ReplicaMonitorRowLimitResponse response = replicaMonitorRowLimitHandler.sendRequest(
                connectedEnvironmentIdValue.longValue(), request);
        // Returns the response's row limit value directly, without unwrapping or checking it.
        return response.getRowLimit();
    }

}
