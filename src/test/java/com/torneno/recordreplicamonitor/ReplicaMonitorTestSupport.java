package com.torneno.recordreplicamonitor;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.InternalTestingReactionFunction;
import com.torneno.recordreplicamonitor.connectedenvironments.ReplicaMonitoringConnectedEnvironmentsSpringConfig;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.Locale;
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
}
