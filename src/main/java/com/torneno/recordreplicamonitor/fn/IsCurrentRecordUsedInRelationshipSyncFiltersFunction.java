/*
 * Implements a system expression function that takes a record type UUID and reports whether any
 * record type related to it uses a related record sync filter pointing back at it. It loads every
 * relationship whose target is the given type. For each one, it fetches the relationship's source
 * record type under the admin context runner, parses that type's source filter expression and asks
 * the evaluator for its related record sync filter configs. The first match returns TRUE. If the
 * filter fails validation for a related-record-sync-filter reason, the raw expression text is
 * searched for the relationship UUID instead. A null argument, or no match at all, yields FALSE.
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
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.service.RecordRelationshipCfgService;
import com.torneno.record.service.ContextSpecificRunner;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.sources.systemconnector.SyncFilterExpressionEvaluator;
import com.torneno.record.sources.systemconnector.SyncFilterExpressionEvaluatorImpl;
import com.torneno.type.cdt.value.RelatedRecordSyncFilter;

import java.util.List;
import java.util.Optional;

public class IsCurrentRecordUsedInRelationshipSyncFiltersFunction extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "isUsedInRelatedRecordSyncFilter");

  private final SyncFilterExpressionEvaluator syncFilterExpressionEvaluator;
  private final ReplicatedRecordTypeLookup replicatedRecordTypeLookup;
  private final RecordRelationshipCfgService relationshipCfgService;
  /**
   * Used only to wrap the record type lookup, so that each source record type is read under that
   * runner's context rather than the caller's.
   */
  private final ContextSpecificRunner adminContextRunner;

  public IsCurrentRecordUsedInRelationshipSyncFiltersFunction(final SyncFilterExpressionEvaluator syncFilterExpressionEvaluator,
                                                              final ReplicatedRecordTypeLookup replicatedRecordTypeLookup,
                                                              final RecordRelationshipCfgService relationshipCfgService,
                                                              final ContextSpecificRunner adminContextRunner) {
    this.syncFilterExpressionEvaluator = syncFilterExpressionEvaluator;
    this.replicatedRecordTypeLookup = replicatedRecordTypeLookup;
    this.relationshipCfgService = relationshipCfgService;
    this.adminContextRunner = adminContextRunner;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
    // A null argument returns FALSE before any service is called.
    if (value[0].isNull()) {
      return Value.FALSE;
    }
    // The same UUID string serves as the relationship lookup key and as the value each filter's
    // target is compared against.
    String baseRecordTypeUuid = value[0].getRuntimeValue().toString();
    List<ReadOnlyRecordRelationship> allRelationshipsWithTargetRecordType = relationshipCfgService.getAllRelationshipsWithTargetRecordType(baseRecordTypeUuid);
    for (ReadOnlyRecordRelationship relationship : allRelationshipsWithTargetRecordType) {
      // The relationship targets the base type, so the filter that matters lives on its source
      // record type, looked up by id.
      SupportsReadOnlyReplicatedRecordType relatedRecord = adminContextRunner.run(() -> replicatedRecordTypeLookup.getById_readOnly(relationship.getSourceRecordTypeId()));
      String relatedSourceFilterExpr = relatedRecord.getSourceConfiguration().getSourceFilterExpr();
      Expression expression = Expression.fromDisplayForm(relatedSourceFilterExpr);
      try {
        // An empty Optional means the expression holds no related record sync filters and counts
        // as no match, so the loop moves on.
        Optional<List<RelatedRecordSyncFilter>> relatedRecordSyncFilterConfigs = syncFilterExpressionEvaluator.getRelatedRecordSyncFilterConfigs(expression);
        // For example, with base UUID "A", a config whose relationship targets "A" returns TRUE at
        // once; configs targeting other types are ignored.
        if (relatedRecordSyncFilterConfigs.isPresent() &&
            relatedRecordSyncFilterConfigs.get().stream().anyMatch(rrsf -> baseRecordTypeUuid.equals(rrsf.getRelationship().getTargetRecordTypeUuid()))
        ) {
          return Value.TRUE;
        }
      } catch (SourceFilterInvalidException e) {
        // Other exception reasons fall through and the loop continues; for these reasons, a plain
        // substring search of the expression text stands in for parsing.
        if (SyncFilterExpressionEvaluatorImpl.RELATED_RECORD_SYNC_FILTER_INVALID_EXCEPTIONS.contains(e.getReason())
            && relatedSourceFilterExpr.contains("relatedRecordSyncFilter")) {
          if (relatedSourceFilterExpr.contains(relationship.getUuid())) {
            return Value.TRUE;
          }
        }
        // An invalid source filter that does not name this relationship moves on to the next
        // relationship.
      }
    }
    // Reached when no relationships target the type or none of them matched.
    return Value.FALSE;
  }
}
