/* Stand-in for the host class SelectContents: selects the objects an application contains. */
package com.torneno.object.selector;

import com.torneno.core.expr.portable.Value;
import com.torneno.type.AppianTypeLong;

import java.util.Arrays;
import java.util.Map;

public class SelectContents implements Select {
  /** The property listing the applications that contain an object. */
  public static final String APPLICATION_IDS = "applicationIds";

  private final Long typeId;
  private final Long id;

  public SelectContents(Long typeId, Long id) {
    this.typeId = typeId;
    this.id = id;
  }

  @Override
  public boolean test(Map<String, Value> properties) {
    return AppianTypeLong.APPLICATION.equals(typeId)
        && Arrays.asList((Object[]) properties.get(APPLICATION_IDS).getValue()).contains(id);
  }
}
