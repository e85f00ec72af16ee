/* Stand-in for the host class ResourceFromBundleAppianInternal: reads a text from a resource bundle. */
package com.torneno.core.expr.fn.text;

import java.util.Locale;
import java.util.ResourceBundle;

public final class ResourceFromBundleAppianInternal {
  private ResourceFromBundleAppianInternal() {
  }

  public static String getInternationalizedValue(String bundleName, String key, Locale locale) {
    return ResourceBundle.getBundle(bundleName, locale).getString(key);
  }
}
