/* Stand-in for the host class DesignerDtoRecordRelationshipCfg: a relationship as the record type designer holds it. */
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public class DesignerDtoRecordRelationshipCfg {
  public static final QName QNAME = new QName(Type.NAMESPACE, "DesignerDtoRecordRelationshipCfg");

  private final String uuid;
  private final String name;
  private final String targetRecordTypeUuid;

  public DesignerDtoRecordRelationshipCfg(String uuid, String name, String targetRecordTypeUuid) {
    this.uuid = uuid;
    this.name = name;
    this.targetRecordTypeUuid = targetRecordTypeUuid;
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public String getTargetRecordTypeUuid() {
    return targetRecordTypeUuid;
  }
}
