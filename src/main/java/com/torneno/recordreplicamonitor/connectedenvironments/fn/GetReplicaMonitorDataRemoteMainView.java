/*
 * Expression function that fetches main-view monitor data for a list of record type UUIDs, taking
 * paging info, the UUID list and a connected environment id as three positional arguments. A null
 * or empty UUID list is answered locally with an empty data subset. Any other list is packed into
 * a ReplicaMonitorMainViewRequest and sent through the main-view handler to the environment named
 * by the id. The value carried in the handler's response is returned as is.
 */
package com.torneno.recordreplicamonitor.connectedenvironments.fn;

import com.torneno.common.paging.DataSubsetImpl;
import com.torneno.connectedenvironments.ConnectedEnvironmentsSingleValueResponse;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordreplicamonitor.connectedenvironments.mainview.ReplicaMonitorMainViewHandler;
import com.torneno.recordreplicamonitor.connectedenvironments.mainview.ReplicaMonitorMainViewRequest;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.suiteapi.common.paging.TypedValueDataSubset;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

public class GetReplicaMonitorDataRemoteMainView extends Function {

    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, "getReplicaMonitorDataRemoteMainView");

    /**
     * Keyword order matches the positional indexes read in eval: 0 paging info, 1 UUID list, 2
     * environment id.
     */
    private static final List<String> KEYWORDS = ImmutableList.of("pagingInfo", "recordTypeUuids",
            "connectedEnvironmentId");

    /**
     * Transient fields are skipped by Java serialization, so these collaborators are not part of
     * the function's serialized form.
     */
    private final transient PagingInfoConverter pagingInfoConverter;
    private final transient ReplicaMonitorMainViewHandler replicaMonitorMainViewHandler;

    public GetReplicaMonitorDataRemoteMainView(PagingInfoConverter pagingInfoConverter,
                                                        ReplicaMonitorMainViewHandler replicaMonitorMainViewHandler) {
        this.pagingInfoConverter = pagingInfoConverter;
        this.replicaMonitorMainViewHandler = replicaMonitorMainViewHandler;
        setKeywords(KEYWORDS.toArray(new String[0]));
    }

    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Exactly three arguments are required, no more and no fewer.
        check(value, 3, 3);

        Value pagingInfoValue = value[0];
        Value recordTypeUuidsValue = value[1];
        Value connectedEnvironmentIdValue = value[2];

        // The null test comes first, so the cast to String[] runs only for a non-null value; for
        // example, an empty list gives length 0 and takes this branch, while ["a"] goes to the
        // remote call.
        if (recordTypeUuidsValue.isNull() ||
                ((String[]) Type.LIST_OF_STRING.castStorage(recordTypeUuidsValue, context)).length == 0) {
            // A null or empty list of record type UUIDs returns an empty data subset
            PagingInfo pagingInfo = pagingInfoConverter.convertValueToPagingInfo(pagingInfoValue);
            // The requested paging is still converted so the empty subset carries it, with a total
            // count of 0 and empty row and identifier lists, and the remote environment is never
            // contacted.
            TypedValueDataSubset dataSubset = new TypedValueDataSubset(pagingInfo, 0, Collections.emptyList(),
                    Collections.emptyList());
            return DataSubsetImpl.toCoreValue(dataSubset);
        } else {
            ReplicaMonitorMainViewRequest request = new ReplicaMonitorMainViewRequest(
                    pagingInfoValue, recordTypeUuidsValue);
            ConnectedEnvironmentsSingleValueResponse response = replicaMonitorMainViewHandler.sendRequest(
                    connectedEnvironmentIdValue.longValue(), request);
            return response.getValue();
        }
    }

}
