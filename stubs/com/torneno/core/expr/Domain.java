/* Stand-in for the host enum Domain: the namespace of an expression function. */
package com.torneno.core.expr;

public enum Domain {
  SYS
}
