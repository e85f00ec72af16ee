package com.torneno.recordreplicamonitor;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.InternalTestingReactionFunction;
import com.torneno.core.util.FluentRecord;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.record.entities.RecordSourceCfg.SourceType;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.recordreplicamonitor.connectedenvironments.ReplicaMonitoringConnectedEnvironmentsSpringConfig;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.SortInfo;
import com.torneno.type.cdt.ReplicaLoadEventDto;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Starts the module's real Spring wiring for each test and plays the host's part around it. */
public abstract class ReplicaMonitorTestSupport {
  protected static final String DESIGNER = "designer-uuid";

  protected AnnotationConfigApplicationContext context;

  @BeforeEach
  void startHost() {
    SpringSecurityContextHelper.setCurrentUser(DESIGNER);
    context = new AnnotationConfigApplicationContext(ReplicaMonitoringConnectedEnvironmentsSpringConfig.class);
  }

  @AfterEach
  void stopHost() {
    context.close();
  }

  /** Evaluates the function registered under sys!name in the US locale. */
  protected Value eval(String name, Value... args) throws ScriptException {
    Id id = new Id(Domain.SYS, name);
    return context.getBeansOfType(FunctionSupplier.class).values().stream()
        .map(supplier -> supplier.getFunctions().get(id))
        .filter(Objects::nonNull)
        .findFirst()
        .orElseThrow()
        .eval(new EvalPath(), args, new AppianScriptContext(Locale.US));
  }

  protected Value react(String key, Value... args) {
    return context.getBeansOfType(InternalTestingReactionFunction.class).values().stream()
        .filter(reaction -> reaction.getKey().equals(key))
        .findFirst()
        .orElseThrow()
        .activate(args);
  }

  protected static Value text(String text) {
    return Type.STRING.valueOf(text);
  }

  /** Stores a replicated MySQL record type with one field that is not indexable; the caller may add more. */
  protected RecordTypeDefinition addRecordType(long id, String uuid, String name, String sourceFilter) {
    return add(new RecordTypeDefinition(id, uuid, name, name + "s", true, new RecordSourceCfg(SourceType.DATABASE,
        SourceType.MYSQL, sourceFilter, new ReadOnlyRecordSourceField(uuid + "-id", false))));
  }

  protected RecordTypeDefinition add(RecordTypeDefinition definition) {
    context.getBean(RecordTypeDefinitionService.class).add(definition);
    return definition;
  }

  /** A PagingInfo value; a null sort field gives no sort. */
  protected static Value paging(int startIndex, int batchSize, String sortField, boolean ascending) {
    Record[] sort = sortField == null ? new Record[0]
        : new Record[] {new Record(Type.getType(SortInfo.QNAME), new Object[] {sortField, ascending ? 1 : 0})};
    return Type.getType(PagingInfo.QNAME).valueOf(new Record(Type.getType(PagingInfo.QNAME), new Object[] {startIndex, batchSize, sort}));
  }

  /** A ReplicaLoadEventDto record of a sync that took a minute and synced all its rows. */
  protected static Record event(String recordTypeUuid, double startTimeMs, String status, int rows, Integer errorCount) {
    return FluentRecord.create(Type.getType(ReplicaLoadEventDto.QNAME))
        .put("recordTypeUuid", recordTypeUuid)
        .put("startTimeMs", startTimeMs)
        .put("endTimeMs", startTimeMs + 60_000)
        .put("status", status)
        .put("totalSourceRows", rows)
        .put("rowsSynced", rows)
        .put("totalSyncedRows", rows)
        .put("errorCount", errorCount)
        .toRecord();
  }

  protected Value populate(Record... events) {
    return react("test.replica.monitoring.populateLoadEventTable", Type.LIST.valueOf(events));
  }

  /** Creates the event with these errors and returns the reaction's map. */
  protected ImmutableDictionary createWithErrors(Record event, ImmutableDictionary... errors) {
    return (ImmutableDictionary) react("test.replica.monitoring.createLoadEventWithErrors",
        Type.getType(ReplicaLoadEventDto.QNAME).valueOf(event), Type.LIST_OF_MAP.valueOf(errors)).getValue();
  }

  protected static ImmutableDictionary syncError(String errorCode, String[] errorMsgParams, int processId) {
    return ImmutableDictionary.of(Map.of(
        "recordTypeUuid", text("rt-orders"),
        "errorCode", text(errorCode),
        "errorMsgParams", Type.LIST_OF_STRING.valueOf(errorMsgParams),
        "causes", Type.LIST_OF_STRING.valueOf(new String[] {"Source query timed out"}),
        "timeMs", Type.INTEGER.valueOf(90_000),
        "processId", Type.INTEGER.valueOf(processId),
        "changedIds", Type.LIST_OF_STRING.valueOf(new String[] {"1001", "1002"})));
  }

  /** A field of a DataSubset value. */
  protected static Object field(Value dataSubset, String name) {
    return ((Record) dataSubset.getValue()).get(name);
  }

  /** The printed rows of a DataSubset value. */
  protected static List<String> rows(Value dataSubset) {
    return Arrays.stream((Object[]) field(dataSubset, "data")).map(String::valueOf).toList();
  }
}
