/* Stand-in for the host class SyncConfig: sync settings, read from system properties on every call. */
package com.torneno.record.sources.schema;

public class SyncConfig {
  /** Setting that limits the rows a replica may hold. */
  public static final String MAX_NUMBER_OF_RECORDS = "replica.maxNumberOfRecords";

  public int getMaxNumberOfRecords() {
    return Integer.getInteger(MAX_NUMBER_OF_RECORDS, 1000000);
  }
}
