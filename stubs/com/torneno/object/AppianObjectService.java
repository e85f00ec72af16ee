/*
 * Stand-in for the host class AppianObjectService: finds the record types the current user may
 * view whose properties match the criteria and every select.
 */
package com.torneno.object;

import com.torneno.common.query.Criteria;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.object.selector.Select;
import com.torneno.object.selector.SelectContents;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.type.refs.RecordsReplicaDataType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.torneno.expr.server.fn.object.ObjectPropertyName.CAN_EDIT;
import static com.torneno.expr.server.fn.object.ObjectPropertyName.EDIT_LINK;
import static com.torneno.expr.server.fn.object.ObjectPropertyName.ID;
import static com.torneno.expr.server.fn.object.ObjectPropertyName.NAME;
import static com.torneno.expr.server.fn.object.ObjectPropertyName.OBJECT_TYPE_FILTER;
import static com.torneno.expr.server.fn.object.ObjectPropertyName.RECORD_SOURCE_TYPE;
import static com.torneno.expr.server.fn.object.ObjectPropertyName.UUID;

public class AppianObjectService {
  /** The source type of a record type that is not replicated. */
  private static final String SOURCE_RECORD_TYPE = "{" + Type.NAMESPACE + "}RecordsSource";

  private final RecordTypeDefinitionService recordTypeDefinitionService;
  private final SpringSecurityContext springSecurityContext;

  public AppianObjectService(RecordTypeDefinitionService recordTypeDefinitionService,
      SpringSecurityContext springSecurityContext) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
    this.springSecurityContext = springSecurityContext;
  }

  public AppianObjectSelection select(Criteria criteria, Select[] selects) {
    String user = springSecurityContext.getCurrentUserUuid();
    return new AppianObjectSelection(recordTypeDefinitionService.getAll().stream()
        .filter(definition -> definition.canView(user))
        .map(definition -> properties(definition, user))
        .filter(criteria)
        .filter(properties -> Arrays.stream(selects).allMatch(select -> select.test(properties)))
        .toList());
  }

  private static Map<String, Value> properties(RecordTypeDefinition definition, String user) {
    Map<String, Value> properties = new HashMap<>();
    properties.put(OBJECT_TYPE_FILTER.getParameterName(), Type.STRING.valueOf("record"));
    properties.put(RECORD_SOURCE_TYPE.getParameterName(),
        Type.STRING.valueOf(definition.isReplicated() ? RecordsReplicaDataType.QNAME.toString() : SOURCE_RECORD_TYPE));
    properties.put(ID.getParameterName(), Type.INTEGER.valueOf(definition.getId().intValue()));
    properties.put(UUID.getParameterName(), Type.STRING.valueOf(definition.getUuid()));
    properties.put(NAME.getParameterName(), Type.STRING.valueOf(definition.getName()));
    properties.put(EDIT_LINK.getParameterName(), Type.STRING.valueOf("/designer/record-types/" + definition.getUuid()));
    properties.put(CAN_EDIT.getParameterName(), definition.canEdit(user) ? Value.TRUE : Value.FALSE);
    properties.put(SelectContents.APPLICATION_IDS, Type.LIST.valueOf(definition.getApplicationIds().toArray()));
    return properties;
  }
}
