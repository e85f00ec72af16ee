/* Stand-in for the host type SyncFilterExpressionEvaluator: reads related record sync filters from source filters. */
package com.torneno.record.sources.systemconnector;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Expression;
import com.torneno.type.cdt.value.RelatedRecordSyncFilter;

import java.util.List;
import java.util.Optional;

public interface SyncFilterExpressionEvaluator {
  boolean usesRelatedRecordSyncFilter(Expression expression, AppianScriptContext scriptContext);

  Optional<List<RelatedRecordSyncFilter>> getRelatedRecordSyncFilterConfigs(Expression expression);
}
