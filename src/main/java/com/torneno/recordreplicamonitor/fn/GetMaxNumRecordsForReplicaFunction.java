/*
 * Exposes the configured maximum number of records for a replica as an integer value. Each time
 * eval runs, it reads the limit from the sync config given at construction.
 */
package com.torneno.recordreplicamonitor.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.sources.schema.SyncConfig;

/**
 * Gets the maximum number of records a replica can have.
 */
public class GetMaxNumRecordsForReplicaFunction extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "getMaxNumRecordsForReplica");
    private SyncConfig syncConfig;

    public GetMaxNumRecordsForReplicaFunction(SyncConfig syncConfig) {
        this.syncConfig = syncConfig;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // eval makes no arity check and never reads its arguments.
        return Type.INTEGER.valueOf(syncConfig.getMaxNumberOfRecords());
    }
}
