/*
 * Implements a system expression function that returns TRUE when the record type with the given
 * UUID can be the target of related record sync filters. That holds only when the type's own
 * source filter does not itself use a related record sync filter. A null argument, a type that
 * cannot be found, or a lookup the caller lacks privileges for all give FALSE. The lookup runs in
 * the caller's context, and the evaluator gets its script context from the injected provider
 * rather than from the function's own context argument.
 */
package com.torneno.recordreplicamonitor.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Expression;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.sources.ProvidesRecordSourceFilterEvalContext;
import com.torneno.record.sources.systemconnector.SyncFilterExpressionEvaluator;

public class IsRecordValidAsTargetForRelatedRecordSyncFiltersFunction extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "isRecordValidAsTargetForRelatedRecordSyncFilters");

  private final SyncFilterExpressionEvaluator syncFilterExpressionEvaluator;
  private final ReplicatedRecordTypeLookup replicatedRecordTypeLookup;
  private final ProvidesRecordSourceFilterEvalContext providesSourceFilterEvalContext;

  public IsRecordValidAsTargetForRelatedRecordSyncFiltersFunction(final SyncFilterExpressionEvaluator syncFilterExpressionEvaluator,
                                                              final ReplicatedRecordTypeLookup replicatedRecordTypeLookup,
                                                                  final ProvidesRecordSourceFilterEvalContext providesSourceFilterEvalContext) {
    this.syncFilterExpressionEvaluator = syncFilterExpressionEvaluator;
    this.replicatedRecordTypeLookup = replicatedRecordTypeLookup;
    this.providesSourceFilterEvalContext = providesSourceFilterEvalContext;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
    // A null argument short-circuits to FALSE without any lookup.
    if (value[0].isNull()) {
      return Value.FALSE;
    }
    String uuid = value[0].getRuntimeValue().toString();
    SupportsReadOnlyReplicatedRecordType relatedRecord;
    try {
      relatedRecord = replicatedRecordTypeLookup.getByUuid_readOnly(uuid);
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      return Value.FALSE;
    }
    Expression expression = Expression.fromDisplayForm(relatedRecord.getSourceConfiguration().getSourceFilterExpr());
    // The evaluator's answer is inverted: using a related record sync filter makes the type
    // invalid as a target, so true becomes FALSE.
    return syncFilterExpressionEvaluator.usesRelatedRecordSyncFilter(
        expression,
        providesSourceFilterEvalContext.getScriptContext()) ? Value.FALSE : Value.TRUE;
  }

}
