/*
 * Holds a detail-view request as two raw Values, paging info and record type UUID, kept
 * unconverted until the handler asks for them. getValueMap exposes them under two fixed keys, and
 * readRequestPayload rebuilds a request by reading the same keys, so both sides must keep the keys
 * identical. The package-private accessors convert the paging value through a PagingInfoConverter
 * and cast the UUID to a String.
 */
package com.torneno.recordreplicamonitor.connectedenvironments.detailview;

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

public class ReplicaMonitorDetailViewRequest extends ConnectedEnvironmentsPayload {

    /**
     * Keys shared by getValueMap and readRequestPayload; changing one breaks the round trip.
     */
    private static final String PAGING_INFO_KEY = "pagingInfo";
    private static final String RECORD_TYPE_UUID_KEY = "recordTypeUuid";

    private final Value pagingInfo;
    private final Value recordTypeUuid;

    public ReplicaMonitorDetailViewRequest(Value pagingInfo, Value recordTypeUuid) {
        this.pagingInfo = pagingInfo;
        this.recordTypeUuid = recordTypeUuid;
    }

    static ReplicaMonitorDetailViewRequest readRequestPayload(InputStream inputStream,
                                                         JsonContext jsonContext) throws IOException {
        Map<String, Value> valueMap = deserializeFrom(inputStream, jsonContext);
        // A null map produces a null request, which the handler logs and answers with a null
        // payload.
        if (valueMap == null) {
            return null;
        }

        // A missing key leaves the field null rather than failing here.
        Value pagingInfo = valueMap.get(PAGING_INFO_KEY);
        Value recordTypeUuid = valueMap.get(RECORD_TYPE_UUID_KEY);

        return new ReplicaMonitorDetailViewRequest(pagingInfo, recordTypeUuid);
    }

    public Map<String, Value> getValueMap() {
        // Guava's ImmutableMap.of rejects null values, so both fields must be non-null when this
        // map is built.
        return ImmutableMap.of(
                PAGING_INFO_KEY, pagingInfo,
                RECORD_TYPE_UUID_KEY, recordTypeUuid);
    }

    PagingInfo getPagingInfo(PagingInfoConverter pagingInfoConverter) {
        return pagingInfoConverter.convertValueToPagingInfo(pagingInfo);
    }

    String getRecordTypeUuid() {
        // The raw value must hold a String; anything else throws ClassCastException, and a null
        // field throws NullPointerException.
        return (String) recordTypeUuid.getValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ReplicaMonitorDetailViewRequest that = (ReplicaMonitorDetailViewRequest) o;
        // Equality compares the raw Values, so two requests match only when both stored values are
        // equal.
        return Objects.equals(pagingInfo, that.pagingInfo)
                && Objects.equals(recordTypeUuid, that.recordTypeUuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pagingInfo, recordTypeUuid);
    }
}
