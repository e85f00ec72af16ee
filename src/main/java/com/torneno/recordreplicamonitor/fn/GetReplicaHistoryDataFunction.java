/*
 * Returns one page of replica load history for a record type. The record type uuid argument is
 * cast to its string storage form, and the paging argument is converted to PagingInfo. The history
 * data service runs the query, and its dictionary value is returned unchanged.
 */
package com.torneno.recordreplicamonitor.fn;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordreplicamonitor.ReplicaMonitorHistoryDataService;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;

/** SYSFN:sys!getReplicaHistoryData(recordTypeUuid, pagingInfo) */
public class GetReplicaHistoryDataFunction extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "getReplicaHistoryData");
    private static final long serialVersionUID = 1L;

    /**
     * The services are transient, so they are left out when the function is serialized and are
     * null in a deserialized copy.
     */
    private final transient PagingInfoConverter pagingInfoConverter;

    private final transient ReplicaMonitorHistoryDataService replicaMonitorHistoryDataService;

    public GetReplicaHistoryDataFunction(PagingInfoConverter pagingInfoConverter, ReplicaMonitorHistoryDataService replicaMonitorHistoryDataService) {
        this.pagingInfoConverter = pagingInfoConverter;
        this.replicaMonitorHistoryDataService = replicaMonitorHistoryDataService;
    }

    @Override
    public Value<ImmutableDictionary> eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // Exactly two arguments are required, the record type uuid first and the paging info
        // second.
        check(value, 2, 2);

        Value recordTypeUuidValue = value[0];
        Value pagingInfoValue = value[1];

        String recordTypeUuid = (String) Type.STRING.castStorage(recordTypeUuidValue, context);

        // The converter turns the expression's paging value into the PagingInfo the service needs,
        // for example the start index, batch size and sort.
        PagingInfo pagingInfo = pagingInfoConverter.convertValueToPagingInfo(pagingInfoValue);

        return replicaMonitorHistoryDataService.queryLoadHistory(pagingInfo, recordTypeUuid);
    }
}
