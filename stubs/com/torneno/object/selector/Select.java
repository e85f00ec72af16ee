/* Stand-in for the host type Select: narrows an object query by an object's properties. */
package com.torneno.object.selector;

import com.torneno.core.expr.portable.Value;

import java.util.Map;
import java.util.function.Predicate;

public interface Select extends Predicate<Map<String, Value>> {
}
