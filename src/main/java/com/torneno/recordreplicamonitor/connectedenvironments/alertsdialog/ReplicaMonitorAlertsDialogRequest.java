/*
 * Carries the alerts-dialog parameters as three raw Values under the keys pagingInfo, loadEventId
 * and locale. readRequestPayload fills them from the deserialized map, and getValueMap writes them
 * back under the same keys. The package-private getters convert each Value to PagingInfo, Long or
 * Locale only when asked.
 */
package com.torneno.recordreplicamonitor.connectedenvironments.alertsdialog;

import com.torneno.connectedenvironments.ConnectedEnvironmentsPayload;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.type.json.JsonContext;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ReplicaMonitorAlertsDialogRequest extends ConnectedEnvironmentsPayload {
    private static final String PAGING_INFO_KEY = "pagingInfo";
    private static final String LOAD_EVENT_ID_KEY = "loadEventId";
    private static final String LOCALE_KEY = "locale";

    /**
     * The fields hold the Values exactly as read. Any of them can be null if its key was absent.
     */
    private final Value pagingInfo;
    private final Value loadEventId;
    private final Value languageTag;

    public ReplicaMonitorAlertsDialogRequest(Value pagingInfo,
                                             Value loadEventId,
                                             Value languageTag) {

        this.pagingInfo = pagingInfo;
        this.loadEventId = loadEventId;
        this.languageTag = languageTag;
    }

    static ReplicaMonitorAlertsDialogRequest readRequestPayload(
        InputStream inputStream, JsonContext jsonContext) throws IOException {

        // If the stream deserializes to null, the caller gets a null request, and the handler then
        // logs that and returns null.
        Map<String, Value> valueMap = deserializeFrom(inputStream, jsonContext);
        if (valueMap == null) {
            return null;
        }

        // Missing keys are not checked here. They leave null fields that fail later in the getters
        // or in getValueMap.
        Value pagingInfo = valueMap.get(PAGING_INFO_KEY);
        Value loadEventId = valueMap.get(LOAD_EVENT_ID_KEY);
        Value languageTag = valueMap.get(LOCALE_KEY);

        return new ReplicaMonitorAlertsDialogRequest(pagingInfo, loadEventId, languageTag);
    }

    PagingInfo getPagingInfo(PagingInfoConverter pagingInfoConverter) {
        // Conversion happens on every call with the converter the caller supplies.
        return pagingInfoConverter.convertValueToPagingInfo(pagingInfo);
    }

    Long getLoadEventId() {
        // Throws a NullPointerException when loadEventId was absent.
        return loadEventId.longValue();
    }

    Locale getLocale() {
        // The cast requires the Value to hold a String. For example, "fr-CA" yields French
        // (Canada).
        String locale = (String)languageTag.getValue();
        return Locale.forLanguageTag(locale);
    }

    public Map<String, Value> getValueMap() {
        // Guava's ImmutableMap.of throws on null values, so serializing a request with any missing
        // field fails.
        return ImmutableMap.of(
            PAGING_INFO_KEY, pagingInfo,
            LOAD_EVENT_ID_KEY, loadEventId,
            LOCALE_KEY, languageTag
        );
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash both compare the same three Values, which keeps them consistent.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReplicaMonitorAlertsDialogRequest that = (ReplicaMonitorAlertsDialogRequest) o;
        return Objects.equals(pagingInfo, that.pagingInfo) && Objects.equals(loadEventId,
                                                                             that.loadEventId) && Objects.equals(
            languageTag, that.languageTag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pagingInfo, loadEventId, languageTag);
    }
}
