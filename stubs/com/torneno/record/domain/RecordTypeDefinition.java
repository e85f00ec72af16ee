/*
 * Stand-in for the host class RecordTypeDefinition: a record type as the host stores it. Its first
 * source field is its record id field; no viewers means everyone may view it, and the
 * administrator may view and edit every record type.
 */
package com.torneno.record.domain;

import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordTypeDefinition implements SupportsReadOnlyReplicatedRecordType {
  private final Long id;
  private final String uuid;
  private final String name;
  private final String pluralName;
  private final boolean replicated;
  private final RecordSourceCfg sourceConfiguration;
  private final List<Long> applicationIds = new ArrayList<>();
  private final List<ReadOnlyRecordRelationship> relationships = new ArrayList<>();
  private final List<String> viewers = new ArrayList<>();
  private final List<String> editors = new ArrayList<>();

  public RecordTypeDefinition(Long id, String uuid, String name, String pluralName, boolean replicated,
      RecordSourceCfg sourceConfiguration) {
    this.id = id;
    this.uuid = uuid;
    this.name = name;
    this.pluralName = pluralName;
    this.replicated = replicated;
    this.sourceConfiguration = sourceConfiguration;
  }

  public RecordTypeDefinition inApplications(Long... ids) {
    applicationIds.addAll(List.of(ids));
    return this;
  }

  public RecordTypeDefinition withRelationship(String relationshipUuid, String relationshipName, String targetRecordTypeUuid) {
    relationships.add(new ReadOnlyRecordRelationship(relationshipUuid, relationshipName, targetRecordTypeUuid, id));
    return this;
  }

  public RecordTypeDefinition viewableBy(String... userUuids) {
    viewers.addAll(List.of(userUuids));
    return this;
  }

  public RecordTypeDefinition editableBy(String... userUuids) {
    editors.addAll(List.of(userUuids));
    return this;
  }

  public Long getId() {
    return id;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getPluralName() {
    return pluralName;
  }

  public boolean isReplicated() {
    return replicated;
  }

  @Override
  public RecordSourceCfg getSourceConfiguration() {
    return sourceConfiguration;
  }

  @Override
  public ReadOnlyRecordSourceField getRecordIdSourceField() {
    return sourceConfiguration.getSourceAndCustomFieldsReadOnly().get(0);
  }

  public List<Long> getApplicationIds() {
    return applicationIds;
  }

  public List<ReadOnlyRecordRelationship> getRelationships() {
    return relationships;
  }

  public boolean canView(String userUuid) {
    return SpringSecurityContextHelper.ADMINISTRATOR_UUID.equals(userUuid) || viewers.isEmpty() || viewers.contains(userUuid);
  }

  public boolean canEdit(String userUuid) {
    return SpringSecurityContextHelper.ADMINISTRATOR_UUID.equals(userUuid) || editors.contains(userUuid);
  }
}
