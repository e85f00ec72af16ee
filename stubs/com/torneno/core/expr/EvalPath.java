/* Stand-in for the host class EvalPath: where an evaluation stands; it carries nothing here. */
package com.torneno.core.expr;

public class EvalPath {
}
