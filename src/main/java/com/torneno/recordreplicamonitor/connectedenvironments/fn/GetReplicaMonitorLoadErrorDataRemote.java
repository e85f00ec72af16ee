/*
 * Expression function that fetches load-error data for one load event from a connected
 * environment, taking paging info, a load event id and an environment id as three positional
 * arguments. Besides those values it adds the caller's locale as a language tag, so the request
 * built for the alerts-dialog handler carries three values. The handler sends it to the chosen
 * environment and the response value is returned unchanged.
 */
package com.torneno.recordreplicamonitor.connectedenvironments.fn;

import com.torneno.connectedenvironments.ConnectedEnvironmentsSingleValueResponse;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordreplicamonitor.connectedenvironments.alertsdialog.ReplicaMonitorAlertsDialogHandler;
import com.torneno.recordreplicamonitor.connectedenvironments.alertsdialog.ReplicaMonitorAlertsDialogRequest;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class GetReplicaMonitorLoadErrorDataRemote extends Function {

    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, "getReplicaMonitorLoadErrorDataRemote");

    /**
     * Positions match eval: 0 paging info, 1 load event id, 2 environment id; the language tag is
     * not an argument.
     */
    private static final List<String> KEYWORDS = ImmutableList.of("pagingInfo", "loadEventId",
            "connectedEnvironmentId");

    private final transient ReplicaMonitorAlertsDialogHandler replicaMonitorAlertsDialogHandler;

    public GetReplicaMonitorLoadErrorDataRemote(ReplicaMonitorAlertsDialogHandler replicaMonitorAlertsDialogHandler) {
        this.replicaMonitorAlertsDialogHandler = replicaMonitorAlertsDialogHandler;
        setKeywords(KEYWORDS.toArray(new String[0]));
    }

    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Exactly three arguments are required.
        check(value, 3, 3);

        Value pagingInfoValue = value[0];
        Value loadEventIdValue = value[1];
        Value connectedEnvironmentIdValue = value[2];

        // The tag comes from the evaluating context's locale in standard form; for example a
        // United States English locale gives "en-US".
        Value languageTagValue = Type.STRING.valueOf(context.getLocale().toLanguageTag());

        ReplicaMonitorAlertsDialogRequest request = new ReplicaMonitorAlertsDialogRequest(pagingInfoValue,
                loadEventIdValue, languageTagValue);
        // The environment id is read as a long to choose where the request goes.
        ConnectedEnvironmentsSingleValueResponse response = replicaMonitorAlertsDialogHandler.sendRequest(
                connectedEnvironmentIdValue.longValue(), request);
        return response.getValue();
    }

}
