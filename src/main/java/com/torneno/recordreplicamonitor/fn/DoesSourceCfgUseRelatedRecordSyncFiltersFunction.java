/*
 * Decides, as a sys function returning a true or false value, whether a source filter expression
 * in display form relies on related record sync filters. The first argument is parsed into an
 * expression. The sync filter evaluator then checks it, using the script context from the
 * eval-context provider. A negative answer ends the check, and a rejected expression is judged by
 * its rejection reason and its text. Otherwise every related record sync filter config extracted
 * from the expression must name a relationship with a non-empty uuid.
 */
package com.torneno.recordreplicamonitor.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Expression;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.datasync.error.SourceFilterInvalidException;
import com.torneno.record.sources.ProvidesRecordSourceFilterEvalContext;
import com.torneno.record.sources.systemconnector.SyncFilterExpressionEvaluator;
import com.torneno.record.sources.systemconnector.SyncFilterExpressionEvaluatorImpl;
import com.torneno.type.cdt.value.RelatedRecordSyncFilter;

import java.util.List;
import java.util.Optional;

/**
 * Function takes in a SourceCfg.filterExpr expression and verifies whether it references relatedRecordSyncFilters
 */
public class DoesSourceCfgUseRelatedRecordSyncFiltersFunction extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "doesSourceCfgUseRelatedRecordSyncFilters");
  private final SyncFilterExpressionEvaluator syncFilterExpressionEvaluator;
  private final ProvidesRecordSourceFilterEvalContext providesRecordSourceFilterEvalContext;

  public DoesSourceCfgUseRelatedRecordSyncFiltersFunction(SyncFilterExpressionEvaluator syncFilterExpressionEvaluator, ProvidesRecordSourceFilterEvalContext providesRecordSourceFilterEvalContext) {
    this.syncFilterExpressionEvaluator = syncFilterExpressionEvaluator;
    this.providesRecordSourceFilterEvalContext = providesRecordSourceFilterEvalContext;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
    // A null argument means there is no filter, so the answer is false without parsing anything.
    if (value[0].isNull()) {
      return Value.FALSE;
    }
    Expression expression = Expression.fromDisplayForm(value[0].getRuntimeValue().toString());
    try {
      if (!syncFilterExpressionEvaluator.usesRelatedRecordSyncFilter(expression, providesRecordSourceFilterEvalContext.getScriptContext())) {
        return Value.FALSE;
      }
    } catch (SourceFilterInvalidException e) {
      // An invalid expression still counts as using related record sync filters only when its
      // reason is one of the evaluator's related-record reasons and its raw text contains
      // relatedRecordSyncFilter. An invalid expression with any other reason gives false even if
      // the text contains that word.
      return SyncFilterExpressionEvaluatorImpl.RELATED_RECORD_SYNC_FILTER_INVALID_EXCEPTIONS.contains(e.getReason())
              && expression.toString().contains("relatedRecordSyncFilter") ? Value.TRUE : Value.FALSE;
    }

    boolean usesRelatedRecordSyncFilters = false;
    Optional<List<RelatedRecordSyncFilter>> relatedRecordSyncFilters =
      syncFilterExpressionEvaluator.getRelatedRecordSyncFilterConfigs(expression);
    // This guard matters because allMatch on an empty stream is true, so an absent or empty list
    // must leave the answer false.
    if (relatedRecordSyncFilters.isPresent() && !relatedRecordSyncFilters.get().isEmpty()) {
      // A single filter without a relationship, or with an empty relationship uuid, makes the
      // whole answer false.
      usesRelatedRecordSyncFilters = relatedRecordSyncFilters.get().stream()
        .allMatch(filter -> filter.getRelationship() != null && !filter.getRelationship().getUuid().isEmpty());
    }
    return usesRelatedRecordSyncFilters ? Value.TRUE : Value.FALSE;
  }
}
