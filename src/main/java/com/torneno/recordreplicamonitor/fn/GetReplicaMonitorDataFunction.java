/*
 * Returns one page of replica monitor data, optionally narrowed to a single application. The first
 * argument is converted to PagingInfo, and the second is an application id that may be null. Both
 * go to the data facade, and its value is returned unchanged.
 */
package com.torneno.recordreplicamonitor.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordreplicamonitor.ReplicaMonitorDataFacade;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;

/** SYSFN:sys!getReplicaMonitorData(pagingInfo, applicationId) */
public class GetReplicaMonitorDataFunction extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "getReplicaMonitorData");
    private static final long serialVersionUID = 1L;

    private final transient PagingInfoConverter pagingInfoConverter;

    private final transient ReplicaMonitorDataFacade replicaMonitorDataFacade;

    public GetReplicaMonitorDataFunction(PagingInfoConverter pagingInfoConverter, ReplicaMonitorDataFacade replicaMonitorDataFacade) {
        this.pagingInfoConverter = pagingInfoConverter;
        this.replicaMonitorDataFacade = replicaMonitorDataFacade;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // The argument order differs from the other monitor functions here: paging info comes
        // first and the application id second.
        check(value, 2, 2);

        Value pagingInfoValue = value[0];
        Value applicationIdValue = value[1];

        PagingInfo pagingInfo = pagingInfoConverter.convertValueToPagingInfo(pagingInfoValue);
        // A null application argument passes null to the facade without casting. Otherwise the
        // APPLICATION storage int is boxed as a Long, so 42 becomes 42L.
        Long applicationId = applicationIdValue.isNull() ? null : Long.valueOf((int) Type.APPLICATION.castStorage(applicationIdValue, context));

        return replicaMonitorDataFacade.queryReplicaMonitorData(pagingInfo, applicationId);
    }
}
