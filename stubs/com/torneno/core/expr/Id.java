/* Stand-in for the host class Id: names an expression function within a domain, printed as sys!name. */
package com.torneno.core.expr;

import java.io.Serializable;
import java.util.Locale;

public record Id(Domain domain, String name) implements Serializable {
  @Override
  public String toString() {
    return domain.name().toLowerCase(Locale.ROOT) + "!" + name;
  }
}
