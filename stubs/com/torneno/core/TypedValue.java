/* Stand-in for the host class TypedValue: a type plus its storage, as services hand values over. */
package com.torneno.core;

import com.torneno.core.expr.portable.Type;

public record TypedValue(Type type, Object storage) {
}
