/* Stand-in for the host class RelatedRecordSyncFilter: one related record sync filter of a source filter. */
package com.torneno.type.cdt.value;

import com.torneno.core.expr.Expression;

public class RelatedRecordSyncFilter {
  private final DesignerDtoRecordRelationshipCfg relationship;
  private final DesignerDtoRecordType recordType;
  private final Expression logicalExpression;

  public RelatedRecordSyncFilter(DesignerDtoRecordRelationshipCfg relationship, DesignerDtoRecordType recordType,
      Expression logicalExpression) {
    this.relationship = relationship;
    this.recordType = recordType;
    this.logicalExpression = logicalExpression;
  }

  public DesignerDtoRecordRelationshipCfg getRelationship() {
    return relationship;
  }

  /** The record type holding the relationship; an empty one when no stored record type holds it. */
  public DesignerDtoRecordType getRecordType() {
    return recordType;
  }

  public Expression getLogicalExpression() {
    return logicalExpression;
  }
}
