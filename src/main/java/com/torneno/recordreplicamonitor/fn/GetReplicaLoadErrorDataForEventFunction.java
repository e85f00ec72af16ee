/*
 * Returns one page of load errors for a single replica load event, with text localized to the
 * evaluating context. The event id argument is cast to integer storage and widened to long, and
 * the paging argument is converted to PagingInfo. Both go to the error service along with the
 * context locale, and the service's value is returned unchanged.
 */
package com.torneno.recordreplicamonitor.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordreplicamonitor.ReplicaMonitorErrorService;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;

/** SYSFN:sys!getReplicaLoadErrorDataForEvent(loadEventId, pagingInfo) */
public class GetReplicaLoadErrorDataForEventFunction extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "getReplicaLoadErrorDataForEvent");
    private static final long serialVersionUID = 1L;

    private final transient PagingInfoConverter pagingInfoConverter;

    private final transient ReplicaMonitorErrorService replicaMonitorErrorService;

    public GetReplicaLoadErrorDataForEventFunction(PagingInfoConverter pagingInfoConverter, ReplicaMonitorErrorService replicaMonitorErrorService) {
        this.pagingInfoConverter = pagingInfoConverter;
        this.replicaMonitorErrorService = replicaMonitorErrorService;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // Exactly two arguments are required, the load event id first and the paging info second.
        check(value, 2, 2);

        Value loadEventIdValue = value[0];
        Value pagingInfoValue = value[1];

        // The id is read as an INTEGER storage int and then widened, so only values in the int
        // range reach the service.
        long loadEventId = (int) Type.INTEGER.castStorage(loadEventIdValue, context);

        PagingInfo pagingInfo = pagingInfoConverter.convertValueToPagingInfo(pagingInfoValue);

        // The locale comes from the evaluating context and is passed on to the error service with
        // the event id and paging.
        return replicaMonitorErrorService.query(loadEventId, pagingInfo, context.getLocale());
    }
}
