/* Stand-in for the host class TypedValueQuery: builds criteria that compare properties with typed values. */
package com.torneno.common.query;

import com.torneno.core.TypedValue;

import java.util.Arrays;
import java.util.Objects;

public class TypedValueQuery {
  public static class TypedValueBuilder {
    public static class LogicalOp {
      /** Matches when every criterion matches. */
      public static Criteria and(Criteria... criteria) {
        return properties -> Arrays.stream(criteria).allMatch(criterion -> criterion.test(properties));
      }
    }

    public static class FilterOpLiteral {
      /** Matches when the property equals the value. */
      public static Criteria eq(String field, TypedValue value) {
        return properties -> properties.containsKey(field)
            && Objects.deepEquals(properties.get(field).getValue(), value.storage());
      }

      /** Matches when the property is one of the values of a list. */
      public static Criteria in(String field, TypedValue values) {
        return properties -> properties.containsKey(field)
            && Arrays.asList((Object[]) values.storage()).contains(properties.get(field).getValue());
      }
    }
  }
}
