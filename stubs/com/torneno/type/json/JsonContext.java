/* Stand-in for the host class JsonContext: the settings payloads are written and read with. */
package com.torneno.type.json;

import com.torneno.suiteapi.type.TypeService;

public class JsonContext {
  private final TypeService typeService;
  private boolean recordTypeInformation;

  public JsonContext(TypeService typeService) {
    this.typeService = typeService;
  }

  public JsonContext alwaysAddRecordTypeInformation() {
    recordTypeInformation = true;
    return this;
  }
}
