/* Stand-in for the host type Criteria: a condition on an object's properties. */
package com.torneno.common.query;

import com.torneno.core.expr.portable.Value;

import java.util.Map;
import java.util.function.Predicate;

public interface Criteria extends Predicate<Map<String, Value>> {
}
