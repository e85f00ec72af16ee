/*
 * Wires the replica monitoring beans into a Spring context. It builds the query executor, data
 * facade and history and error services from record, replica load event and load error services
 * supplied by the imported configurations, and wraps them in expression functions. It publishes
 * those functions through a single FunctionSupplier keyed by each function's FN_ID. Spring
 * resolves each @Bean method's parameters by type, so the order of the methods does not matter.
 * Shared helpers such as the SortInfoConverter are default-scope singletons handed to every bean
 * that asks for them.
 */
package com.torneno.recordreplicamonitor;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.common.xml.JaxbSpringConfig;
import com.torneno.convert.record.ReplicaLoadEventToDtoConverter;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.object.AppianObjectService;
import com.torneno.object.query.ObjectQuerySpringConfig;
import com.torneno.record.RecordCountsSpringConfig;
import com.torneno.record.RecordSpringConfig;
import com.torneno.record.relatedrecords.service.RecordRelationshipCfgService;
import com.torneno.record.replicaloaderror.service.ReplicaLoadErrorService;
import com.torneno.record.replicaloaderror.service.ReplicaLoadErrorWriteService;
import com.torneno.record.replicaloaderror.service.ReplicaLoadErrorWriter;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventService;
import com.torneno.record.service.ContextSpecificRunner;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.service.ReplicatedRecordTypeLookup;
import com.torneno.record.service.SyncedRecordsRowCountQuery;
import com.torneno.record.sources.ProvidesRecordSourceFilterEvalContext;
import com.torneno.record.sources.schema.SyncConfig;
import com.torneno.record.sources.systemconnector.SyncFilterExpressionEvaluator;
import com.torneno.recordreplicamonitor.fn.DoesSourceCfgUseRelatedRecordSyncFiltersFunction;
import com.torneno.recordreplicamonitor.fn.GetLatestFailedDesignerSaveReplicaLoadEventIdFunction;
import com.torneno.recordreplicamonitor.fn.GetMaxNumRecordsForReplicaFunction;
import com.torneno.recordreplicamonitor.fn.GetRelatedRecordSyncFilterRelationshipInfoFunction;
import com.torneno.recordreplicamonitor.fn.GetReplicaHistoryDataFunction;
import com.torneno.recordreplicamonitor.fn.GetReplicaLoadErrorDataForEventFunction;
import com.torneno.recordreplicamonitor.fn.GetReplicaMonitorDataFunction;
import com.torneno.recordreplicamonitor.fn.IsCurrentRecordUsedInRelationshipSyncFiltersFunction;
import com.torneno.recordreplicamonitor.fn.IsRecordValidAsTargetForRelatedRecordSyncFiltersFunction;
import com.torneno.recordreplicamonitor.reaction.test.CreateReplicaLoadEventWithErrorsTestReaction;
import com.torneno.recordreplicamonitor.reaction.test.PopulateReplicaHistoryDataTestReaction;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.type.TypeSpringConfig;
import com.google.common.collect.ImmutableMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({JaxbSpringConfig.class, ObjectQuerySpringConfig.class, RecordCountsSpringConfig.class, RecordSpringConfig.class, TypeSpringConfig.class})
public class ReplicaMonitoringSpringConfig {
    // Field-injected security context, read only by createReplicaLoadEventWithErrorsTestReaction;
    // getLatestFailedDesignerSaveReplicaLoadEventFunction receives the same bean as a method
    // parameter instead.
    @Autowired
    private SpringSecurityContext springSecurityContext;

    // The bean is named queryReplicaMonitorDataFacade after the method, but other beans receive it
    // by type, so the name does not affect wiring. It is given row counts, load errors,
    // event-to-DTO conversion, metrics, the query executor and the shared SortInfoConverter, and
    // it feeds getReplicaMonitorDataFunction.
    @Bean
    ReplicaMonitorDataFacade queryReplicaMonitorDataFacade(
        SyncedRecordsRowCountQuery syncedRecordsRowCountQuery,
        ReplicaLoadErrorService replicaLoadErrorService,
        ReplicaLoadEventToDtoConverter replicaLoadEventToDtoConverter,
        ReplicaMonitoringPrometheusMetrics prometheusMetrics,
        ReplicaMonitorQueryExecutor replicaMonitorQueryExecutor,
        SortInfoConverter sortInfoConverter) {
        return new ReplicaMonitorDataFacade(syncedRecordsRowCountQuery,
            replicaLoadErrorService,
            replicaLoadEventToDtoConverter,
            prometheusMetrics,
            replicaMonitorQueryExecutor,
            sortInfoConverter
        );
    }

    // The same ReplicaLoadEventService singleton passed here is also handed to the history data
    // service, the failed-save lookup function and both test reactions.
    @Bean
    ReplicaMonitorQueryExecutor replicaMonitorQueryExecutor(
        AppianObjectService appianObjectService,
        RecordTypeDefinitionService recordTypeDefinitionService,
        ReplicaLoadEventService replicaLoadEventService) {
        return new ReplicaMonitorQueryExecutor(
            appianObjectService,
            recordTypeDefinitionService,
            replicaLoadEventService
        );
    }

    // Pairs the paging converter with the facade; this instance is registered under
    // GetReplicaMonitorDataFunction.FN_ID in the supplier below.
    @Bean
    GetReplicaMonitorDataFunction getReplicaMonitorDataFunction(PagingInfoConverter pagingInfoConverter,
                                                                ReplicaMonitorDataFacade replicaMonitorDataFacade) {
        return new GetReplicaMonitorDataFunction(pagingInfoConverter, replicaMonitorDataFacade);
    }

    @Bean
    GetMaxNumRecordsForReplicaFunction getMaxNumRecordsForReplicaFunction(SyncConfig syncConfig) {
        return new GetMaxNumRecordsForReplicaFunction(syncConfig);
    }

    // All four related-record sync filter functions share one SyncFilterExpressionEvaluator
    // singleton, and three of them, this one included, also get
    // ProvidesRecordSourceFilterEvalContext.
    @Bean
    DoesSourceCfgUseRelatedRecordSyncFiltersFunction doesSourceCfgUseRelatedRecordSyncFilters(
        SyncFilterExpressionEvaluator syncFilterExpressionEvaluator,
        ProvidesRecordSourceFilterEvalContext providesRecordSourceFilterEvalContext) {
        return new DoesSourceCfgUseRelatedRecordSyncFiltersFunction(syncFilterExpressionEvaluator, providesRecordSourceFilterEvalContext);
    }

    // Unlike the other sync filter functions, this one takes the relationship configuration
    // service and a ContextSpecificRunner instead of a filter evaluation context.
    @Bean
    IsCurrentRecordUsedInRelationshipSyncFiltersFunction isCurrentRecordUsedInRelationshipSyncFiltersFunction(
        SyncFilterExpressionEvaluator syncFilterExpressionEvaluator,
        ReplicatedRecordTypeLookup replicatedRecordTypeLookup,
        RecordRelationshipCfgService relationshipCfgService,
        ContextSpecificRunner contextSpecificRunner) {
        return new IsCurrentRecordUsedInRelationshipSyncFiltersFunction(
            syncFilterExpressionEvaluator, replicatedRecordTypeLookup, relationshipCfgService, contextSpecificRunner);
    }

    @Bean
    IsRecordValidAsTargetForRelatedRecordSyncFiltersFunction isRecordValidAsTargetForRelatedRecordSyncFiltersFunction(
            SyncFilterExpressionEvaluator syncFilterExpressionEvaluator,
            ReplicatedRecordTypeLookup replicatedRecordTypeLookup,
            ProvidesRecordSourceFilterEvalContext providesSourceFilterEvalContext) {
        return new IsRecordValidAsTargetForRelatedRecordSyncFiltersFunction(syncFilterExpressionEvaluator, replicatedRecordTypeLookup, providesSourceFilterEvalContext);
    }

    @Bean
    GetRelatedRecordSyncFilterRelationshipInfoFunction getRelatedRecordSyncFilterRelationshipInfoFunction(
        SyncFilterExpressionEvaluator syncFilterExpressionEvaluator,
        ReplicatedRecordTypeLookup replicatedRecordTypeLookup,
        ProvidesRecordSourceFilterEvalContext providesSourceFilterEvalContext) {
        return new GetRelatedRecordSyncFilterRelationshipInfoFunction(syncFilterExpressionEvaluator,replicatedRecordTypeLookup, providesSourceFilterEvalContext);
    }

    // Collects the nine expression functions into one FunctionSupplier. Each entry is keyed by the
    // function class's FN_ID constant, so the id, not the Spring bean name, identifies a function
    // in the map.
    @Bean
    public FunctionSupplier replicaMonitoringFunctionSupplier(
        GetMaxNumRecordsForReplicaFunction getMaxNumRecordsForReplicaFunction,
        GetReplicaHistoryDataFunction getReplicaHistoryDataFunction,
        GetReplicaMonitorDataFunction getReplicaMonitorDataFunction,
        GetReplicaLoadErrorDataForEventFunction getReplicaLoadErrorDataForEvent,
        GetLatestFailedDesignerSaveReplicaLoadEventIdFunction getLatestFailedDesignerSaveReplicaLoadEvent,
        DoesSourceCfgUseRelatedRecordSyncFiltersFunction doesSourceCfgUseRelatedRecordSyncFiltersFunction,
        IsRecordValidAsTargetForRelatedRecordSyncFiltersFunction isRecordValidAsTargetForRelatedRecordSyncFiltersFunction,
        IsCurrentRecordUsedInRelationshipSyncFiltersFunction isCurrentRecordUsedInRelationshipSyncFiltersFunction,
        GetRelatedRecordSyncFilterRelationshipInfoFunction getRelatedRecordSyncFilterRelationshipInfoFunction) {
        // Guava's builder rejects duplicate keys when build() runs, so two functions declaring the
        // same FN_ID would throw IllegalArgumentException and stop context startup; the built map
        // keeps insertion order and cannot be changed afterwards.
        ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
            .put(GetMaxNumRecordsForReplicaFunction.FN_ID, getMaxNumRecordsForReplicaFunction)
            .put(GetReplicaMonitorDataFunction.FN_ID, getReplicaMonitorDataFunction)
            .put(GetReplicaHistoryDataFunction.FN_ID, getReplicaHistoryDataFunction)
            .put(GetReplicaLoadErrorDataForEventFunction.FN_ID, getReplicaLoadErrorDataForEvent)
            .put(GetLatestFailedDesignerSaveReplicaLoadEventIdFunction.FN_ID, getLatestFailedDesignerSaveReplicaLoadEvent)
            .put(DoesSourceCfgUseRelatedRecordSyncFiltersFunction.FN_ID, doesSourceCfgUseRelatedRecordSyncFiltersFunction)
            .put(IsRecordValidAsTargetForRelatedRecordSyncFiltersFunction.FN_ID, isRecordValidAsTargetForRelatedRecordSyncFiltersFunction)
            .put(IsCurrentRecordUsedInRelationshipSyncFiltersFunction.FN_ID, isCurrentRecordUsedInRelationshipSyncFiltersFunction)
            .put(GetRelatedRecordSyncFilterRelationshipInfoFunction.FN_ID, getRelatedRecordSyncFilterRelationshipInfoFunction)
            .build();

        return new FunctionSupplier(fns);
    }

    // The converter has no fields, so this one instance is shared by the facade, the error service
    // and the history data service.
    @Bean
    SortInfoConverter sortInfoConverter(){
        return new SortInfoConverter();
    }

    // Reads its data through ReplicaMonitorHistoryDataService and is registered under its own
    // FN_ID in the supplier above.
    @Bean
    GetReplicaHistoryDataFunction getReplicaHistoryDataFunction(
        PagingInfoConverter pagingInfoConverter, ReplicaMonitorHistoryDataService replicaMonitorHistoryDataService) {
        return new GetReplicaHistoryDataFunction(pagingInfoConverter, replicaMonitorHistoryDataService);
    }

    // The bean name, getReplicaErrorDataForEventFunction, differs from the type name; the supplier
    // method receives it by type, so the mismatch does not break wiring.
    @Bean
    GetReplicaLoadErrorDataForEventFunction getReplicaErrorDataForEventFunction(PagingInfoConverter pagingInfoConverter,
                                                                                ReplicaMonitorErrorService replicaMonitorErrorService){
        return new GetReplicaLoadErrorDataForEventFunction(pagingInfoConverter, replicaMonitorErrorService);
    }

    // Takes the security context as a resolved bean parameter rather than through the autowired
    // field.
    @Bean
    GetLatestFailedDesignerSaveReplicaLoadEventIdFunction getLatestFailedDesignerSaveReplicaLoadEventFunction(
        ReplicaLoadEventService replicaLoadEventService, SpringSecurityContext springSecurityContext){
        return new GetLatestFailedDesignerSaveReplicaLoadEventIdFunction(replicaLoadEventService, springSecurityContext);
    }

    // Given only to the data facade in this configuration.
    @Bean
    ReplicaMonitoringPrometheusMetrics replicaMonitoringPrometheusMetrics() {
        return new ReplicaMonitoringPrometheusMetrics();
    }

    // SyncHistoryPrometheusMetrics keeps its collectors in static fields, so this instance only
    // forwards to collectors registered once when the class loads; it goes only to the history
    // data service.
    @Bean
    SyncHistoryPrometheusMetrics syncHistoryPrometheusMetrics() {
        return new SyncHistoryPrometheusMetrics();
    }

    // Built with no dependencies and consumed only by replicaMonitorErrorService here.
    @Bean
    ReplicaMonitorErrorCodeService replicaMonitorErrorCodeService(){
        return new ReplicaMonitorErrorCodeService();
    }

    // Backs getReplicaErrorDataForEventFunction, combining the shared load error service and
    // SortInfoConverter with the legacy service provider and the error code service.
    @Bean
    ReplicaMonitorErrorService replicaMonitorErrorService(ReplicaLoadErrorService replicaLoadErrorService,
                                                          SortInfoConverter sortInfoConverter,
                                                          LegacyServiceProvider legacyServiceProvider,
                                                          ReplicaMonitorErrorCodeService replicaMonitorErrorCodeService) {
        return new ReplicaMonitorErrorService(
            replicaLoadErrorService,
            sortInfoConverter,
            legacyServiceProvider,
            replicaMonitorErrorCodeService
        );
    }

    // Backs getReplicaHistoryDataFunction; it receives the same load error and load event service
    // singletons as the facade and executor, plus the sync history metrics.
    @Bean
    ReplicaMonitorHistoryDataService replicaMonitorHistoryDataService(ReplicaLoadErrorService replicaLoadErrorService,
                                                                      ReplicaLoadEventService replicaLoadEventService,
                                                                      ReplicaLoadEventToDtoConverter replicaLoadEventToDtoConverter,
                                                                      SortInfoConverter sortInfoConverter,
                                                                      SyncHistoryPrometheusMetrics syncHistoryPrometheusMetrics) {
        return new ReplicaMonitorHistoryDataService(
            replicaLoadErrorService,
            replicaLoadEventService,
            replicaLoadEventToDtoConverter,
            sortInfoConverter,
            syncHistoryPrometheusMetrics
        );
    }

    // Uses a ReplicaLoadErrorWriter, whereas the reaction below uses ReplicaLoadErrorWriteService
    // and the security context.
    @Bean
    PopulateReplicaHistoryDataTestReaction populateReplicaHistoryDataTestReaction(ReplicaLoadEventService replicaLoadEventService,
                                                                                   ReplicaLoadErrorWriter replicaLoadErrorWriter) {
        return new PopulateReplicaHistoryDataTestReaction(replicaLoadEventService, replicaLoadErrorWriter);
    }

    @Bean
    CreateReplicaLoadEventWithErrorsTestReaction createReplicaLoadEventWithErrorsTestReaction(ReplicaLoadEventService replicaLoadEventService,
                                                                                               ReplicaLoadErrorWriteService replicaLoadErrorWriteService) {
        // The security context comes from the autowired field because it is not among this
        // method's parameters.
        return new CreateReplicaLoadEventWithErrorsTestReaction(replicaLoadEventService, replicaLoadErrorWriteService, springSecurityContext);
    }
}
