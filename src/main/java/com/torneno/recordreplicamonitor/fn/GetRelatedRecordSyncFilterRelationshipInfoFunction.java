/*
 * Builds a list of dictionaries describing each related record sync filter used by a source filter
 * expression, resolved against a designer record type. The first argument is the filter in display
 * form, and the second is a record wrapped into a DesignerDtoRecordType. The evaluator extracts
 * the filter configs and checks their use. A rejected expression yields one entry flagged
 * syncFilterInvalid, and an expression that does not use them yields a single success-false entry.
 * Otherwise each config's target record type is looked up: a found type supplies names, uuids and
 * a replacement prefix, while lookup failures produce localized placeholder text with wasDeleted
 * or insufficientPrivileges flags.
 */
package com.torneno.recordreplicamonitor.fn;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Expression;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.rdbms.ImmutableDictionaryBuilder;
import com.torneno.record.datasync.error.SourceFilterInvalidException;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.sources.ProvidesRecordSourceFilterEvalContext;
import com.torneno.record.sources.systemconnector.SyncFilterExpressionEvaluator;
import com.torneno.type.cdt.value.DesignerDtoRecordRelationshipCfg;
import com.torneno.type.cdt.value.DesignerDtoRecordType;
import com.torneno.type.cdt.value.RelatedRecordSyncFilter;

import java.util.List;
import java.util.Optional;

/**
 * Function takes in a SourceCfg.filterExpr expression and a RecordType to return the related record sync filter config
 */
public class GetRelatedRecordSyncFilterRelationshipInfoFunction extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "getRelatedRecordSyncFilterRelationshipInfo");

  /**
   * The resource bundle holding the three keys below, read in the context's locale when a related
   * record type cannot be shown.
   */
  public static final String BUNDLE_NAME = "text.java.com.torneno.core.designer.rtd";
  public static final String RELATIONSHIP_NAME_UNAVAILABLE =
    "syncFilters.relatedRecordSyncFilters.relationshipName.unavailable";
  public static final String RELATED_RECORD_NAME_UNAVAILABLE =
    "syncFilters.relatedRecordSyncFilters.relatedRecordName.unavailable";
  public static final String RELATED_RECORD_PLURAL_NAME_UNAVAILABLE =
    "syncFilters.relatedRecordSyncFilters.relatedRecordPluralName.unavailable";

  private final SyncFilterExpressionEvaluator syncFilterExpressionEvaluator;
  private final ReplicatedRecordTypeLookup replicatedRecordTypeLookup;
  private final ProvidesRecordSourceFilterEvalContext providesSourceFilterEvalContext;

  public GetRelatedRecordSyncFilterRelationshipInfoFunction(SyncFilterExpressionEvaluator syncFilterExpressionEvaluator,
                                                            ReplicatedRecordTypeLookup replicatedRecordTypeLookup,
                                                            ProvidesRecordSourceFilterEvalContext providesSourceFilterEvalContext) {
    this.syncFilterExpressionEvaluator = syncFilterExpressionEvaluator;
    this.replicatedRecordTypeLookup = replicatedRecordTypeLookup;
    this.providesSourceFilterEvalContext = providesSourceFilterEvalContext;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
    // Both arguments are required: the filter expression first, then the designer record.
    check(value,2,2);
    // A null filter returns a one-element list with success false, not a null value.
    if (value[0].isNull()) {
      return Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[]{ImmutableDictionaryBuilder.builder()
        .put("success", Value.FALSE)
        .build()});
    }

    Expression sourceFilterExpr = Expression.fromDisplayForm(value[0].toString());
    // The second argument must hold a Record, otherwise the cast throws ClassCastException. It is
    // rewrapped as a typed value so DesignerDtoRecordType can read its name, uuid, plural name and
    // relationship configs.
    com.torneno.core.data.Record designerDtoRecord = (com.torneno.core.data.Record) value[1].getValue();
    Type type = designerDtoRecord.getType();
    Value<?> designerDtoRecordTypeValue = type.valueOf(designerDtoRecord);
    DesignerDtoRecordType recordTypeDto = new DesignerDtoRecordType(designerDtoRecordTypeValue);

    // this will fail if the expr is invalid
    Optional<List<RelatedRecordSyncFilter>> relatedRecordSyncFilterConfigs;
    // Both evaluator calls sit in one try, so a SourceFilterInvalidException from either one ends
    // in the invalid-expression entry.
    try {
      // This function will validate the syntax of the filter expression in the context of the system connector
      relatedRecordSyncFilterConfigs = syncFilterExpressionEvaluator.getRelatedRecordSyncFilterConfigs(sourceFilterExpr);
      // we only want to return information that contains relatedRecordFilter in the query expression
      if (!syncFilterExpressionEvaluator.usesRelatedRecordSyncFilter(sourceFilterExpr, providesSourceFilterEvalContext.getScriptContext())) {
        return Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[]{ImmutableDictionaryBuilder.builder()
          .put("success", Value.FALSE)
          .build()});
      }
    } catch (SourceFilterInvalidException e) {
      // The invalid-expression entry describes the record type passed in, not a related one, since
      // no related filter could be read.
      return Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[]{
        buildInvalidExpressionRelatedRecordSyncFilterRelationshipInfo(recordTypeDto)
      });
    }

    // An absent Optional yields a typed null list. A present but empty list is not caught here and
    // produces an empty array below.
    if (relatedRecordSyncFilterConfigs.isEmpty()) {
      return Type.LIST_OF_MAP.nullValue();
    }

    // Each config maps to exactly one dictionary, kept in the order the evaluator returned them.
    ImmutableDictionary[] immutableDictionaries =
      relatedRecordSyncFilterConfigs.get().stream().map(rrsf -> {
          DesignerDtoRecordRelationshipCfg relationship = rrsf.getRelationship();
          String relationshipUuid = relationship.getUuid();
          try {
            // If the relationship has no target uuid, the record type argument's relationship with
            // the same uuid replaces it when one exists, because an unsaved relationship may carry
            // its target only there. If none matches, the original relationship is kept.
            if (Strings.isNullOrEmpty(relationship.getTargetRecordTypeUuid())) {
              // try to get the recordtype uuid from unpersisted record type
              Optional<DesignerDtoRecordRelationshipCfg> unpersistedRelationship = recordTypeDto.getRecordRelationshipCfg()
                .stream()
                .filter(x -> x.getUuid().equals(relationshipUuid))
                .findFirst();

              if(unpersistedRelationship.isPresent()) {
                relationship = unpersistedRelationship.get();
              }
            }
            // The read-only lookup may throw InsufficientPrivilegesException or
            // ObjectNotFoundException, and each is turned into a different flag pair below.
            SupportsReadOnlyReplicatedRecordType relatedRecordTypeDef = replicatedRecordTypeLookup.getByUuid_readOnly(relationship.getTargetRecordTypeUuid());
            return buildValidRelatedRecordSyncFilterRelationshipInfo(rrsf, relatedRecordTypeDef, relationship);
          } catch (InsufficientPrivilegesException e) {
            // Without privileges, the related type's names stay as placeholders. The relationship
            // name is taken from the filter's own record type when its relationships include this
            // uuid.
            String relationshipName = getInternationalizedValue(context, RELATIONSHIP_NAME_UNAVAILABLE);
            Optional<DesignerDtoRecordRelationshipCfg> relationshipCfg = rrsf.getRecordType().getRecordRelationshipCfg().stream()
              .filter(r -> relationshipUuid.equals(r.getUuid())).findFirst();

            if(relationshipCfg.isPresent()) {
              relationshipName = relationshipCfg.get().getName();
            }
            return buildInvalidRelatedRecordSyncFilterRelationshipInfo(rrsf, relationshipName, Value.FALSE, Value.TRUE, context);
          } catch (ObjectNotFoundException e) {
            // A missing target is reported as deleted. The relationship name stays a placeholder
            // because no relationship config is searched in this case.
            String relationshipName = getInternationalizedValue(context, RELATIONSHIP_NAME_UNAVAILABLE);
            return buildInvalidRelatedRecordSyncFilterRelationshipInfo(rrsf, relationshipName, Value.TRUE, Value.FALSE, context);
          }
        }
      ).toArray(ImmutableDictionary[]::new);

    return Type.LIST_OF_MAP.valueOf(immutableDictionaries);
  }

  /**
   * This entry has no success, notFound or wasDeleted key; syncFilterInvalid alone marks it.
   */
  private static ImmutableDictionary buildInvalidExpressionRelatedRecordSyncFilterRelationshipInfo(DesignerDtoRecordType recordTypeDto) {
    return ImmutableDictionaryBuilder.builder()
      .put("syncFilterInvalid", Value.TRUE)
      .put("name", Type.STRING.valueOf(recordTypeDto.getName()))
      .put("relatedRecordUuid", Type.STRING.valueOf(recordTypeDto.getUuid()))
      .put("pluralName", Type.STRING.valueOf(recordTypeDto.getPluralName()))
      .build();
  }

  private static ImmutableDictionary buildValidRelatedRecordSyncFilterRelationshipInfo(RelatedRecordSyncFilter rrsf,
                                                                                       SupportsReadOnlyReplicatedRecordType relatedRecordTypeDef,
                                                                                       DesignerDtoRecordRelationshipCfg relationship) {
    // replacementString is the relationship uuid followed by a slash, so a uuid abc gives abc/.
    // notFound is always false here, because a found related type is required to reach this
    // builder.
    return ImmutableDictionaryBuilder.builder()
       .put("name", Type.STRING.valueOf(relatedRecordTypeDef.getName()))
       .put("relatedRecordUuid", Type.STRING.valueOf(relatedRecordTypeDef.getUuid()))
       .put("pluralName", Type.STRING.valueOf(relatedRecordTypeDef.getPluralName()))
       .put("primaryFieldUuid", Type.STRING.valueOf(relatedRecordTypeDef.getRecordIdSourceField().getUuid()))
       .put("replacementString", Type.STRING.valueOf(relationship.getUuid() + "/"))
       .put("logicalExpression", rrsf.getLogicalExpression()
         .toValue())
       .put("notFound", Value.FALSE)
       .build();
  }

  private static ImmutableDictionary buildInvalidRelatedRecordSyncFilterRelationshipInfo(RelatedRecordSyncFilter rrsf,
                                                                                         String relationshipName,
                                                                                         Value<Integer> wasDeleted,
                                                                                         Value<Integer> insufficientPrivileges,
                                                                                         AppianScriptContext context) {
    // wasDeleted and insufficientPrivileges come in as a pair: deletion gives TRUE and FALSE,
    // missing privileges give FALSE and TRUE. Both the record name and the plural name are
    // localized placeholder text.
    return ImmutableDictionaryBuilder.builder()
        .put("wasDeleted", wasDeleted)
        .put("insufficientPrivileges", insufficientPrivileges)
        .put("name", Type.STRING.valueOf(getInternationalizedValue(context, RELATED_RECORD_NAME_UNAVAILABLE)))
        .put("relationshipName", Type.STRING.valueOf(relationshipName))
        .put("pluralName", Type.STRING.valueOf(getInternationalizedValue(context, RELATED_RECORD_PLURAL_NAME_UNAVAILABLE)))
        .put("relationshipUuid", Type.STRING.valueOf(rrsf.getRelationship().getUuid()))
        .build();
  }

  // Looks up the text for the given key in the record type designer bundle
  private static String getInternationalizedValue(AppianScriptContext context, String key) {
    return ResourceFromBundleAppianInternal.getInternationalizedValue(BUNDLE_NAME, key, context.getLocale());
  }

}
