/* Stand-in for the host class RecordSourceCfg: where a record type's data comes from, its fields and filter. */
package com.torneno.record.entities;

import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.List;

public class RecordSourceCfg {
  /** Kinds of source, used for both the source type and its subtype. */
  public enum SourceType {
    DATABASE("Database"),
    SALESFORCE("Salesforce"),
    WEB_SERVICE("Web Service"),
    MYSQL("MySQL"),
    POSTGRESQL("PostgreSQL");

    private final String text;

    SourceType(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }
  }

  private final SourceType sourceType;
  private final SourceType sourceSubType;
  private final String sourceFilterExpr;
  private final List<ReadOnlyRecordSourceField> fields;

  public RecordSourceCfg(SourceType sourceType, SourceType sourceSubType, String sourceFilterExpr,
      ReadOnlyRecordSourceField... fields) {
    this.sourceType = sourceType;
    this.sourceSubType = sourceSubType;
    this.sourceFilterExpr = sourceFilterExpr;
    this.fields = List.of(fields);
  }

  public SourceType getSourceType() {
    return sourceType;
  }

  public SourceType getSourceSubType() {
    return sourceSubType;
  }

  public String getSourceFilterExpr() {
    return sourceFilterExpr;
  }

  public List<ReadOnlyRecordSourceField> getSourceAndCustomFieldsReadOnly() {
    return fields;
  }
}
