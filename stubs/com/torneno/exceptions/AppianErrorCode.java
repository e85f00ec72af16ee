/* Stand-in for the host type AppianErrorCode: an error code, found by its name. */
package com.torneno.exceptions;

import com.torneno.suiteapi.common.exceptions.ErrorCode;

import java.util.Arrays;

public interface AppianErrorCode {
  /** The error code of that name, or null. */
  static AppianErrorCode toErrorCode(String errorCode) {
    return Arrays.stream(ErrorCode.values()).filter(code -> code.name().equals(errorCode)).findFirst().orElse(null);
  }
}
