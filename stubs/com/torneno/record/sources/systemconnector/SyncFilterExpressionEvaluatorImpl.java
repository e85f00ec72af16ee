/*
 * Stand-in for the host class SyncFilterExpressionEvaluatorImpl. The stand-in filter syntax is free
 * text in which each call relatedRecordSyncFilter(relationship: "<relationship uuid>",
 * filter: "<condition>") is a related record sync filter. Unbalanced parentheses or an unclosed
 * quote make the text invalid; a call naming no relationship is invalid for the related reason.
 */
package com.torneno.record.sources.systemconnector;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Expression;
import com.torneno.record.datasync.error.SourceFilterInvalidException;
import com.torneno.record.datasync.error.SourceFilterInvalidException.Reason;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.type.cdt.value.DesignerDtoRecordRelationshipCfg;
import com.torneno.type.cdt.value.DesignerDtoRecordType;
import com.torneno.type.cdt.value.RelatedRecordSyncFilter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncFilterExpressionEvaluatorImpl implements SyncFilterExpressionEvaluator {
  public static final Set<Reason> RELATED_RECORD_SYNC_FILTER_INVALID_EXCEPTIONS =
      Set.of(Reason.RELATED_RECORD_SYNC_FILTER_WITHOUT_RELATIONSHIP);

  private static final String CALL = "relatedRecordSyncFilter(";
  private static final Pattern ARGUMENT = Pattern.compile("(\\w+)\\s*:\\s*\"([^\"]*)\"");

  private final RecordTypeDefinitionService recordTypeDefinitionService;

  public SyncFilterExpressionEvaluatorImpl(RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  @Override
  public boolean usesRelatedRecordSyncFilter(Expression expression, AppianScriptContext scriptContext) {
    return !calls(expression.toString()).isEmpty();
  }

  @Override
  public Optional<List<RelatedRecordSyncFilter>> getRelatedRecordSyncFilterConfigs(Expression expression) {
    String text = expression.toString();
    if (text == null || text.isBlank()) {
      return Optional.empty();
    }
    return Optional.of(calls(text).stream().map(this::toFilter).toList());
  }

  /** Validates the text and gives the named arguments of each related record sync filter call. */
  private static List<Map<String, String>> calls(String text) {
    List<String> callArguments = new ArrayList<>();
    Deque<Integer> openParentheses = new ArrayDeque<>();
    boolean quoted = false;
    for (int i = 0; text != null && i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '"') {
        quoted = !quoted;
      } else if (!quoted && c == '(') {
        openParentheses.push(i);
      } else if (!quoted && c == ')') {
        if (openParentheses.isEmpty()) {
          throw new SourceFilterInvalidException(Reason.INVALID_EXPRESSION, "Unbalanced parentheses in " + text);
        }
        int open = openParentheses.pop();
        if (text.startsWith(CALL, open + 1 - CALL.length())) {
          callArguments.add(text.substring(open + 1, i));
        }
      }
    }
    if (quoted || !openParentheses.isEmpty()) {
      throw new SourceFilterInvalidException(Reason.INVALID_EXPRESSION, "Unclosed quote or parenthesis in " + text);
    }
    return callArguments.stream().map(SyncFilterExpressionEvaluatorImpl::namedArguments).toList();
  }

  private static Map<String, String> namedArguments(String callArguments) {
    Map<String, String> named = new HashMap<>();
    Matcher matcher = ARGUMENT.matcher(callArguments);
    while (matcher.find()) {
      named.putIfAbsent(matcher.group(1), matcher.group(2));
    }
    if (!named.containsKey("relationship")) {
      throw new SourceFilterInvalidException(Reason.RELATED_RECORD_SYNC_FILTER_WITHOUT_RELATIONSHIP,
          CALL + callArguments + ") names no relationship");
    }
    return named;
  }

  /**
   * The relationship as stored, with the record type holding it; only its uuid, with an empty record
   * type, when none holds it.
   */
  private RelatedRecordSyncFilter toFilter(Map<String, String> arguments) {
    String relationshipUuid = arguments.get("relationship");
    Expression condition = Expression.fromDisplayForm(arguments.get("filter"));
    for (RecordTypeDefinition holder : recordTypeDefinitionService.getAll()) {
      for (ReadOnlyRecordRelationship relationship : holder.getRelationships()) {
        if (relationship.getUuid().equals(relationshipUuid)) {
          return new RelatedRecordSyncFilter(toCfg(relationship), new DesignerDtoRecordType(holder.getUuid(), holder.getName(),
              holder.getPluralName(), holder.getRelationships().stream().map(SyncFilterExpressionEvaluatorImpl::toCfg).toList()),
              condition);
        }
      }
    }
    return new RelatedRecordSyncFilter(new DesignerDtoRecordRelationshipCfg(relationshipUuid, null, null),
        new DesignerDtoRecordType(null, null, null, List.of()), condition);
  }

  private static DesignerDtoRecordRelationshipCfg toCfg(ReadOnlyRecordRelationship relationship) {
    return new DesignerDtoRecordRelationshipCfg(relationship.getUuid(), relationship.getName(),
        relationship.getTargetRecordTypeUuid());
  }
}
