package com.torneno.recordreplicamonitor.example;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.sources.schema.SyncConfig;
import com.torneno.recordreplicamonitor.connectedenvironments.ReplicaMonitoringConnectedEnvironmentsSpringConfig;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.Locale;
import java.util.Objects;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Plays the host: sets the settings and the current user, starts the module's Spring wiring,
 * evaluates its functions by Id and prints what they return.
 */
public class ReplicaMonitorExample {
  private static final String DESIGNER = "designer-uuid";

  public static void main(String[] args) throws ScriptException {
    System.setProperty(SyncConfig.MAX_NUMBER_OF_RECORDS, "250000");
    SpringSecurityContextHelper.setCurrentUser(DESIGNER);
    try (AnnotationConfigApplicationContext context =
             new AnnotationConfigApplicationContext(ReplicaMonitoringConnectedEnvironmentsSpringConfig.class)) {
      print("sys!getMaxNumRecordsForReplica()", eval(context, "getMaxNumRecordsForReplica"));
    }
  }

  /** Evaluates the function registered under sys!name, as the host's expression engine does. */
  static Value eval(ApplicationContext context, String name, Value... args) throws ScriptException {
    Id id = new Id(Domain.SYS, name);
    return context.getBeansOfType(FunctionSupplier.class).values().stream()
        .map(supplier -> supplier.getFunctions().get(id))
        .filter(Objects::nonNull)
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException("No function " + id))
        .eval(new EvalPath(), args, new AppianScriptContext(Locale.US));
  }

  private static void print(String call, Object result) {
    System.out.println(call + "\n  = " + result);
  }
}
