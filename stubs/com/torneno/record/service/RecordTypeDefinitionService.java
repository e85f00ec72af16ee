/*
 * Stand-in for the host class RecordTypeDefinitionService: the in-memory store of record types,
 * filled by the host with add. It also serves the record type lookup and the relationship service.
 */
package com.torneno.record.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.service.RecordRelationshipCfgService;
import com.torneno.security.auth.SpringSecurityContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RecordTypeDefinitionService implements ReplicatedRecordTypeLookup, RecordRelationshipCfgService {
  private final Map<String, RecordTypeDefinition> definitions = new LinkedHashMap<>();
  private final SpringSecurityContext springSecurityContext;

  public RecordTypeDefinitionService(SpringSecurityContext springSecurityContext) {
    this.springSecurityContext = springSecurityContext;
  }

  public void add(RecordTypeDefinition definition) {
    definitions.put(definition.getUuid(), definition);
  }

  public List<RecordTypeDefinition> getAll() {
    return List.copyOf(definitions.values());
  }

  /** The stored definitions in the order of the uuids asked for; unknown uuids are skipped. */
  public List<RecordTypeDefinition> getByUuids(List<String> uuids) {
    return uuids.stream().map(definitions::get).filter(Objects::nonNull).toList();
  }

  @Override
  public SupportsReadOnlyReplicatedRecordType getByUuid_readOnly(String uuid)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    return viewable(uuid == null ? null : definitions.get(uuid), uuid);
  }

  @Override
  public SupportsReadOnlyReplicatedRecordType getById_readOnly(Long id)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    return viewable(definitions.values().stream().filter(d -> d.getId().equals(id)).findFirst().orElse(null), id);
  }

  @Override
  public List<ReadOnlyRecordRelationship> getAllRelationshipsWithTargetRecordType(String targetRecordTypeUuid) {
    return definitions.values().stream()
        .flatMap(definition -> definition.getRelationships().stream())
        .filter(relationship -> Objects.equals(targetRecordTypeUuid, relationship.getTargetRecordTypeUuid()))
        .toList();
  }

  private RecordTypeDefinition viewable(RecordTypeDefinition definition, Object key)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    if (definition == null) {
      throw new ObjectNotFoundException("No record type " + key);
    }
    if (!definition.canView(springSecurityContext.getCurrentUserUuid())) {
      throw new InsufficientPrivilegesException("The current user may not view record type " + key);
    }
    return definition;
  }
}
