/*
 * Request payload for the main replica-monitor view. It holds paging info and record type UUIDs as
 * raw Values, reads them from a JSON stream by key, and writes them back under the same keys
 * through getValueMap. The handler converts them into a PagingInfo and a String array through the
 * package-private getters.
 */
package com.torneno.recordreplicamonitor.connectedenvironments.mainview;

import com.torneno.connectedenvironments.ConnectedEnvironmentsPayload;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.type.json.JsonContext;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;

public class ReplicaMonitorMainViewRequest extends ConnectedEnvironmentsPayload {

    private static final String PAGING_INFO_KEY = "pagingInfo";
    private static final String RECORD_TYPE_UUIDS_KEY = "recordTypeUuids";

    /**
     * Stored unconverted; conversion happens in the getters, inside the handler's try block, so
     * bad input there becomes an error response.
     */
    private final Value pagingInfo;
    private final Value recordTypeUuids;

    public ReplicaMonitorMainViewRequest(Value pagingInfo, Value recordTypeUuids) {
        this.pagingInfo = pagingInfo;
        this.recordTypeUuids = recordTypeUuids;
    }

    static ReplicaMonitorMainViewRequest readRequestPayload(InputStream inputStream, JsonContext jsonContext)
            throws IOException {
        // A null map yields a null request, which createResponsePayload logs and answers with
        // null.
        final Map<String, Value> valueMap = deserializeFrom(inputStream, jsonContext);
        if (valueMap == null) {
            return null;
        }
        // A missing key gives null from Map.get, so either field may be null.
        Value pagingInfo = valueMap.get(PAGING_INFO_KEY);
        Value recordTypeUuids = valueMap.get(RECORD_TYPE_UUIDS_KEY);
        return new ReplicaMonitorMainViewRequest(pagingInfo, recordTypeUuids);
    }

    @Override
    public Map<String, Value> getValueMap() {
        // Both fields must be non-null here, because ImmutableMap.of throws NullPointerException
        // on null values.
        return ImmutableMap.of(
                PAGING_INFO_KEY, pagingInfo,
                RECORD_TYPE_UUIDS_KEY, recordTypeUuids
        );
    }

    PagingInfo getPagingInfo(PagingInfoConverter pagingInfoConverter) {
        return pagingInfoConverter.convertValueToPagingInfo(pagingInfo);
    }

    String[] getRecordTypeUuids() {
        // A null Value gives an empty array. Otherwise the wrapped value is cast, so a Value
        // holding anything but a String[] throws ClassCastException.
        return Value.isNull(recordTypeUuids) ? new String[0] : (String[]) recordTypeUuids.getValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReplicaMonitorMainViewRequest that = (ReplicaMonitorMainViewRequest) o;
        // Equality compares both Values, matching the fields hashed in hashCode.
        return Objects.equals(pagingInfo, that.pagingInfo)
                && Objects.equals(recordTypeUuids, that.recordTypeUuids);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pagingInfo, recordTypeUuids);
    }
}
