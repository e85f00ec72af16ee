package com.torneno.recordreplicamonitor;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentRecord;
import com.torneno.record.replicaloaderror.ReplicaLoadError;
import com.torneno.record.replicaloaderror.service.ReplicaLoadErrorService;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.process.ProcessDetails;
import com.torneno.suiteapi.process.ProcessExecutionService;
import com.torneno.type.cdt.value.ReplicaMonitorErrorDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Wraps requests to {@link ReplicaLoadErrorService} and performs specialization required for
 * replica monitor errors.
 */
public class ReplicaMonitorErrorService {

  /**
   * Process name shown when a process id is present but its details cannot be read.
   */
  public static final String UNAVAILABLE_PROCESS = "<UNAVAILABLE>";

  private final ReplicaLoadErrorService replicaLoadErrorService;
  private final SortInfoConverter sortInfoConverter;
  private final LegacyServiceProvider legacyServiceProvider;
  private final ReplicaMonitorErrorCodeService replicaMonitorErrorCodeService;

  public ReplicaMonitorErrorService(ReplicaLoadErrorService replicaLoadErrorService,
      SortInfoConverter sortInfoConverter,
      LegacyServiceProvider legacyServiceProvider,
      ReplicaMonitorErrorCodeService replicaMonitorErrorCodeService) {
    this.replicaLoadErrorService = replicaLoadErrorService;
    this.sortInfoConverter = sortInfoConverter;
    this.legacyServiceProvider = legacyServiceProvider;
    this.replicaMonitorErrorCodeService = replicaMonitorErrorCodeService;
  }

  /**
   * Queries {@link ReplicaLoadErrorService} for one page of errors for the given loadEventId and
   * returns the results as a datasubset of {@link ReplicaMonitorErrorDto}.
   *
   * Any exception thrown from {@link ReplicaLoadErrorService} or from this method should be caught
   * and handled by the calling class.
   *
   * @param loadEventId populates {@link ReplicaMonitorErrorDto#getLoadEventId()}
   * @param pagingInfo converted to zero-based paging before querying
   * @param locale     preference required for formatting errors
   */
  public Value query(Long loadEventId, PagingInfo pagingInfo, Locale locale) {
    return query(loadEventId, pagingInfo, locale, true);
  }

  /**
   * Queries {@link ReplicaLoadErrorService} for one page of errors for the given loadEventId and
   * returns the results as a datasubset of {@link ReplicaMonitorErrorDto}. Causes, process details
   * and changed ids are left out of the output.
   *
   * Any exception thrown from {@link ReplicaLoadErrorService} or from this method should be caught
   * and handled by the calling class.
   *
   * @param loadEventId populates {@link ReplicaMonitorErrorDto#getLoadEventId()}
   * @param pagingInfo converted to zero-based paging before querying
   * @param locale     preference required for formatting errors
   */
  public Value queryForConnectedEnvironment(Long loadEventId, PagingInfo pagingInfo, Locale locale) {
    return query(loadEventId, pagingInfo, locale, false);
  }

  private Value query(Long loadEventId, PagingInfo pagingInfo, Locale locale, boolean includeSensitiveData) {
    // The service is queried with zero-based paging, but the datasubset echoes the caller's
    // original startIndex so the client sees its own paging back.
    final PagingInfo zeroBasedPagingInfo = pagingInfo.toZeroBased();
    final DataSubset<ReplicaLoadError, Long> replicaLoadErrorSubset = replicaLoadErrorService
        .getErrorsForLoadEventId(loadEventId, zeroBasedPagingInfo);
    // Both lists hold exactly one entry per returned error, so data and identifiers stay aligned
    // by index.
    final int initialCapacity = replicaLoadErrorSubset.getData().size();

    final List<Variant> objects = new ArrayList<>(initialCapacity);
    final List<Variant> identifiers = new ArrayList<>(initialCapacity);

    for (ReplicaLoadError replicaLoadError : replicaLoadErrorSubset.getData()) {
      Long processId = replicaLoadError.getProcessId();
      String[] changedIds = replicaLoadError.getChangedIds();

      ReplicaMonitorErrorDto replicaMonitorErrorDto = new ReplicaMonitorErrorDto();
      replicaMonitorErrorDto.setId(replicaLoadError.getId());
      replicaMonitorErrorDto.setLoadEventId(replicaLoadError.getReplicaLoadEventId());
      ErrorCode errorCode = replicaMonitorErrorCodeService.getErrorCode(replicaLoadError);
      Object[] errorMsgParams = replicaLoadError.getErrorMsgParams();
      replicaMonitorErrorDto.setErrorMsg(replicaMonitorErrorCodeService.formatErrorMsg(
          locale, errorCode, errorMsgParams));
      replicaMonitorErrorDto.setTimeMs(replicaLoadError.getTimeMs());

      // With includeSensitiveData false, causes, process name, process id and changed ids are
      // never set, which leaves them at the DTO defaults.
      if (includeSensitiveData) {
        // getCauses must not return null, since Arrays.asList would throw on it.
        replicaMonitorErrorDto.setCauses(Arrays.asList(replicaLoadError.getCauses()));
        replicaMonitorErrorDto.setProcessName(getProcessName(processId));
        replicaMonitorErrorDto.setProcessId(processId);
        // A null changedIds array becomes an empty list, so the DTO never holds null here when
        // sensitive data is included.
        replicaMonitorErrorDto.setChangedIds(Arrays.asList(Optional.ofNullable(changedIds).orElse(new String[0])));
      }

      replicaMonitorErrorDto.setIsCanceled(isCancelled(errorCode));
      // For a canceled sync, the first message parameter is read as the uuid of whoever started
      // the cancel. It is cast to String, so any other type throws ClassCastException.
      if (replicaMonitorErrorDto.isIsCanceled() && null != errorMsgParams && errorMsgParams.length > 0) {
        replicaMonitorErrorDto.setCancelInitiatorUuid((String) replicaLoadError.getErrorMsgParams()[0]);
      }

      objects.add(new Variant(replicaMonitorErrorDto.toValue()));
      // The Long id is narrowed to int for the identifier. Ids above Integer.MAX_VALUE wrap, for
      // example 2147483648 becomes -2147483648.
      identifiers.add(new Variant(Type.INTEGER.valueOf(
          replicaLoadError.getId().intValue())));
    }

    final Record dataSubsetRecord = FluentRecord
        .create(Type.getType(DataSubset.QNAME))
        .put("startIndex", pagingInfo.getStartIndex())
        .put("batchSize", pagingInfo.getBatchSize())
        .put("sort", sortInfoConverter.convertSortInfoToRecord(pagingInfo.getSort()))
        .put("totalCount", replicaLoadErrorSubset.getTotalCount())
        .put("data", objects.toArray())
        .put("identifiers", identifiers.toArray())
        .toRecord();

    return Type.getType(DataSubset.QNAME).valueOf(dataSubsetRecord);
  }

  private boolean isCancelled(ErrorCode errorCode) {
    return ErrorCode.RECORD_DATA_SYNC_ACTIVE_SYNC_CANCELED_EXCEPTION.equals(errorCode);
  }

  /**
   * Returns null when there is no process id. Any failure reading the details, including a missing
   * process, gives UNAVAILABLE_PROCESS instead of throwing.
   */
  private String getProcessName(Long processId) {
    if (processId != null) {
      ProcessExecutionService processExecutionService = legacyServiceProvider.getProcessExecutionService();
      try {
        ProcessDetails processDetails = processExecutionService.getProcessDetails(processId);
        return processDetails.getName();
      } catch (Exception e) {
        return UNAVAILABLE_PROCESS;
      }
    }

    return null;
  }
}
