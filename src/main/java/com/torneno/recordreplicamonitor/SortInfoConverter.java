/*
 * Turns a list of paging SortInfo entries into an array of Records of the SortInfo type, one per
 * entry and in the same order, each holding the field name and a numeric direction.
 */
package com.torneno.recordreplicamonitor;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.util.List;

public class SortInfoConverter {
    /**
     * An empty list yields an empty array, and a null list throws NullPointerException at
     * stream(). Example: a descending sort on startTime becomes a Record with values startTime and
     * 0.
     */
    public Record[] convertSortInfoToRecord(List<SortInfo> sortInfoList) {
        return sortInfoList.stream().map(sortInfo -> {
            String field = sortInfo.getField();
            boolean ascending = sortInfo.isAscending();
            // the sort direction is stored as 1 (ascending) or 0 (descending)
            Object[] fields = new Object[]{field, ascending ? 1 : 0};
            return new Record(Type.getType(SortInfo.QNAME), fields);
        }).toArray(Record[]::new);
    }
}
