/*
 * Stand-in for the host class DesignerDtoRecordType: a record type as the designer holds it, read
 * from a DesignerDtoRecordType record whose recordRelationshipCfg holds
 * DesignerDtoRecordRelationshipCfg records.
 */
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

public class DesignerDtoRecordType {
  public static final QName QNAME = new QName(Type.NAMESPACE, "DesignerDtoRecordType");

  private final String uuid;
  private final String name;
  private final String pluralName;
  private final List<DesignerDtoRecordRelationshipCfg> recordRelationshipCfg;

  public DesignerDtoRecordType(Value<?> value) {
    this((Record) value.getValue());
  }

  private DesignerDtoRecordType(Record record) {
    this((String) record.get("uuid"), (String) record.get("name"), (String) record.get("pluralName"),
        record.get("recordRelationshipCfg") == null ? List.of() : Arrays.stream((Object[]) record.get("recordRelationshipCfg"))
            .map(cfg -> (Record) cfg)
            .map(cfg -> new DesignerDtoRecordRelationshipCfg((String) cfg.get("uuid"), (String) cfg.get("name"),
                (String) cfg.get("targetRecordTypeUuid")))
            .toList());
  }

  public DesignerDtoRecordType(String uuid, String name, String pluralName,
      List<DesignerDtoRecordRelationshipCfg> recordRelationshipCfg) {
    this.uuid = uuid;
    this.name = name;
    this.pluralName = pluralName;
    this.recordRelationshipCfg = recordRelationshipCfg;
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public String getPluralName() {
    return pluralName;
  }

  public List<DesignerDtoRecordRelationshipCfg> getRecordRelationshipCfg() {
    return recordRelationshipCfg;
  }
}
