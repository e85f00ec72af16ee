/* Stand-in for the host class TypeService: the host's type registry, which the JSON settings refer to. */
package com.torneno.suiteapi.type;

public class TypeService {
}
