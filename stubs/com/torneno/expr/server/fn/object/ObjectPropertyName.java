/* Stand-in for the host enum ObjectPropertyName: the properties the object service reports. */
package com.torneno.expr.server.fn.object;

public enum ObjectPropertyName {
  OBJECT_TYPE_FILTER("objectTypeFilter"),
  RECORD_SOURCE_TYPE("recordSourceType"),
  UUID("uuid"),
  ID("id"),
  NAME("name"),
  EDIT_LINK("editLink"),
  CAN_EDIT("canEdit");

  private final String parameterName;

  ObjectPropertyName(String parameterName) {
    this.parameterName = parameterName;
  }

  public String getParameterName() {
    return parameterName;
  }
}
