/*
 * Wires the replica-monitor features for connected environments into Spring. It builds four
 * handlers, for the main view, alerts dialog, detail view and row limit. Each handler is wrapped
 * in a remote function bean, and the four functions are published through one FunctionSupplier
 * keyed by each function's FN_ID. Spring resolves the order: a handler bean is created before the
 * function bean that takes it as a parameter, and all four functions exist before the supplier
 * bean. The autowired TypeService is shared by all four handlers.
 */
package com.torneno.recordreplicamonitor.connectedenvironments;

import com.torneno.connectedenvironments.ConnectedEnvironmentsService;
import com.torneno.connectedenvironments.ConnectedEnvironmentsServiceSpringConfig;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.record.sources.schema.SyncConfig;
import com.torneno.recordreplicamonitor.ReplicaMonitorDataFacade;
import com.torneno.recordreplicamonitor.ReplicaMonitorErrorService;
import com.torneno.recordreplicamonitor.ReplicaMonitorHistoryDataService;
import com.torneno.recordreplicamonitor.ReplicaMonitoringSpringConfig;
import com.torneno.recordreplicamonitor.connectedenvironments.alertsdialog.ReplicaMonitorAlertsDialogHandler;
import com.torneno.recordreplicamonitor.connectedenvironments.detailview.ReplicaMonitorDetailViewHandler;
import com.torneno.recordreplicamonitor.connectedenvironments.fn.GetReplicaMonitorDataRemoteMainView;
import com.torneno.recordreplicamonitor.connectedenvironments.fn.GetReplicaMonitorHistoryDataRemote;
import com.torneno.recordreplicamonitor.connectedenvironments.fn.GetReplicaMonitorLoadErrorDataRemote;
import com.torneno.recordreplicamonitor.connectedenvironments.fn.GetReplicaMonitorRowLimitRemote;
import com.torneno.recordreplicamonitor.connectedenvironments.mainview.ReplicaMonitorMainViewHandler;
import com.torneno.recordreplicamonitor.connectedenvironments.rowlimit.ReplicaMonitorRowLimitHandler;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.suiteapi.type.TypeService;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ConnectedEnvironmentsServiceSpringConfig.class, ReplicaMonitoringSpringConfig.class})
public class ReplicaMonitoringConnectedEnvironmentsSpringConfig {

    @Autowired private SyncConfig syncConfig;
    // Handed to every handler constructor as its last argument, so all four handlers share one
    // type service instance.
    @Autowired private TypeService typeService;

    @Bean
    public ReplicaMonitorMainViewHandler replicaMonitorMainViewHandler(ConnectedEnvironmentsService connectedEnvironmentsService,
                                                                       PagingInfoConverter pagingInfoConverter,
                                                                       ReplicaMonitorDataFacade replicaMonitorDataFacade) {
        // The main view handler reads its data through the data facade, while the other handlers
        // use the error service, the history data service or SyncConfig.
        return new ReplicaMonitorMainViewHandler(connectedEnvironmentsService, pagingInfoConverter, replicaMonitorDataFacade, typeService);
    }

    @Bean
    public ReplicaMonitorAlertsDialogHandler replicaMonitorAlertsDialogHandler(ConnectedEnvironmentsService connectedEnvironmentsService,
                                                                          PagingInfoConverter pagingInfoConverter,
                                                                          ReplicaMonitorErrorService replicaMonitorErrorService) {
        return new ReplicaMonitorAlertsDialogHandler(connectedEnvironmentsService, pagingInfoConverter, replicaMonitorErrorService, typeService);
    }

    @Bean
    public ReplicaMonitorDetailViewHandler replicaMonitorDetailViewHandler(ConnectedEnvironmentsService connectedEnvironmentsService,
                                                                          PagingInfoConverter pagingInfoConverter,
                                                                          ReplicaMonitorHistoryDataService replicaMonitorHistoryDataService) {
        return new ReplicaMonitorDetailViewHandler(connectedEnvironmentsService, pagingInfoConverter, replicaMonitorHistoryDataService, typeService);
    }

    @Bean
    public ReplicaMonitorRowLimitHandler replicaMonitorRowLimitHandler(ConnectedEnvironmentsService connectedEnvironmentsService, SyncConfig syncConfig) {
        // SyncConfig here comes from the method parameter that Spring injects, not from the
        // autowired field above.
        return new ReplicaMonitorRowLimitHandler(connectedEnvironmentsService, syncConfig, typeService);
    }

    @Bean
    public GetReplicaMonitorDataRemoteMainView getReplicaMonitorDataRemoteMainView(PagingInfoConverter pagingInfoConverter,
                                                                        ReplicaMonitorMainViewHandler replicaMonitorMainViewHandler) {
        // Only the main view function also gets the PagingInfoConverter. The other three functions
        // receive just their handler.
        return new GetReplicaMonitorDataRemoteMainView(pagingInfoConverter, replicaMonitorMainViewHandler);
    }

    @Bean
    public GetReplicaMonitorLoadErrorDataRemote getReplicaMonitorLoadErrorDataRemote(ReplicaMonitorAlertsDialogHandler replicaMonitorAlertsDialogHandler) {
        return new GetReplicaMonitorLoadErrorDataRemote(replicaMonitorAlertsDialogHandler);
    }

    @Bean
    public GetReplicaMonitorHistoryDataRemote getReplicaMonitorHistoryDataRemote(ReplicaMonitorDetailViewHandler replicaMonitorDetailViewHandler) {
        return new GetReplicaMonitorHistoryDataRemote(replicaMonitorDetailViewHandler);
    }

    @Bean
    public GetReplicaMonitorRowLimitRemote getReplicaMonitorRowLimitRemote(ReplicaMonitorRowLimitHandler replicaMonitorRowLimitHandler) {
        return new GetReplicaMonitorRowLimitRemote(replicaMonitorRowLimitHandler);
    }

    @Bean
    public FunctionSupplier replicaMonitorConnectedEnvironmentFunctions(GetReplicaMonitorDataRemoteMainView getReplicaMonitorDataRemoteMainView,
                                                                        GetReplicaMonitorLoadErrorDataRemote getReplicaMonitorLoadErrorDataRemote,
                                                                        GetReplicaMonitorHistoryDataRemote getReplicaMonitorHistoryDataRemote,
                                                                        GetReplicaMonitorRowLimitRemote getReplicaMonitorRowLimitRemote) {
        // Guava's ImmutableMap.of rejects duplicate keys and null entries. If two FN_ID constants
        // were equal, building this map would throw and context startup would fail. Iteration
        // keeps the order written here.
        Map<Id, Function> functions = ImmutableMap.of(GetReplicaMonitorDataRemoteMainView.FN_ID, getReplicaMonitorDataRemoteMainView,
                                                      GetReplicaMonitorLoadErrorDataRemote.FN_ID, getReplicaMonitorLoadErrorDataRemote,
                                                      GetReplicaMonitorHistoryDataRemote.FN_ID, getReplicaMonitorHistoryDataRemote,
                                                      GetReplicaMonitorRowLimitRemote.FN_ID, getReplicaMonitorRowLimitRemote);

        // The supplier is the single place these four function ids are registered. A new remote
        // function needs both its own bean and an entry in this map.
        return new FunctionSupplier(functions);
    }
}
