/*
 * Returns, as an integer value, the id of the latest failed designer-save replica load event for a
 * record type uuid, scoped to the user evaluating the expression. The record type uuid comes from
 * the single argument and the initiator uuid from the security context. Both go to the replica
 * load event service, and a missing event yields a typed null integer instead of an error.
 */
package com.torneno.recordreplicamonitor.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.security.auth.SpringSecurityContext;

/** SYSFN:sys!getLatestFailedDesignerSaveReplicaLoadEventId(recordTypeUuid) in {@link com.torneno.core.expr.portable.Type#INTEGER} */
public class GetLatestFailedDesignerSaveReplicaLoadEventIdFunction extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "getLatestFailedDesignerSaveReplicaLoadEventId");
    private static final long serialVersionUID = 1L;

    /**
     * These fields are transient, so the service references are not written when the function is
     * serialized and are null in a deserialized copy.
     */
    private final transient ReplicaLoadEventService replicaLoadEventService;
    private final transient SpringSecurityContext springSecurityContext;

    public GetLatestFailedDesignerSaveReplicaLoadEventIdFunction(ReplicaLoadEventService replicaLoadEventService, SpringSecurityContext springSecurityContext) {
        this.replicaLoadEventService = replicaLoadEventService;
        this.springSecurityContext = springSecurityContext;
    }
    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // Exactly one argument is accepted.
        check(value, 1, 1);

        // castStorage converts the argument to its string storage form before it is used as the
        // record type uuid.
        String recordTypeUuid = (String) Type.STRING.castStorage(value[0], context);
        String initiatorUuid = springSecurityContext.getCurrentUserUuid();
        // The lookup is narrowed to events started by the current user, so two designers saving
        // the same record type see different ids.
        Long replicaLoadEventId = replicaLoadEventService.getLatestFailedDesignerSaveReplicaLoadEventId(recordTypeUuid, initiatorUuid);

        return replicaLoadEventId != null
            ? Type.INTEGER.valueOf(replicaLoadEventId.intValue())
            : Type.INTEGER.nullValue();
    }
}
