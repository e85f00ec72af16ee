/*
 * Base for the replica-monitor tests. Before each test it sets the designer as current user and
 * builds a fresh Spring context from the connected-environments configuration, and it closes that
 * context after the test. The helpers pass the context to ReplicaMonitorExample to evaluate sys
 * functions and run reactions, build paging, events and sync errors, and store record types in the
 * context's service. Other helpers read results back, either from Prometheus samples or from
 * fields of DataSubset record values.
 */
package com.torneno.recordreplicamonitor;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.record.entities.RecordSourceCfg.SourceType;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.recordreplicamonitor.connectedenvironments.ReplicaMonitoringConnectedEnvironmentsSpringConfig;
import com.torneno.recordreplicamonitor.example.ReplicaMonitorExample;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.type.cdt.ReplicaLoadEventDto;

import io.prometheus.client.CollectorRegistry;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Starts the module's real Spring wiring for each test and plays the host's part around it. */
public abstract class ReplicaMonitorTestSupport {
  /**
   * User id that each test starts as; tests that switch users switch back to it.
   */
  protected static final String DESIGNER = "designer-uuid";
  /**
   * Milliseconds in one day (24 * 60 * 60 * 1000), kept as a double because event start times are
   * double epoch milliseconds.
   */
  protected static final double DAY = 86_400_000d;

  protected AnnotationConfigApplicationContext context;

  @BeforeEach
  void startHost() {
    // Set at the start of every test, so a user switched inside one test does not carry over into
    // the next.
    SpringSecurityContextHelper.setCurrentUser(DESIGNER);
    // Tests expect event and error ids to start at 1, which relies on this new context per test.
    context = new AnnotationConfigApplicationContext(ReplicaMonitoringConnectedEnvironmentsSpringConfig.class);
  }

  @AfterEach
  void stopHost() {
    // Metrics live in the static default Prometheus registry and outlive this context, so metric
    // assertions compare before and after values.
    context.close();
  }

  /** Evaluates the function registered under sys!name in the US locale, as the example does. */
  protected Value eval(String name, Value... args) throws ScriptException {
    return ReplicaMonitorExample.eval(context, name, args);
  }

  protected Value react(String key, Value... args) {
    return ReplicaMonitorExample.react(context, key, args);
  }

  protected static Value text(String text) {
    return Type.STRING.valueOf(text);
  }

  /** Stores a replicated MySQL record type with one field that is not indexable; the caller may add more. */
  protected RecordTypeDefinition addRecordType(long id, String uuid, String name, String sourceFilter) {
    // The plural name is the name plus "s", and the id field's uuid is the type's uuid plus "-id".
    return add(new RecordTypeDefinition(id, uuid, name, name + "s", true, new RecordSourceCfg(SourceType.DATABASE,
        SourceType.MYSQL, sourceFilter, new ReadOnlyRecordSourceField(uuid + "-id", false))));
  }

  protected RecordTypeDefinition add(RecordTypeDefinition definition) {
    // Returns the same definition so the caller can keep changing it.
    context.getBean(RecordTypeDefinitionService.class).add(definition);
    return definition;
  }

  protected static Value paging(int startIndex, int batchSize, String sortField, boolean ascending) {
    return ReplicaMonitorExample.paging(startIndex, batchSize, sortField, ascending);
  }

  protected static Record event(String recordTypeUuid, double startTimeMs, String status, int rows, Integer errorCount) {
    return ReplicaMonitorExample.event(recordTypeUuid, startTimeMs, status, rows, errorCount);
  }

  protected Value populate(Record... events) {
    // All events go to the reaction as a single list value, and the reaction's own result is
    // returned.
    return react("test.replica.monitoring.populateLoadEventTable", Type.LIST.valueOf(events));
  }

  /** Creates the event with these errors and returns the reaction's map. */
  protected ImmutableDictionary createWithErrors(Record event, ImmutableDictionary... errors) {
    // The event is wrapped as a ReplicaLoadEventDto value and the errors as a list of maps; the
    // cast fails if the reaction returns anything other than a map.
    return (ImmutableDictionary) react("test.replica.monitoring.createLoadEventWithErrors",
        Type.getType(ReplicaLoadEventDto.QNAME).valueOf(event), Type.LIST_OF_MAP.valueOf(errors)).getValue();
  }

  protected static ImmutableDictionary syncError(String errorCode, String[] errorMsgParams, int processId) {
    return ReplicaMonitorExample.syncError(errorCode, errorMsgParams, processId);
  }

  /** The metric sample's value, 0 before it is first recorded. */
  protected static double sample(String name) {
    Double value = CollectorRegistry.defaultRegistry.getSampleValue(name);
    // getSampleValue gives null for a metric that has not been recorded, so the first reading is 0
    // and deltas still work.
    return value == null ? 0 : value;
  }

  /** A field of a DataSubset value. */
  protected static Object field(Value dataSubset, String name) {
    // The value must hold a Record; the name must be one of its fields, such as data or
    // totalCount.
    return ((Record) dataSubset.getValue()).get(name);
  }

  /** The printed rows of a DataSubset value. */
  protected static List<String> rows(Value dataSubset) {
    // The data field is an Object[], and each row is printed with String.valueOf, so tests compare
    // text such as "{id=1, ...}".
    return Arrays.stream((Object[]) field(dataSubset, "data")).map(String::valueOf).toList();
  }
}
