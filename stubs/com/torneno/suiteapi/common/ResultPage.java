/* Stand-in for the host class ResultPage: one page of query results and how many matched in all. */
package com.torneno.suiteapi.common;

public class ResultPage {
  private final Object results;
  private final long availableItems;

  public ResultPage(Object results, long availableItems) {
    this.results = results;
    this.availableItems = availableItems;
  }

  public Object getResults() {
    return results;
  }

  public long getAvailableItems() {
    return availableItems;
  }
}
