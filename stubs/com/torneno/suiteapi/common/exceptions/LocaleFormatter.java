/* Stand-in for the host class LocaleFormatter: formats message patterns in one locale. */
package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

public class LocaleFormatter {
  private final Locale locale;

  public LocaleFormatter(Locale locale) {
    this.locale = locale;
  }

  public String format(String pattern, Object[] params) {
    return new MessageFormat(pattern, locale).format(params == null ? new Object[0] : params);
  }
}
