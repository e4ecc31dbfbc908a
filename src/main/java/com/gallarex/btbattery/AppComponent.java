/*
 * Wires the application's object graph with Dagger and Hilt runtime classes: a root component, a
 * retained component per activity scope, and activity and fragment components beneath it. Each
 * binding sits behind an integer-keyed switching provider whose get() runs one private create
 * method. A provider wrapped in DoubleCheck builds its object on the first get() and returns that
 * same object afterwards; a bare one builds anew on every get(). Child components keep references
 * to their parents and call the parents' provider fields and create methods directly, so
 * parent-cached objects are shared downward. A graph is obtained only through Builder, and the
 * constructor's initialize() sets every provider field before any binding can be requested.
 */
package com.gallarex.btbattery;

import app.device.mapping.HubStatusBuilder;
import app.device.mapping.DeviceStateMapper;

import app.device.DeviceRegistryAdapter;
import app.device.DeviceHub;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.work.WorkerParameters;

import app.bluetooth.DeviceFeatureFactory;

import okhttp3.OkHttpClient;

import app.observers.StateMachine;
import app.observers.Observable;

import com.gallarex.btbattery.bluetooth.impl.DeviceConnectionCallbacks;
import com.gallarex.btbattery.bluetooth.impl.ScanCallbackRegistry;
import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.UserAgentInterceptor;
import com.gallarex.btbattery.network.DeviceTypeResolver;
import com.gallarex.btbattery.services.PollingBroadcastReceiver;
import com.gallarex.btbattery.services.PollingReceiverInjector;
import com.gallarex.btbattery.services.PowerStateService;
import com.gallarex.btbattery.services.ScopeResetTask;
import com.gallarex.btbattery.services.PollingController;
import com.gallarex.btbattery.services.SubscriptionHolder;
import com.gallarex.btbattery.services.license.LicenseNotificationBroadcastReceiver;
import com.gallarex.btbattery.services.license.LicenseReceiverInjector;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.services.pir.PirBroadcastReceiver;
import com.gallarex.btbattery.services.pir.PirReceiverInjector;
import com.gallarex.btbattery.services.realtime_data.DataClearHubIdUnattendedWorker;
import com.gallarex.btbattery.services.realtime_data.DataClearHubIdUnattendedWorkerFactory;
import com.gallarex.btbattery.services.realtime_data.DataCreateEmptySnapshotWorker;
import com.gallarex.btbattery.services.realtime_data.DataCreateEmptySnapshotWorkerFactory;
import com.gallarex.btbattery.services.realtime_data.DataFetchHubIdWorker;
import com.gallarex.btbattery.services.realtime_data.DataFetchHubIdWorkerFactory;
import com.gallarex.btbattery.services.realtime_data.DataReceivingWorker;
import com.gallarex.btbattery.services.realtime_data.DataReceivingWorkerFactory;
import com.gallarex.btbattery.services.realtime_data.DataSendingWorker;
import com.gallarex.btbattery.services.realtime_data.DataWorkScheduler;
import com.gallarex.btbattery.services.realtime_data.DeviceActions;
import com.gallarex.btbattery.services.realtime_data.DeviceCallbacks;
import com.gallarex.btbattery.services.realtime_data.DeviceDataManager;
import com.gallarex.btbattery.services.realtime_data.DeviceLookup;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncListener;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncMonitor;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;
import com.gallarex.btbattery.services.realtime_data.DeviceTransferListener;
import com.gallarex.btbattery.services.realtime_data.RealtimeDataCallback;
import com.gallarex.btbattery.services.realtime_data.RealtimeDataGateway;
import com.gallarex.btbattery.services.realtime_data.RealtimeDataService;
import com.gallarex.btbattery.services.realtime_data.ServerSyncService;
import com.gallarex.btbattery.ui.MainActivity;
import com.gallarex.btbattery.ui.MainActivityInjector;
import com.gallarex.btbattery.ui.account.AccountFragment;
import com.gallarex.btbattery.ui.account.AccountFragmentInjector;
import com.gallarex.btbattery.ui.account.LoginFragment;
import com.gallarex.btbattery.ui.account.LoginFragmentMembersInjector;
import com.gallarex.btbattery.ui.account.LogoutDialogFragment;
import com.gallarex.btbattery.ui.account.LogoutDialogFragmentMembersInjector;
import com.gallarex.btbattery.ui.devices.DevicesFragment;
import com.gallarex.btbattery.ui.devices.DevicesFragmentInjector;
import com.gallarex.btbattery.ui.devices.NoNetworkDialogFragment;
import com.gallarex.btbattery.ui.devices.NoNetworkDialogFragmentInjector;
import com.gallarex.btbattery.ui.discovery.DeviceDiscoveryFragment;
import com.gallarex.btbattery.ui.discovery.DeviceDiscoveryFragmentInjector;
import com.gallarex.btbattery.ui.hubs.HubsFragment;
import com.gallarex.btbattery.ui.hubs.HubsFragmentMembersInjector;
import com.gallarex.btbattery.ui.hubs.RemoveHubDialogFragment;
import com.gallarex.btbattery.ui.hubs.RemoveHubDialogFragmentMembersInjector;
import com.gallarex.btbattery.ui.peldevik_group_details.PeldevikGroupDetailsFragment;
import com.gallarex.btbattery.ui.peldevik_group_details.PeldevikGroupDetailsFragmentBinder;
import com.gallarex.btbattery.ui.settings.GeneralSettingsFragment;
import com.gallarex.btbattery.ui.settings.GeneralSettingsFragmentInjector;
import com.gallarex.btbattery.ui.voltmeter_details.VoltmeterStatisticFragment;
import com.gallarex.btbattery.ui.voltmeter_details.StatisticFragmentInjector;

import component.ComponentRegistry;
import component.Component;
import component.FeatureFlags;

import app.ids.BaseActivityComponent;
import app.ids.BaseServiceComponent;
import app.ids.BaseViewModelComponent;
import app.ids.BaseFragmentComponent;

import device.registry.DeviceRegistry;

import app.connection.DeviceManager;
import app.connection.ListenerRegistry;
import app.connection.LogicalConnectionsManager;
import app.connection.SessionRegistry;

import app.device3.DevicesPresenter;
import app.device3.PermissionsAndServicesAccessPresenter;

import app.di.ProvideUri;
import app.di.ProvideFallbackUri;
import app.di.AppComponentModule;
import app.di.HttpClientProvider;
import app.di.ProvideBatchWindow;
import app.di.ProvideUsageStateProvider;
import app.di.ClientModule;
import app.di.TokenModule;
import app.di.ProvideDeviceRepository;
import app.di.BluetoothProvider;
import app.di.ProvideHttpConfig;
import app.di.ProvideTimer;
import app.di.ProvideComponentRegistry;
import di.ProvideContentResolverFactory;
import app.di.ProvideMainHandler;
import di.ProvideMainHandlerFactory;
import app.di.ProvideDataWorkScheduler;
import app.di.ProvideDataStore;
import app.di.StorageProvider;
import app.di.HttpCacheProvider;
import app.di.ProvideNetworkClient;
import app.di.ProvideRealtimeDataSource;
import app.di.ProvideFunction;
import app.di.ProvideDataSyncer;
import app.di.ScannerProvider;
import app.di.SchedulerProvider;
import app.di.ConfigModule;
import app.di.DeviceMonitorProvider;
import app.di.RealtimeExecutorProvider;
import app.di.ClockModule;
import app.di.AccountModule;
import app.di.ProvideExecutor;
import app.di.ProvideNetworkService;
import app.di.ProvideInterceptors;
import app.di.ConnectionModule;
import app.di.NotificationProvider;
import app.di.RepositoryModule;
import app.di.BaseUrlProvider;
import app.di.ProvideLicenseChecker;
import app.di.MetricsProvider;
import app.di.LoggerProvider;
import app.di.HttpServiceProvider;
import app.di.ResolverProvider;
import app.di.ProvideMainApplication;
import di.ProvideMainHandlerFactory;
import di.ProvideNotificationManagerFactory;
import app.di.SyncModule;
import app.di.ProvidePermissionManager;
import app.di.ProvideCollectorDeviceRegistry;
import app.di.ProvidePirLostListener;
import app.di.ProvideDeviceRegistry;
import app.di.ProvideStatsSource;
import app.di.ProvideStatsHandler;
import app.di.PairingModule;
import app.di.ScanModule;
import app.di.ProvideStore;
import app.di.RealtimeProvider;
import app.di.ProvideRealtimeDataHandler;
import app.di.ProvideControllerStore;
import di.ProvideResourcesFactory;
import app.di.SessionModule;
import app.di.ProvideRetryDelay;
import app.di.BluetoothSourceProvider;
import app.di.ProvideFeatureFlags;
import app.di.AnalyticsModule;
import app.di.ProvidePollingController;
import app.di.ProvideMutableDeviceState;
import app.di.ProvideDbBinder;
import app.di.ProvideScheduledDevice;
import app.di.ProvideSubscriptionHolder;
import app.di.ProvideSyncInterval;
import app.di.ApiModule;
import app.di.MapToListProvider;
import app.di.ProvideTimeout;
import app.di.ProvideDeviceLookup;
import app.di.ProvideExtendedDeviceCallback;
import app.di.ProvideDeviceLink;
import app.di.WorkManagerProvider;
import di.ProvideWorkManagerFactory;
import app.di.ProvideProviderWrapper;

import discovery.Counter;

import com.gallarex.btbattery.services.IntListener;

import app.device.attributes.Timer;
import app.device.attributes.Session;
import app.device.attributes.Store;

import app.profile.ProfileRepository;

import app.devices4.DevicesPresenterImpl;
import app.devices4.HubDetailPresenter;
import app.devices4.HubDetailPresenterFactory;

import app.bluetooth.hubs.HubSessionHandler;
import app.bluetooth.hubs.HubNotificationManager;
import app.bluetooth.hubs.HubScanner;
import app.bluetooth.hubs.UnsupportedHubNotifier;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Function;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import device.events.DeviceEventSource;
import devices.model.ScheduledDevice;

import licensing.LicenseChecker;

import app.device.mapping.StatusMapper;

import app.login.AccountPresenter;
import app.login.LoginPresenter;
import app.login.SplashPresenter;
import app.login.SplashPresenterFactory;

import androidx.work.WorkManager;

import app.hub.HubDeviceId;

import app.peldevik.group.PeldevikGroupPresenter;

import app.pir.PirLostListener;

import peldevik.SuggestionSource;
import peldevik.PeldevikListener;


import app.stats.StatsSource;
import app.stats.StatsHandler;

import app.device.mapping.BatteryFormatter;
import app.device.mapping.DetailMapper;
import app.device.mapping.PeldevikSnapshotMapper;
import app.device.mapping.DeviceInfoMapper;
import app.device.mapping.GroupMapper;

import device.store.DeviceStore;

import app.braromex.ProfileWriter;
import app.braromex.ControllerStore;

import app.battery2.ProfileBatteryStore;

import app.reflect.DeviceState;
import app.reflect.MutableDeviceState;

import app.codec.DeviceLink;

import device.DeviceRepository;

import app.voltmeter.history.HistoryPresenter;

import remote.DataStore;

import power.PowerManager2;

import app.device.mapping.GroupedDeviceMapper;

import app.thermal.ExtendedDeviceCallback;

import app.usecase.DetachHubUseCase;
import app.usecase.FetchHubIdUseCase;
import app.usecase.FetchFullDeviceDataUseCase;
import app.usecase.GetDevicesUseCase;
import app.usecase.LoginUseCase;
import app.usecase.PollDeviceDataUseCase;
import app.usecase.FetchDevicesUseCase;
import app.usecase.SendDeviceDataUseCase;
import app.usecase.GetDeviceIdUseCase;
import app.usecase.UpdateAddressUseCase;

import retrofit2.Retrofit;

import app.device.mapping.LegacyBatteryMapper;
import app.voltmeter3.ProfileStore;

import polling.PollTrigger;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.work.Configuration;
import com.chuckerteam.chucker.api.ChuckerInterceptor;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;
import okhttp3.Interceptor;

/**
 * Root component. It holds the application-wide provider fields, implements
 * BaseViewModelComponent's entry points (hubScanner(), components(), workConfiguration() and the
 * receiver injectors), and hands out builders for the activity-retained scope. Every entry point
 * either resolves a provider field or makes a fresh module call, so whether two callers share an
 * object depends on which of the two it does.
 */
public final class AppComponent extends BaseViewModelComponent {
  /**
   * Every provider field has the raw Provider type and get() returns Object, so each use site casts.
   * A binding whose object lacks the cast-to type only fails with ClassCastException when that
   * get() runs. Some fields are cast to several types, and their objects must implement all of
   * them. logicalConnectionsManagerProvider is cast to SessionRegistry and SessionRegistry.
   * realtimeDataServiceProvider is cast to DeviceSyncService and DeviceTransferListener.
   * dataWorkSchedulerProvider is cast to DeviceCallbacks and DeviceActions.
   * realtimeDataGatewayProvider is cast to RealtimeDataService.DataFilter and
   * DeviceDataManager.SnapshotSource. hubNotifierProvider is cast to HubNotificationManager and
   * UnsupportedHubNotifier.
   */
  private Provider deviceApiProvider;

  /**
   * Cached result of ProvideFunction.provideFunction() (id 28). Every use case built here takes it
   * as a raw Function, so all use cases share this one object.
   */
  private Provider deviceFilterProvider;

  /**
   * Bare provider for id 24. Each get() runs createClearHubIdUseCase and returns a new
   * DetachHubUseCase. The clear-hub-id worker receives this provider itself, not a built use case.
   */
  private Provider clearHubIdUseCaseProvider;

  /**
   * Bare provider for id 23. Each get() returns a new anonymous factory, and every one of them
   * forwards to newDataClearHubIdUnattendedWorker on this component. It is one of the five values
   * in createWorkerFactoryMap.
   */
  private Provider dataClearHubIdUnattendedWorkerFactoryProvider;

  /**
   * Bare provider for id 29, the snapshot-worker factory. Like the other factory providers it is
   * placed in the worker factory map without being resolved.
   */
  private Provider dataCreateEmptySnapshotWorkerFactoryProvider;

  /**
   * Bare provider for id 31. DataFetchHubIdWorker gets it unresolved and builds a new
   * FetchHubIdUseCase on each get().
   */
  private Provider fetchHubIdUseCaseProvider;

  /**
   * Bare provider for id 30, the fetch-hub-id worker factory listed in createWorkerFactoryMap.
   */
  private Provider dataFetchHubIdWorkerFactoryProvider;

  /**
   * Bare provider for id 33. Each get() builds a GetDevicesUseCase with its own
   * DeviceTypeResolver.
   */
  private Provider getDevicesUseCaseProvider;

  /**
   * Bare provider for id 34, which builds GetDeviceIdUseCase. Both the receiving worker and the
   * sending worker are given this same provider object.
   */
  private Provider syncDataUseCaseProvider;

  /**
   * Bare provider for id 35. Each get() builds a PollDeviceDataUseCase, and its first get() can
   * trigger the whole realtime data service chain.
   */
  private Provider pollDeviceDataUseCaseProvider;

  /**
   * Cached DeviceSyncMonitor (id 36). It also fills the 110 slot of createTaskMap, so that task
   * and every worker and presenter that uses a DeviceSyncListener share one object.
   */
  private Provider deviceSyncMonitorProvider;

  /**
   * Cached result of ProvideDataSyncer.provideDataSyncer() (id 37). Both data workers cast it to
   * DeviceLookup.
   */
  private Provider deviceLookupProvider;

  /**
   * Bare provider for id 32, the receiving-worker factory used as a value in
   * createWorkerFactoryMap.
   */
  private Provider dataReceivingWorkerFactoryProvider;

  /**
   * Bare provider for id 39. Each get() builds a new UpdateAddressUseCase for the sending worker.
   */
  private Provider uploadDataUseCaseProvider;

  /**
   * Bare provider for id 40. Each get() builds a new SendDeviceDataUseCase for the sending worker.
   */
  private Provider sendDeviceDataUseCaseProvider;

  /**
   * Bare provider for id 38. Its factory type is RealtimeDataCallback, and its create method
   * returns DataSendingWorker.
   */
  private Provider dataSendingWorkerFactoryProvider;

  /**
   * Cached WorkManager Configuration (id 22). workConfiguration() returns it, so the
   * HiltWorkerFactory inside is built only once per component.
   */
  private Provider workConfigurationProvider;

  /**
   * Cached PowerStateService (id 42), placed under key 100 in createTaskMap.
   */
  private Provider powerStateServiceProvider;

  /**
   * Cached HubSessionHandler (id 43), placed under key 105 in createTaskMap.
   */
  private Provider hubNotificationHandlerProvider;

  /**
   * Cached task list (id 41). components() returns it, so the list and its three Component objects
   * are built once and then reused by every caller.
   */
  private Provider tasksProvider;

  /**
   * Cached FeatureFlags from ProvideFeatureFlags (id 44). The activity-level presenters and
   * ScopeResetTask cast it back to FeatureFlags.
   */
  private Provider sensorClientProvider;

  /**
   * Cached ClockModule.provideClock() result (id 45). Only the discovery fragment uses it, and it
   * casts the object to Counter.
   */
  private Provider discoveryConfigProvider;

  /**
   * Cached DeviceStore from ConfigModule (id 2). It is the registry that most presenters and the
   * device adapters read.
   */
  private Provider deviceRegistryProvider;

  /**
   * Cached result of SchedulerProvider (id 1). createDeviceManager casts it to
   * DeviceManager.DeviceStore, so the object must implement that type.
   */
  private Provider deviceRegistryAdapterProvider;

  /**
   * Cached Observable (id 4). createBluetoothScanner and createScanCallbackRegistry both read it,
   * so the two share one observable.
   */
  private Provider realtimeClientProvider;

  /**
   * Cached DeviceConnectionCallbacks (id 3). Its only consumer is createDeviceManager.
   */
  private Provider bluetoothScannerProvider;

  /**
   * Cached DeviceManager (id 0). Consumers cast it to ListenerRegistry. It is passed unresolved
   * into createLogicalConnectionsManager and createRealtimeDataService.
   */
  private Provider deviceManagerProvider;

  /**
   * Cached DataStore (id 8). Workers, the scheduler and several presenters share this one store.
   */
  private Provider databaseProvider;

  /**
   * Bare provider for id 9. Every get() calls createWorkManager again. The scheduler and both
   * PollTrigger and PowerManager2 wrappers receive this provider rather than a resolved
   * WorkManager.
   */
  private Provider workManagerProvider;

  /**
   * Cached Executor from ProvideExecutor (id 10). The work scheduler and the sync monitor share
   * it.
   */
  private Provider executorProvider;

  /**
   * Cached DataWorkScheduler (id 7). Consumers cast it to DeviceCallbacks or DeviceActions
   * depending on what they need.
   */
  private Provider dataWorkSchedulerProvider;

  /**
   * The only field installed through DelegateFactory. Its get() forwards to the cached id-5
   * provider that initialize sets later on, so it can be handed to other bindings before that
   * provider exists.
   */
  private Provider logicalConnectionsManagerProvider;

  /**
   * Cached ScanCallbackRegistry (id 13). It is the first argument that createHubScanner resolves.
   */
  private Provider scanCallbackRegistryProvider;

  /**
   * Cached NotificationManager (id 15). The hub notifier is built on top of it.
   */
  private Provider notificationManagerProvider;

  /**
   * Cached hub notifier (id 14), used both by the hub scanner and by the hub session handler.
   */
  private Provider hubNotifierProvider;

  /**
   * Cached HubScanner (id 12). Its first build resolves the scan registry, the notifier and the
   * logical connections manager.
   */
  private Provider hubScannerProvider;

  /**
   * Cached RealtimeDataGateway (id 11). createDeviceDataManager binds hostedDevices on this same
   * object.
   */
  private Provider realtimeDataGatewayProvider;

  /**
   * Cached realtime data service (id 6). It is passed unresolved into ids 5 and 16, which keeps
   * the construction loop open.
   */
  private Provider realtimeDataServiceProvider;

  /**
   * Cached device-state adapter (id 16). createLogicalConnectionsManager casts it to
   * ILogicalPersistenceHandler.
   */
  private Provider deviceStateAdapterProvider;

  /**
   * Cached Store from ProvideStore (id 18). Workers and SendDeviceDataUseCase use it.
   */
  private Provider realtimeDataProvider;

  /**
   * Cached ProvideMainHandler.provideMainHandler() result (id 19). Every consumer casts it to
   * Scheduler.
   */
  private Provider converterProvider;

  /**
   * Cached DeviceDataManager (id 17). serverSyncService() casts it to ServerSyncService.
   */
  private Provider deviceDataManagerProvider;

  /**
   * Cached PollTrigger (id 20), which analytics() returns.
   */
  private Provider workStatusObserverProvider;

  /**
   * Cached PowerManager2 (id 21). powerManager() returns it and HistoryPresenter receives it.
   */
  private Provider syncStatusObserverProvider;

  /**
   * Cached OkHttpClient (id 27). It is built from the interceptor set the first time the REST
   * client is needed.
   */
  private Provider httpClientProvider;

  /**
   * Cached Retrofit (id 26). createDeviceApi resolves it, so one Retrofit instance backs the
   * DeviceApi.
   */
  private Provider restClientProvider;

  /**
   * Reference to this component used inside the anonymous factories, which call back into its
   * private builder methods.
   */
  private final AppComponent self = this;

  /**
   * The only module instance. Every Context and Application in the graph comes from it, through
   * mainApplication() or ApplicationContextModule_ProvideContextFactory.
   */
  private final ApplicationContextModule applicationContextModule;

  /**
   * Only Builder.build() calls this constructor, after it has checked that the module is set. The
   * module field is assigned before initialize, and the create methods read that field whenever a
   * provider's get() runs.
   */
  private AppComponent(ApplicationContextModule applicationContextModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;
    initialize(applicationContextModuleParam);
  }

  /**
   * Returns a new Builder each time; nothing is shared between builders.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Not cached. Its only caller is createDeviceManager, which is cached as id 0, so in practice
   * this runs once per component.
   */
  private DeviceFeatureFactory createBleSettings() {
    return ClientModule.provideClient(mainApplication());
  }

  /**
   * The first DeviceApi request builds the whole HTTP stack in this order: the interceptor set,
   * the client (27), Retrofit (26), then the DeviceApi itself (25). Each of these is cached, so
   * later use cases reuse that stack.
   */
  private DeviceApi createDeviceApi() {
    return ProvideNetworkClient.provideNetworkClient((Retrofit) restClientProvider.get());
  }

  /**
   * Reached only through cached id 18, so ProvideStore is called once per component.
   */
  private Store createRealtimeData() {
    return ProvideStore.provideStore(mainApplication());
  }

  /**
   * Reached only through cached id 2, so ConfigModule.provideConfig runs once per component.
   */
  private DeviceStore createDeviceRegistry() {
    return ConfigModule.provideConfig(mainApplication());
  }

  private ScanCallbackRegistry createScanCallbackRegistry() {
    // Shares realtimeClientProvider with createBluetoothScanner, and both build a fresh
    // DeviceState and StateMachine per call.
    return BluetoothSourceProvider.provideBluetoothSource(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), createSessionManager(),
        (Observable) realtimeClientProvider.get(), createHubService());
  }

  /**
   * Resolves the scan registry (13), the notifier (14) and the logical connections manager (5,
   * through the delegate) before building. The four trailing arguments come from fresh module
   * calls. Because of the delegate, this must not run before setDelegate in initialize.
   */
  private HubScanner createHubScanner() {
    return RepositoryModule.provideRepository((ScanCallbackRegistry) scanCallbackRegistryProvider.get(),
        (HubNotificationManager) hubNotifierProvider.get(), (SessionRegistry) logicalConnectionsManagerProvider.get(),
        (DeviceStore) deviceRegistryProvider.get(), (DataStore) databaseProvider.get(), createBluetoothRepository(),
        createEventBus(), createClockProvider(), createPermissionChecker());
  }

  /**
   * Not cached. Each license receiver injection makes its own ProvideLicenseChecker call.
   */
  private LicenseChecker createLicenseChecker() {
    return ProvideLicenseChecker.provideLicenseChecker(mainApplication());
  }

  /**
   * Returns devices.model.DeviceStore from MetricsProvider. The PIR receiver, the device-state
   * adapter and the realtime gateway each make a separate call.
   */
  private devices.model.DeviceStore createLicenseService() {
    return MetricsProvider.provideMetrics(mainApplication());
  }

  /**
   * Passes the bare WorkManager provider, so the PollTrigger can ask for WorkManager at the time
   * it needs one. The result is cached as id 20.
   */
  private PollTrigger createWorkStatusObserver() {
    return ProvideProviderWrapper.provideProviderWrapper(workManagerProvider);
  }

  /**
   * Not cached. Only createDeviceSummaryBuilder uses it, so there is one call per summary mapper.
   */
  private ProfileWriter createLicenseStore() {
    return LoggerProvider.provideLogger(mainApplication());
  }

  /**
   * Not cached. Each polling receiver injection makes its own ProvideStatsSource call.
   */
  private StatsSource createPollingService() {
    return ProvideStatsSource.provideStatsSource(mainApplication());
  }

  /**
   * Not cached. It is called by the polling receiver injection and by createDeviceDataManager.
   */
  private StatsHandler createPollingState() {
    return ProvideStatsHandler.provideStatsHandler(mainApplication());
  }

  /**
   * Not cached. Only suggestionSource() uses it.
   */
  private PeldevikListener createStatusFormatter() {
    return ProvideDbBinder.provideDbBinder(mainApplication());
  }

  /**
   * ControllerStore from ProvideControllerStore. It is one of the most frequently called
   * factories, and no caller shares a result with another because nothing caches it.
   */
  private ControllerStore createRemoteNetwork() {
    return ProvideControllerStore.provideControllerStore(mainApplication());
  }

  /**
   * Not cached. It feeds the fetch-hub-id worker, PowerStateService and SplashPresenter, each with
   * its own call.
   */
  private MutableDeviceState createSessionStore() {
    return ProvideMutableDeviceState.provideMutableDeviceState(mainApplication());
  }

  /**
   * Not cached. Only createHubScanner uses it, and that runs once because id 12 is cached.
   */
  private PermissionsWatcher createPermissionChecker() {
    return ProvidePermissionManager.providePermissionManager(mainApplication());
  }

  /**
   * DeviceRepository from ProvideDeviceRepository. It is called by nearly every builder here, each
   * time as a fresh module call; where callers need one shared repository, they must receive it
   * from a cached binding.
   */
  private DeviceRepository createBluetoothRepository() {
    return ProvideDeviceRepository.provideDeviceRepository(mainApplication());
  }

  /**
   * Builds the ContentResolver from the application Context. Only DataFetchHubIdWorker uses it.
   */
  private ContentResolver createContentResolver() {
    return ProvideContentResolverFactory.provide(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  private ScheduledDevice createLicenseStorage() {
    // The ScheduledDevice binding is supplied by ProvideScheduledDevice.
    return ProvideScheduledDevice.provideScheduledDevice(mainApplication());
  }

  /**
   * Not cached. Only the PIR receiver injection uses it.
   */
  private PirLostListener createPirNotifier() {
    return ProvidePirLostListener.providePirLostListener(mainApplication());
  }

  /**
   * Wraps a HiltWorkerFactory over the five-entry factory map. Because this is cached as id 22,
   * the map of factory providers is fixed at the first workConfiguration() call.
   */
  private Configuration createWorkConfiguration() {
    return WorkManagerProvider.WorkManager(createWorkerFactory());
  }

  /**
   * Reached only through cached id 8, so there is one DataStore per component.
   */
  private DataStore createDatabase() {
    return ProvideDataStore.provideDataStore(mainApplication());
  }

  /**
   * HiltWorkerFactory calls this through the anonymous factory once for each worker WorkManager
   * needs, passing WorkManager's Context and WorkerParameters. The use-case provider is passed
   * unresolved, so the worker decides when to build a DetachHubUseCase.
   */
  private DataClearHubIdUnattendedWorker newDataClearHubIdUnattendedWorker(Context context,
      WorkerParameters parameters) {
    return new DataClearHubIdUnattendedWorker(createServicePreferences(), clearHubIdUseCaseProvider, context,
        parameters);
  }

  /**
   * Not cached. Only createDeviceStateAdapter uses it.
   */
  private ExtendedDeviceCallback createUsageStats() {
    return ProvideExtendedDeviceCallback.provideExtendedDeviceCallback(mainApplication());
  }

  /**
   * Each call returns a new anonymous factory. Its create forwards through self, so every factory
   * shares this component's cached bindings.
   */
  private DataClearHubIdUnattendedWorkerFactory createDataClearHubIdUnattendedWorkerFactory() {
    return new DataClearHubIdUnattendedWorkerFactory() {
      @Override
      public DataClearHubIdUnattendedWorker create(Context context, WorkerParameters parameters) {
        return self.newDataClearHubIdUnattendedWorker(context, parameters);
      }
    };
  }

  /**
   * Returns app.devices5.DeviceLookup, not the realtime_data DeviceLookup that the workers cast id
   * 37 to. Every caller makes its own call.
   */
  private app.devices5.DeviceLookup createUnitProvider() {
    return ProvideDeviceLookup.provideDeviceLookup(mainApplication());
  }

  /**
   * Resolves the cached DataStore, Store and scheduler. The scheduler is cast to DeviceCallbacks
   * here, while the receiving and sending workers cast it to DeviceActions.
   */
  private DataCreateEmptySnapshotWorker newDataCreateEmptySnapshotWorker(Context context,
      WorkerParameters parameters) {
    return new DataCreateEmptySnapshotWorker(createServicePreferences(), (DataStore) databaseProvider.get(),
        (Store) realtimeDataProvider.get(), (DeviceCallbacks) dataWorkSchedulerProvider.get(), context,
        parameters);
  }

  /**
   * Not cached. ScopeResetTask, LoginPresenter, SplashPresenter and the settings fragment each
   * make their own call.
   */
  private ComponentRegistry createComponentRegistry() {
    return ProvideComponentRegistry.provideComponentRegistry(mainApplication());
  }

  /**
   * Each call returns a new factory that forwards to newDataCreateEmptySnapshotWorker.
   */
  private DataCreateEmptySnapshotWorkerFactory createDataCreateEmptySnapshotWorkerFactory() {
    return new DataCreateEmptySnapshotWorkerFactory() {
      @Override
      public DataCreateEmptySnapshotWorker create(Context context, WorkerParameters parameters) {
        return self.newDataCreateEmptySnapshotWorker(context, parameters);
      }
    };
  }

  /**
   * Timer from ProvideTimer. Each caller gets a separate module call.
   */
  private Timer createClockProvider() {
    return ProvideTimer.provideTimer(mainApplication());
  }

  /**
   * Makes four fresh module calls and adds the bare fetch-hub-id provider. Nothing in this
   * worker's own argument list is cached.
   */
  private DataFetchHubIdWorker newDataFetchHubIdWorker(Context context, WorkerParameters parameters) {
    return new DataFetchHubIdWorker(createContentResolver(), createServicePreferences(), createSessionStore(),
        fetchHubIdUseCaseProvider, context, parameters);
  }

  /**
   * Reached only through cached id 44.
   */
  private FeatureFlags createSensorClient() {
    return ProvideFeatureFlags.provideFeatureFlags(mainApplication());
  }

  /**
   * Each call returns a new factory that forwards to newDataFetchHubIdWorker.
   */
  private DataFetchHubIdWorkerFactory createDataFetchHubIdWorkerFactory() {
    return new DataFetchHubIdWorkerFactory() {
      @Override
      public DataFetchHubIdWorker create(Context context, WorkerParameters parameters) {
        return self.newDataFetchHubIdWorker(context, parameters);
      }
    };
  }

  /**
   * ProfileStore from ScanModule. It is not cached, and several mappers and presenters make
   * separate calls.
   */
  private ProfileStore createProfileStore() {
    return ScanModule.provideScan(mainApplication());
  }

  private DataReceivingWorker newDataReceivingWorker(Context context, WorkerParameters parameters) {
    // The three use-case providers are passed unresolved and are all bare. Every get() the worker
    // makes builds a new use case with a new DeviceTypeResolver where the use case takes one.
    return new DataReceivingWorker(createServicePreferences(), createBluetoothRepository(),
        (DataStore) databaseProvider.get(), (Store) realtimeDataProvider.get(),
        (DeviceActions) dataWorkSchedulerProvider.get(), getDevicesUseCaseProvider, syncDataUseCaseProvider,
        pollDeviceDataUseCaseProvider, (DeviceSyncListener) deviceSyncMonitorProvider.get(),
        (DeviceLookup) deviceLookupProvider.get(), context, parameters);
  }

  /**
   * Receives the bare WorkManager provider, as createWorkStatusObserver does. Cached as id 21 for
   * powerManager() and HistoryPresenter.
   */
  private PowerManager2 createSyncStatusObserver() {
    return ApiModule.provideApi(workManagerProvider);
  }

  /**
   * Each call returns a new factory that forwards to newDataReceivingWorker.
   */
  private DataReceivingWorkerFactory createDataReceivingWorkerFactory() {
    return new DataReceivingWorkerFactory() {
      @Override
      public DataReceivingWorker create(Context context, WorkerParameters parameters) {
        return self.newDataReceivingWorker(context, parameters);
      }
    };
  }

  /**
   * Each SwitchingProvider only records its id; it reads other fields when its get() runs, and no
   * get() runs here, so the order of assignments has no effect at this point. Ids 9, 23, 24, 29 to
   * 35 and 38 to 40 are left bare; every other id is wrapped in DoubleCheck and so built once.
   */
  private void initialize(ApplicationContextModule applicationContextModuleParam) {
    deviceRegistryProvider = DoubleCheck.provider(new SwitchingProvider(self, 2));
    deviceRegistryAdapterProvider = DoubleCheck.provider(new SwitchingProvider(self, 1));
    realtimeClientProvider = DoubleCheck.provider(new SwitchingProvider(self, 4));
    bluetoothScannerProvider = DoubleCheck.provider(new SwitchingProvider(self, 3));
    deviceManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 0));
    databaseProvider = DoubleCheck.provider(new SwitchingProvider(self, 8));
    workManagerProvider = new SwitchingProvider(self, 9);
    executorProvider = DoubleCheck.provider(new SwitchingProvider(self, 10));
    dataWorkSchedulerProvider = DoubleCheck.provider(new SwitchingProvider(self, 7));
    // Delegate provider: its dependents are built first, the real binding is set below.
    logicalConnectionsManagerProvider = new DelegateFactory();
    scanCallbackRegistryProvider = DoubleCheck.provider(new SwitchingProvider(self, 13));
    notificationManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 15));
    hubNotifierProvider = DoubleCheck.provider(new SwitchingProvider(self, 14));
    hubScannerProvider = DoubleCheck.provider(new SwitchingProvider(self, 12));
    realtimeDataGatewayProvider = DoubleCheck.provider(new SwitchingProvider(self, 11));
    realtimeDataServiceProvider = DoubleCheck.provider(new SwitchingProvider(self, 6));
    deviceStateAdapterProvider = DoubleCheck.provider(new SwitchingProvider(self, 16));
    // A get() on the DelegateFactory before this line would throw IllegalStateException. As a
    // worked case, the first deviceSyncService() builds 6, then 11, then 5, then 16. Id 16
    // receives provider 6 unresolved, and 5 takes 6 unresolved too, so 6 is never requested again
    // while it is still being built.
    DelegateFactory.setDelegate(logicalConnectionsManagerProvider, DoubleCheck.provider(new SwitchingProvider(self, 5)));
    realtimeDataProvider = DoubleCheck.provider(new SwitchingProvider(self, 18));
    converterProvider = DoubleCheck.provider(new SwitchingProvider(self, 19));
    deviceDataManagerProvider = DoubleCheck.provider(new SwitchingProvider(self, 17));
    workStatusObserverProvider = DoubleCheck.provider(new SwitchingProvider(self, 20));
    syncStatusObserverProvider = DoubleCheck.provider(new SwitchingProvider(self, 21));
    httpClientProvider = DoubleCheck.provider(new SwitchingProvider(self, 27));
    restClientProvider = DoubleCheck.provider(new SwitchingProvider(self, 26));
    deviceApiProvider = DoubleCheck.provider(new SwitchingProvider(self, 25));
    deviceFilterProvider = DoubleCheck.provider(new SwitchingProvider(self, 28));
    clearHubIdUseCaseProvider = new SwitchingProvider(self, 24);
    dataClearHubIdUnattendedWorkerFactoryProvider = new SwitchingProvider(self, 23);
    dataCreateEmptySnapshotWorkerFactoryProvider = new SwitchingProvider(self, 29);
    fetchHubIdUseCaseProvider = new SwitchingProvider(self, 31);
    dataFetchHubIdWorkerFactoryProvider = new SwitchingProvider(self, 30);
    getDevicesUseCaseProvider = new SwitchingProvider(self, 33);
    syncDataUseCaseProvider = new SwitchingProvider(self, 34);
    pollDeviceDataUseCaseProvider = new SwitchingProvider(self, 35);
    deviceSyncMonitorProvider = DoubleCheck.provider(new SwitchingProvider(self, 36));
    deviceLookupProvider = DoubleCheck.provider(new SwitchingProvider(self, 37));
    dataReceivingWorkerFactoryProvider = new SwitchingProvider(self, 32);
    uploadDataUseCaseProvider = new SwitchingProvider(self, 39);
    sendDeviceDataUseCaseProvider = new SwitchingProvider(self, 40);
    dataSendingWorkerFactoryProvider = new SwitchingProvider(self, 38);
    workConfigurationProvider = DoubleCheck.provider(new SwitchingProvider(self, 22));
    powerStateServiceProvider = DoubleCheck.provider(new SwitchingProvider(self, 42));
    hubNotificationHandlerProvider = DoubleCheck.provider(new SwitchingProvider(self, 43));
    tasksProvider = DoubleCheck.provider(new SwitchingProvider(self, 41));
    sensorClientProvider = DoubleCheck.provider(new SwitchingProvider(self, 44));
    discoveryConfigProvider = DoubleCheck.provider(new SwitchingProvider(self, 45));
  }

  private DataSendingWorker newDataSendingWorker(Context context, WorkerParameters parameters) {
    // syncDataUseCaseProvider is the same bare provider the receiving worker gets. The two workers
    // never share a GetDeviceIdUseCase instance unless one is passed between them.
    return new DataSendingWorker(createServicePreferences(), syncDataUseCaseProvider, uploadDataUseCaseProvider,
        sendDeviceDataUseCaseProvider, (DataStore) databaseProvider.get(),
        (DeviceSyncListener) deviceSyncMonitorProvider.get(), (DeviceActions) dataWorkSchedulerProvider.get(),
        (DeviceLookup) deviceLookupProvider.get(), context, parameters);
  }

  /**
   * Sets one field on the receiver and returns that same receiver.
   */
  private LicenseNotificationBroadcastReceiver injectLicenseReceiver(
      LicenseNotificationBroadcastReceiver receiver) {
    LicenseReceiverInjector.setLicenseChecker(receiver, createLicenseChecker());
    return receiver;
  }

  /**
   * Returns a new factory typed as RealtimeDataCallback. The map key for it names
   * DataSendingWorker, which is the class its create builds.
   */
  private RealtimeDataCallback createDataSendingWorkerFactory() {
    return new RealtimeDataCallback() {
      @Override
      public DataSendingWorker create(Context context, WorkerParameters parameters) {
        return self.newDataSendingWorker(context, parameters);
      }
    };
  }

  /**
   * Gives the application a HiltWorkerFactory built over a new map, separate from the one inside
   * the cached Configuration. Both maps hold the same bare factory provider fields.
   */
  private MainApplication injectApplication(MainApplication application) {
    ApplicationInjector.injectComponent(application, createWorkerFactory());
    return application;
  }

  /**
   * Receives WorkManager as a provider and takes its main handler from
   * ProvideMainHandlerFactory.provide(). Its four trailing values come from no-argument calls to
   * ProvideRetryDelay, ProvideSyncInterval, ProvideBatchWindow and ProvideTimeout, so changing
   * those values means changing those modules.
   */
  private DataWorkScheduler createDataWorkScheduler() {
    return ProvideDataWorkScheduler.provideDataWorkScheduler((DataStore) databaseProvider.get(), createBluetoothRepository(),
        ProvideMainHandlerFactory.provide(), workManagerProvider, (Executor) executorProvider.get(),
        ProvideRetryDelay.provideRetryDelay(), ProvideSyncInterval.provideSyncInterval(), ProvideBatchWindow.provideBatchWindow(),
        ProvideTimeout.provideTimeout());
  }

  /**
   * Each injection resolves the cached logical connections manager and makes three fresh module
   * calls. onPirReceived is its only caller.
   */
  private PirBroadcastReceiver injectPirReceiver(PirBroadcastReceiver receiver) {
    PirReceiverInjector.setDeviceComponentProvider(receiver, (SessionRegistry) logicalConnectionsManagerProvider.get());
    PirReceiverInjector.setDeviceRepository(receiver, createLicenseService());
    PirReceiverInjector.setVoltageRecorder(receiver, createPirNotifier());
    PirReceiverInjector.setConnectionChecker(receiver, createPirSettings());
    return receiver;
  }

  /**
   * Cached as id 16. realtimeDataServiceProvider is passed unresolved, which keeps the 6, 11, 5,
   * 16 chain from asking for 6 a second time before it exists.
   */
  private DeviceHub createDeviceStateAdapter() {
    return DeviceMonitorProvider.provideDeviceMonitor(createBluetoothRepository(),
        (DeviceStore) deviceRegistryProvider.get(), createSensorStore(), createRemoteNetwork(), createUsageStats(),
        createUnitProvider(), createProfileStore(), createLicenseService(), createSessionManager(),
        realtimeDataServiceProvider);
  }

  /**
   * All four injected values come from fresh module calls. Two receivers injected one after
   * another share none of them.
   */
  private PollingBroadcastReceiver injectPollingReceiver(PollingBroadcastReceiver receiver) {
    PollingReceiverInjector.injectFirstDependency(receiver, createServicePreferences());
    PollingReceiverInjector.injectSecondDependency(receiver, createSubscriptionHolder());
    PollingReceiverInjector.injectThirdDependency(receiver, createPollingService());
    PollingReceiverInjector.injectFourthDependency(receiver, createPollingState());
    return receiver;
  }

  /**
   * Resolving the logical connections manager and the hub scanner here can be what first builds
   * them. Cached as id 11, this runs inside the first build of the realtime data service.
   */
  private RealtimeDataGateway createRealtimeDataGateway() {
    return RealtimeProvider.provideRealtime(createBluetoothRepository(), createSensorStore(),
        createRemoteNetwork(), createUnitProvider(), createProfileStore(), createLicenseService(),
        (DeviceStore) deviceRegistryProvider.get(), (SessionRegistry) logicalConnectionsManagerProvider.get(),
        (HubScanner) hubScannerProvider.get(), createClockProvider());
  }

  /**
   * Turns the integer-keyed task map into a list through MapToListProvider. The ImmutableMap it
   * starts from iterates in insertion order: 100, 105, 110.
   */
  private List createTaskList() {
    return MapToListProvider.provideEntryList(createTaskMap());
  }

  /**
   * Cached as id 1. It reads the cached DeviceStore and a fresh repository.
   */
  private DeviceRegistryAdapter createDeviceRegistryAdapter() {
    return SchedulerProvider.provideScheduler(createBluetoothRepository(),
        (DeviceStore) deviceRegistryProvider.get());
  }

  /**
   * Cached as id 5 behind the delegate. Only the persistence handler (16) is resolved now; the
   * device manager and realtime data service are passed as providers.
   */
  private LogicalConnectionsManager createLogicalConnectionsManager() {
    return ResolverProvider.provideResolver(deviceManagerProvider, realtimeDataServiceProvider,
        (LogicalConnectionsManager.ILogicalPersistenceHandler) deviceStateAdapterProvider.get());
  }

  private DetachHubUseCase createClearHubIdUseCase() {
    // Use cases here take deviceFilterProvider's object as a raw Function and converterProvider's
    // object as Scheduler. Those two objects must fit both casts for every use case.
    return new DetachHubUseCase((DeviceApi) deviceApiProvider.get(), (Function) deviceFilterProvider.get(),
        (Scheduler) converterProvider.get());
  }

  /**
   * Not cached. Each call asks the module for the Application again and passes it through
   * ProvideMainApplication, and most create methods start with this call.
   */
  private MainApplication mainApplication() {
    return ProvideMainApplication.provideMainApplication(ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationContextModule));
  }

  private GetDeviceIdUseCase createSyncDataUseCase() {
    // GetDeviceIdUseCase and GetDevicesUseCase get a new DeviceTypeResolver on each build. The
    // other use cases take none.
    return new GetDeviceIdUseCase((DeviceApi) deviceApiProvider.get(), (DataStore) databaseProvider.get(),
        (Function) deviceFilterProvider.get(), (Scheduler) converterProvider.get(), createNetworkRequestContext());
  }

  private Map createTaskMap() {
    // Integer keys pair 100 with the power state service, 105 with the hub notification handler
    // and 110 with the device sync monitor. Each of the three objects must implement
    // Component, or the cast fails while this map is built. The tasks() list is derived from
    // this map through createTaskList.
    return ImmutableMap.of(100, (Component) powerStateServiceProvider.get(), 105,
        (Component) hubNotificationHandlerProvider.get(), 110, (Component) deviceSyncMonitorProvider.get());
  }

  /**
   * Like the other use cases, it shares the cached DeviceApi, Function and Scheduler objects.
   */
  private FetchHubIdUseCase createFetchHubIdUseCase() {
    return new FetchHubIdUseCase((DeviceApi) deviceApiProvider.get(), (Function) deviceFilterProvider.get(),
        (Scheduler) converterProvider.get());
  }

  /**
   * The keys are fully qualified worker class names. HiltWorkerFactory finds a factory by the
   * class name WorkManager supplies, so renaming or moving a worker class without changing its key
   * leaves that worker unmatched. ImmutableMap.of throws IllegalArgumentException if two keys are
   * equal.
   */
  private Map createWorkerFactoryMap() {
    return ImmutableMap.of("com.gallarex.btbattery.services.realtime_data.DataClearHubIdUnattendedWorker",
        dataClearHubIdUnattendedWorkerFactoryProvider,
        "com.gallarex.btbattery.services.realtime_data.DataCreateEmptySnapshotWorker",
        dataCreateEmptySnapshotWorkerFactoryProvider,
        "com.gallarex.btbattery.services.realtime_data.DataFetchHubIdWorker",
        dataFetchHubIdWorkerFactoryProvider,
        "com.gallarex.btbattery.services.realtime_data.DataReceivingWorker",
        dataReceivingWorkerFactoryProvider,
        "com.gallarex.btbattery.services.realtime_data.DataSendingWorker", dataSendingWorkerFactoryProvider);
  }

  /**
   * Shares the DeviceApi, Function and Scheduler with the other use cases, and receives its own
   * DeviceTypeResolver.
   */
  private GetDevicesUseCase createGetDevicesUseCase() {
    return new GetDevicesUseCase((DeviceApi) deviceApiProvider.get(), (Function) deviceFilterProvider.get(),
        (Scheduler) converterProvider.get(), createNetworkRequestContext());
  }

  /**
   * Reached only through cached id 26. The base URL and HTTP configuration come from no-argument
   * module calls.
   */
  private Retrofit createRestClient() {
    return SessionModule.provideSession((OkHttpClient) httpClientProvider.get(), BaseUrlProvider.provideBaseUrlValue(),
        ProvideHttpConfig.provideHttpConfig());
  }

  /**
   * Called by both createWorkConfiguration and injectApplication. Each call builds a separate
   * factory over a separate map.
   */
  private HiltWorkerFactory createWorkerFactory() {
    return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(createWorkerFactoryMap());
  }

  private Set createInterceptors() {
    // The HTTP client from createHttpClient gets all four interceptors in this set. Auth is built
    // on a fresh Session, debug comes from the public debugInterceptor(), and logging and headers
    // come from no-argument factories.
    return ImmutableSet.of(createAuthInterceptor(), licenseOptions(), HttpServiceProvider.provideHttpService(),
        ProvideNetworkService.provideNetworkService());
  }

  /**
   * The scheduler is used here as DeviceCallbacks. PowerStateService also takes the id 100 slot in
   * createTaskMap, so it must implement Component as well.
   */
  private PowerStateService createPowerStateService() {
    return PairingModule.providePairing(createSessionStore(), createEventBus(), createClockProvider(),
        (DeviceCallbacks) dataWorkSchedulerProvider.get());
  }

  /**
   * Reached only through cached id 15, so there is one NotificationManager per component.
   */
  private NotificationManager createNotificationManager() {
    return ProvideNotificationManagerFactory.provide(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * Resolves the cached NotificationManager and the application Context. The result is cached as
   * id 14.
   */
  private HubNotificationManager createHubNotifier() {
    return NotificationProvider.provideNotifications(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule),
        (NotificationManager) notificationManagerProvider.get());
  }

  /**
   * Reached only through cached id 27. The interceptor set is built once, during that first build.
   */
  private OkHttpClient createHttpClient() {
    return ProvideInterceptors.provideInterceptors(createInterceptors());
  }

  /**
   * Returns a PollingController. It is not cached, so every worker and every polling receiver gets
   * its own module call.
   */
  private PollingController createServicePreferences() {
    return ProvidePollingController.providePollingController(mainApplication());
  }

  /**
   * Resolves the adapter (1) and the connection callbacks (3); building 3 in turn resolves the
   * realtime client (4). Cached as id 0 and reused elsewhere as ListenerRegistry.
   */
  private DeviceManager createDeviceManager() {
    return ScannerProvider.provideScanner(createBleSettings(),
        (DeviceManager.DeviceStore) deviceRegistryAdapterProvider.get(),
        (DeviceConnectionCallbacks) bluetoothScannerProvider.get());
  }

  private DeviceState createSessionManager() {
    // The DeviceState binding is supplied by AppComponentModule. Changes to what
    // DeviceState this graph hands out belong in that module.
    return AppComponentModule.provideAppComponent(mainApplication());
  }

  private DeviceTypeResolver createNetworkRequestContext() {
    // Each call pairs a new ControllerStore with a new DeviceRepository from the application
    // factories.
    return new DeviceTypeResolver(createRemoteNetwork(), createBluetoothRepository());
  }

  private Observable createRealtimeClient() {
    // The Observable binding is supplied by ProvideUsageStateProvider, fed with
    // the process lifecycle from ProvideMainHandlerFactory.provide().
    return ProvideUsageStateProvider.provideUsageStateProvider(ProvideMainHandlerFactory.provide());
  }

  /**
   * The gateway object must also be a RealtimeDataService.DataFilter. Because the gateway is
   * resolved here, the first build of id 6 also builds 11, 5, 16 and 12.
   */
  private RealtimeDataService createRealtimeDataService() {
    return ProvideRealtimeDataHandler.provideRealtimeDataHandler((DeviceCallbacks) dataWorkSchedulerProvider.get(),
        logicalConnectionsManagerProvider, deviceManagerProvider,
        (RealtimeDataService.DataFilter) realtimeDataGatewayProvider.get(), (DataStore) databaseProvider.get());
  }

  /**
   * Session from AccountModule. It is not cached, and the auth interceptor, presenters, workers
   * and fragments each make separate calls.
   */
  private Session createEventBus() {
    return AccountModule.provideAccount(mainApplication());
  }

  /**
   * The SnapshotSource is a bound method reference. The gateway is resolved right here, and every
   * later use of the source calls hostedDevices on that one cached gateway. Resolving the
   * scheduler, the manager and the gateway can trigger the realtime chain the first time.
   */
  private DeviceDataManager createDeviceDataManager() {
    return ProvideRealtimeDataSource.provideRealtimeDataSource((DeviceCallbacks) dataWorkSchedulerProvider.get(),
        (SessionRegistry) logicalConnectionsManagerProvider.get(), (DataStore) databaseProvider.get(),
        (DeviceDataManager.SnapshotSource) ((RealtimeDataGateway) realtimeDataGatewayProvider.get())::hostedDevices, (Store) realtimeDataProvider.get(),
        createSensorStore(), createRemoteNetwork(), createPollingState(), createProfileStore(), createUnitProvider(),
        createPirConfig(), createSessionManager(), (Scheduler) converterProvider.get());
  }

  /**
   * Not cached. Only the polling receiver injection uses it.
   */
  private SubscriptionHolder createSubscriptionHolder() {
    return ProvideSubscriptionHolder.provideSubscriptionHolder(mainApplication());
  }

  /**
   * Casts the realtime data service to DeviceTransferListener. The first get() of id 35 may
   * therefore build the whole chain behind id 6.
   */
  private PollDeviceDataUseCase createPollDeviceDataUseCase() {
    return new PollDeviceDataUseCase((DeviceApi) deviceApiProvider.get(),
        (DeviceTransferListener) realtimeDataServiceProvider.get(), (Function) deviceFilterProvider.get(),
        (Scheduler) converterProvider.get());
  }

  /**
   * ProfileBatteryStore from AnalyticsModule. Mappers, presenters and the gateway each make
   * separate calls.
   */
  private ProfileBatteryStore createSensorStore() {
    return AnalyticsModule.provideAnalytics(mainApplication());
  }

  /**
   * Builds the interceptor on a fresh Session, not one shared with the presenters.
   */
  private Interceptor createAuthInterceptor() {
    return HttpClientProvider.provideHttpClient(createEventBus());
  }

  /**
   * Cached as id 3. It shares the realtime client (4) with createScanCallbackRegistry.
   */
  private DeviceConnectionCallbacks createBluetoothScanner() {
    return BluetoothProvider.provideBluetooth(createSessionManager(), (Observable) realtimeClientProvider.get(),
        createHubService(), ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * The only use case that also takes the cached Store.
   */
  private SendDeviceDataUseCase createSendDeviceDataUseCase() {
    return new SendDeviceDataUseCase((Store) realtimeDataProvider.get(), (DeviceApi) deviceApiProvider.get(),
        (Function) deviceFilterProvider.get(), (Scheduler) converterProvider.get());
  }

  private StateMachine createHubService() {
    // The StateMachine binding is supplied by TokenModule.
    return TokenModule.provideToken(mainApplication());
  }

  /**
   * Cached as id 36. It shares the executor (10) with the scheduler and resolves the logical
   * connections manager.
   */
  private DeviceSyncMonitor createDeviceSyncMonitor() {
    return RealtimeExecutorProvider.provideRealtimeExecutor((SessionRegistry) logicalConnectionsManagerProvider.get(),
        createBluetoothRepository(), createClockProvider(), createEventBus(), (Executor) executorProvider.get());
  }

  /**
   * Returns app.devices2.DeviceRegistry. Its only caller is the PIR receiver injection.
   */
  private app.devices2.DeviceRegistry createPirSettings() {
    return ProvideDeviceRegistry.provideDeviceRegistry(mainApplication());
  }

  /**
   * Resolves the device manager as ListenerRegistry and the notifier as UnsupportedHubNotifier.
   * Cached as id 43, it fills the 105 slot of the task map.
   */
  private HubSessionHandler createHubNotificationHandler() {
    return ConnectionModule.provideConnection((ListenerRegistry) deviceManagerProvider.get(),
        (UnsupportedHubNotifier) hubNotifierProvider.get(), (Scheduler) converterProvider.get());
  }

  /**
   * Not cached. suggestionSource(), DetailMapper, PeldevikSnapshotMapper and
   * PeldevikGroupPresenter each make separate calls.
   */
  private DeviceLink createUserSettings() {
    return ProvideDeviceLink.provideDeviceLink(mainApplication());
  }

  /**
   * Shares the DataStore with GetDeviceIdUseCase and, like it, uses the cached Function and
   * Scheduler.
   */
  private UpdateAddressUseCase createUploadDataUseCase() {
    return new UpdateAddressUseCase((DeviceApi) deviceApiProvider.get(), (DataStore) databaseProvider.get(),
        (Function) deviceFilterProvider.get(), (Scheduler) converterProvider.get());
  }

  /**
   * Not cached. DeviceDataManager, HistoryPresenter and DevicesPresenter each make separate calls.
   */
  private DeviceRegistry createPirConfig() {
    return ProvideCollectorDeviceRegistry.provideCollectorDeviceRegistry(mainApplication());
  }

  /**
   * Reached through bare id 9, so each get() of workManagerProvider calls
   * ProvideWorkManagerFactory.provide again.
   */
  private WorkManager createWorkManager() {
    return ProvideWorkManagerFactory.provide(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * Not cached. Each call builds a new SuggestionSource through SyncModule from four fresh module
   * calls and the cached logical connections manager.
   */
  @Override
  public SuggestionSource suggestionSource() {
    return SyncModule.provideSync((SessionRegistry) logicalConnectionsManagerProvider.get(),
        createRemoteNetwork(), createBluetoothRepository(), createUserSettings(), createStatusFormatter());
  }

  @Override
  public List components() {
    // The list comes from createTaskList and holds the three Component entries of
    // createTaskMap. The raw cast is unchecked.
    return (List) tasksProvider.get();
  }

  /**
   * The first call builds DeviceDataManager (17), which can in turn trigger the scheduler, the
   * logical connections manager, the gateway, the Store and the converter.
   */
  @Override
  public ServerSyncService serverSyncService() {
    return (ServerSyncService) deviceDataManagerProvider.get();
  }

  /**
   * Returns the id-21 object, the same one HistoryPresenter receives.
   */
  @Override
  public PowerManager2 powerManager() {
    return (PowerManager2) syncStatusObserverProvider.get();
  }

  /**
   * Fills the receiver's four fields from this component.
   */
  @Override
  public void onPirReceived(PirBroadcastReceiver receiver) {
    injectPirReceiver(receiver);
  }

  /**
   * Returns the cached Configuration, so every caller sees the same worker factory.
   */
  @Override
  public Configuration workConfiguration() {
    return (Configuration) workConfigurationProvider.get();
  }

  @Override
  public UserAgentInterceptor userAgentInterceptor() {
    // Makes its own ProvideNetworkService.provideNetworkService() call, separate from the one that
    // fills the interceptor set.
    return ProvideNetworkService.provideNetworkService();
  }

  /**
   * Returns the cached hub scanner. The first call builds 13, 14, 5 and its dependencies.
   */
  @Override
  public HubScanner hubScanner() {
    return (HubScanner) hubScannerProvider.get();
  }

  @Override
  public void inject(PollingBroadcastReceiver receiver) {
    injectPollingReceiver(receiver);
  }

  /**
   * Returns the logical connections manager through the delegate. The name does not describe what
   * is returned.
   */
  @Override
  public SessionRegistry storeListener() {
    return (SessionRegistry) logicalConnectionsManagerProvider.get();
  }

  @Override
  public void injectReceiver(LicenseNotificationBroadcastReceiver receiver) {
    injectLicenseReceiver(receiver);
  }

  /**
   * Returns the cached registry that createHubScanner also receives.
   */
  @Override
  public ScanCallbackRegistry scanCallbackRegistry() {
    return (ScanCallbackRegistry) scanCallbackRegistryProvider.get();
  }

  /**
   * Returns the cached device manager (id 0) cast to ListenerRegistry.
   */
  @Override
  public ListenerRegistry listenerRegistry() {
    return (ListenerRegistry) deviceManagerProvider.get();
  }

  /**
   * Not cached. createInterceptors calls this entry point too, so the interceptor held by the HTTP
   * client and the one an outside caller receives come from separate HttpCacheProvider calls.
   */
  @Override
  public ChuckerInterceptor licenseOptions() {
    return HttpCacheProvider.provideHttpCacheValue(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * Returns the cached id-20 PollTrigger.
   */
  @Override
  public PollTrigger analytics() {
    return (PollTrigger) workStatusObserverProvider.get();
  }

  @Override
  public void injectMainApplication(MainApplication application) {
    injectApplication(application);
  }

  /**
   * Returns the cached service (id 6). Its first call triggers the 6, 11, 5, 16 chain traced in
   * initialize.
   */
  @Override
  public DeviceSyncService deviceSyncService() {
    return (DeviceSyncService) realtimeDataServiceProvider.get();
  }

  /**
   * Returns a new builder on every call. Each build() of that builder makes a separate retained
   * component that shares this root.
   */
  @Override
  public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilder(self);
  }

  /**
   * Collects the one required module. Calling the setter twice keeps only the last value.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    public Builder applicationContextModule(ApplicationContextModule applicationContextModuleParam) {
      // The argument goes through Preconditions.checkNotNull before it is stored.
      applicationContextModule = (ApplicationContextModule) Preconditions.checkNotNull(applicationContextModuleParam);
      return this;
    }

    public BaseViewModelComponent build() {
      // applicationContextModule stays null unless applicationContextModule(...) was called.
      // build() hands the field, with ApplicationContextModule.class, to Preconditions.checkBuilderRequirement before constructing the component.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new AppComponent(applicationContextModule);
    }

    /**
     * Private, so builder() is the only way to obtain one.
     */
    private Builder() {
    }
  }

  /**
   * One class backs 46 bindings, ids 0 to 45. The id is fixed at construction. This class does no
   * caching of its own; caching comes from the DoubleCheck wrappers in initialize.
   */
  private static final class SwitchingProvider implements Provider {
    private final AppComponent appComponent;

    private final int id;

    SwitchingProvider(AppComponent appComponent, int id) {
      this.appComponent = appComponent;
      this.id = id;
    }

    @Override
    public Object get() {
      // Each case must match the id given to the same field in initialize; adding a binding means
      // adding both. Ids 10, 19, 28, 37 and 45 call no-argument modules directly, without a create
      // method.
      switch (id) {
        case 0:
          return appComponent.createDeviceManager();
        case 1:
          return appComponent.createDeviceRegistryAdapter();
        case 2:
          return appComponent.createDeviceRegistry();
        case 3:
          return appComponent.createBluetoothScanner();
        case 4:
          return appComponent.createRealtimeClient();
        case 5:
          return appComponent.createLogicalConnectionsManager();
        case 6:
          return appComponent.createRealtimeDataService();
        case 7:
          return appComponent.createDataWorkScheduler();
        case 8:
          return appComponent.createDatabase();
        case 9:
          return appComponent.createWorkManager();
        case 10:
          return ProvideExecutor.provideExecutor();
        case 11:
          return appComponent.createRealtimeDataGateway();
        case 12:
          return appComponent.createHubScanner();
        case 13:
          return appComponent.createScanCallbackRegistry();
        case 14:
          return appComponent.createHubNotifier();
        case 15:
          return appComponent.createNotificationManager();
        case 16:
          return appComponent.createDeviceStateAdapter();
        case 17:
          return appComponent.createDeviceDataManager();
        case 18:
          return appComponent.createRealtimeData();
        case 19:
          return ProvideMainHandler.provideMainHandler();
        case 20:
          return appComponent.createWorkStatusObserver();
        case 21:
          return appComponent.createSyncStatusObserver();
        case 22:
          return appComponent.createWorkConfiguration();
        case 23:
          return appComponent.createDataClearHubIdUnattendedWorkerFactory();
        case 24:
          return appComponent.createClearHubIdUseCase();
        case 25:
          return appComponent.createDeviceApi();
        case 26:
          return appComponent.createRestClient();
        case 27:
          return appComponent.createHttpClient();
        case 28:
          return ProvideFunction.provideFunction();
        case 29:
          return appComponent.createDataCreateEmptySnapshotWorkerFactory();
        case 30:
          return appComponent.createDataFetchHubIdWorkerFactory();
        case 31:
          return appComponent.createFetchHubIdUseCase();
        case 32:
          return appComponent.createDataReceivingWorkerFactory();
        case 33:
          return appComponent.createGetDevicesUseCase();
        case 34:
          return appComponent.createSyncDataUseCase();
        case 35:
          return appComponent.createPollDeviceDataUseCase();
        case 36:
          return appComponent.createDeviceSyncMonitor();
        case 37:
          return ProvideDataSyncer.provideDataSyncer();
        case 38:
          return appComponent.createDataSendingWorkerFactory();
        case 39:
          return appComponent.createUploadDataUseCase();
        case 40:
          return appComponent.createSendDeviceDataUseCase();
        case 41:
          return appComponent.createTaskList();
        case 42:
          return appComponent.createPowerStateService();
        case 43:
          return appComponent.createHubNotificationHandler();
        case 44:
          return appComponent.createSensorClient();
        case 45:
          return ClockModule.provideClock();
        default:
          // Unreachable for the ids assigned in initialize; reached only if a new id is assigned
          // there without a matching case.
          throw new AssertionError(id);
      }
    }
  }

  /**
   * Takes no inputs. Each build() returns a new retained component.
   */
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private final AppComponent appComponent;

    private ActivityRetainedComponentBuilder(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public BaseServiceComponent build() {
      return new ActivityRetainedComponentImpl(appComponent);
    }
  }

  /**
   * Holds only the retained lifecycle binding. It passes itself and the root to each activity
   * builder it creates.
   */
  private static final class ActivityRetainedComponentImpl extends BaseServiceComponent {
    private Provider lifecycleProvider;

    private final ActivityRetainedComponentImpl self = this;

    private final AppComponent appComponent;

    private ActivityRetainedComponentImpl(AppComponent appComponent) {
      this.appComponent = appComponent;
      initialize();
    }

    private void initialize() {
      // Caches the lifecycle, so each retained component returns one ActivityRetainedLifecycle for
      // its whole life.
      lifecycleProvider = DoubleCheck.provider(new RetainedSwitchingProvider(appComponent, self, 0));
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return (ActivityRetainedLifecycle) lifecycleProvider.get();
    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      // Returns a new builder on every call. Activities built from it share this retained
      // component.
      return new ActivityComponentBuilder(appComponent, self);
    }

    /**
     * Serves only id 0, and any other id throws AssertionError. It keeps references to both
     * components but uses neither.
     */
    private static final class RetainedSwitchingProvider implements Provider {
      private final AppComponent appComponent;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      private final int id;

      RetainedSwitchingProvider(AppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponent,
          int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.id = id;
      }

      @Override
      public Object get() {
        if (id != 0) {
          throw new AssertionError(id);
        }
        return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
      }
    }
  }

  /**
   * Per-activity component. It caches Resources for its own activity and offers bare providers for
   * presenters and ScopeResetTask that fragment components hand to fragments. It reaches root
   * bindings directly through appComponent's fields and create methods.
   */
  private static final class ActivityComponentImpl extends BaseActivityComponent {
    private Provider accountViewModelProvider;

    private Provider resourcesProvider;

    private Provider loginViewModelProvider;

    private Provider logoutViewModelProvider;

    private Provider scopeResetTaskProvider;

    private Provider hubsViewModelProvider;

    private final ActivityComponentImpl self = this;

    private final AppComponent appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final Activity activity;

    private ActivityComponentImpl(AppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponent,
        Activity activity) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activity = activity;
      initialize(activity);
    }

    private DetailMapper createDeviceStatusFormatter() {
      // Eleven arguments, with Resources last from this activity's resourcesProvider. A new
      // BatteryFormatter is built per formatter.
      return new DetailMapper(appComponent.createRemoteNetwork(), appComponent.createBluetoothRepository(),
          (DataStore) appComponent.databaseProvider.get(), appComponent.createUserSettings(),
          (HubScanner) appComponent.hubScannerProvider.get(), appComponent.createSessionManager(),
          appComponent.createClockProvider(), appComponent.createEventBus(), appComponent.createHubService(),
          createDateFormatter(), (Resources) resourcesProvider.get());
    }

    /**
     * Builds its own DetailMapper through createDeviceStatusFormatter, and makes its own
     * createDateFormatter call besides the one inside the DetailMapper.
     */
    private PeldevikSnapshotMapper createDeviceSummaryBuilder() {
      return new PeldevikSnapshotMapper(appComponent.createRemoteNetwork(), appComponent.createLicenseStore(),
          (DeviceStore) appComponent.deviceRegistryProvider.get(), createDeviceStatusFormatter(),
          appComponent.createUserSettings(), createDateFormatter());
    }

    /**
     * Builds a fresh ScopeResetTask directly rather than getting one from scopeResetTaskProvider,
     * so it shares none with the fragments.
     */
    private PermissionsAndServicesAccessPresenter createAccessPresenter() {
      return new PermissionsAndServicesAccessPresenter(createScopeResetTask(),
          (ListenerRegistry) appComponent.deviceManagerProvider.get(), appComponent.createHubService(),
          (FeatureFlags) appComponent.sensorClientProvider.get(), appComponent.createSessionManager(),
          appComponent.createLicenseStorage());
    }

    /**
     * Uses the activity, not the application Context. It is cached as id 2, so all of this
     * activity's presenters share one Resources.
     */
    private Resources createResources() {
      return ProvideResourcesFactory.provide(activity);
    }

    /**
     * Builds a new task on each call. The device manager and feature flags it uses are the shared
     * cached objects.
     */
    private ScopeResetTask createScopeResetTask() {
      return new ScopeResetTask((ListenerRegistry) appComponent.deviceManagerProvider.get(),
          appComponent.createSessionManager(), appComponent.createComponentRegistry(),
          (FeatureFlags) appComponent.sensorClientProvider.get());
    }

    /**
     * Built from the application Context, not the activity. It is not cached, so each mapper gets
     * its own call.
     */
    private BatteryFormatter createDateFormatter() {
      return StorageProvider.provideStorage(ApplicationContextModule_ProvideContextFactory.provideContext(appComponent.applicationContextModule));
    }

    /**
     * Takes only a fresh Session. Reached through bare id 0.
     */
    private AccountPresenter createAccountViewModel() {
      return new AccountPresenter(appComponent.createEventBus());
    }

    /**
     * Four fresh module calls. It is used only inside createHubListPresenter.
     */
    private DeviceInfoMapper createHubListMapper() {
      return new DeviceInfoMapper(appComponent.createSensorStore(), appComponent.createRemoteNetwork(),
          appComponent.createUnitProvider(), appComponent.createProfileStore());
    }

    /**
     * Wraps a new DeviceInfoMapper. Each DevicesPresenterImpl gets its own chain of both.
     */
    private GroupMapper createHubListPresenter() {
      return new GroupMapper(createHubListMapper());
    }

    /**
     * Combines four cached root objects with fresh module calls and a new GroupMapper. Reached
     * through bare id 5, so each get() returns a new presenter.
     */
    private DevicesPresenterImpl createHubsViewModel() {
      return new DevicesPresenterImpl((DeviceStore) appComponent.deviceRegistryProvider.get(),
          appComponent.createSensorStore(), appComponent.createRemoteNetwork(),
          (SessionRegistry) appComponent.logicalConnectionsManagerProvider.get(),
          (ListenerRegistry) appComponent.deviceManagerProvider.get(),
          (FeatureFlags) appComponent.sensorClientProvider.get(), createHubListPresenter());
    }

    /**
     * Only Resources (id 2) is cached. Ids 0, 1, 3, 4 and 5 build a new object on every get(). The
     * id assignments do not run in numeric order, which is harmless because get() looks up the
     * case by id.
     */
    private void initialize(Activity activityParam) {
      accountViewModelProvider = new ActivitySwitchingProvider(appComponent, activityRetainedComponent, self, 0);
      resourcesProvider = DoubleCheck.provider(new ActivitySwitchingProvider(appComponent, activityRetainedComponent, self, 2));
      loginViewModelProvider = new ActivitySwitchingProvider(appComponent, activityRetainedComponent, self, 1);
      logoutViewModelProvider = new ActivitySwitchingProvider(appComponent, activityRetainedComponent, self, 3);
      scopeResetTaskProvider = new ActivitySwitchingProvider(appComponent, activityRetainedComponent, self, 4);
      hubsViewModelProvider = new ActivitySwitchingProvider(appComponent, activityRetainedComponent, self, 5);
    }

    /**
     * Sets one field from a fresh Session and returns the same activity.
     */
    private MainActivity injectMainActivityMembers(MainActivity mainActivity) {
      MainActivityInjector.injectPresenter(mainActivity, appComponent.createEventBus());
      return mainActivity;
    }

    /**
     * Builds a new LoginUseCase for each presenter. Resources comes from the activity's cached
     * provider, and the two URIs come from no-argument modules.
     */
    private LoginPresenter createLoginViewModel() {
      return new LoginPresenter(createLoginUseCase(), appComponent.createEventBus(),
          ProvideFallbackUri.provideFallbackUri(), ProvideUri.provideUri(),
          appComponent.createComponentRegistry(), appComponent.createClockProvider(),
          (Resources) resourcesProvider.get());
    }

    /**
     * Like the root use cases, it shares the cached DeviceApi, Function and Scheduler.
     */
    private LoginUseCase createLoginUseCase() {
      return new LoginUseCase((DeviceApi) appComponent.deviceApiProvider.get(),
          (Function) appComponent.deviceFilterProvider.get(), (Scheduler) appComponent.converterProvider.get());
    }

    private SplashPresenter createLogoutViewModel() {
      // Built through SplashPresenterFactory.create, not a constructor, with Resources last.
      return SplashPresenterFactory.createSplashPresenter(appComponent.createEventBus(), appComponent.createClockProvider(),
          appComponent.createSessionStore(), appComponent.createComponentRegistry(),
          (Resources) resourcesProvider.get());
    }

    @Override
    public void inject(MainActivity mainActivity) {
      injectMainActivityMembers(mainActivity);
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      // Returns a new builder on every call. Its fragment components share this activity's
      // Resources and providers.
      return new FragmentComponentBuilder(appComponent, activityRetainedComponent, self);
    }

    /**
     * Serves ids 0 to 5 for this activity. It keeps all three component references, but only the
     * activity component is used.
     */
    private static final class ActivitySwitchingProvider implements Provider {
      private final AppComponent appComponent;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      private final ActivityComponentImpl activityComponent;

      private final int id;

      ActivitySwitchingProvider(AppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponent,
          ActivityComponentImpl activityComponent, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.activityComponent = activityComponent;
        this.id = id;
      }

      @Override
      public Object get() {
        // 0 builds AccountPresenter, 1 LoginPresenter, 2 Resources, 3 SplashPresenter, 4
        // ScopeResetTask and 5 DevicesPresenterImpl. Any other id throws AssertionError.
        int currentId = id;
        if (currentId != 0) {
          if (currentId != 1) {
            if (currentId != 2) {
              if (currentId != 3) {
                if (currentId != 4) {
                  if (currentId != 5) {
                    throw new AssertionError(id);
                  }
                  return activityComponent.createHubsViewModel();
                }
                return activityComponent.createScopeResetTask();
              }
              return activityComponent.createLogoutViewModel();
            }
            return activityComponent.createResources();
          }
          return activityComponent.createLoginViewModel();
        }
        return activityComponent.createAccountViewModel();
      }
    }
  }

  /**
   * Per-fragment component. Its two bare use-case providers and its assisted factories build new
   * objects on demand. Everything else comes from the activity and root components, which it
   * reaches directly.
   */
  private static final class FragmentComponentImpl extends BaseFragmentComponent {
    private Provider registerDeviceUseCaseProvider;

    private Provider findDeviceUseCaseProvider;

    private final FragmentComponentImpl self = this;

    private final AppComponent appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ActivityComponentImpl activityComponent;

    private FragmentComponentImpl(AppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponent,
        ActivityComponentImpl activityComponent, Fragment fragment) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
      initialize(fragment);
    }

    private HubsFragment injectHubsFragmentMembers(HubsFragment fragment) {
      // The fragment receives the provider itself, and every get() it makes builds a new
      // DevicesPresenterImpl.
      HubsFragmentMembersInjector.injectPresenter(fragment, activityComponent.hubsViewModelProvider);
      return fragment;
    }

    /**
     * Passes the bare provider, so every get() the fragment makes builds a new LoginPresenter.
     */
    private LoginFragment injectLoginFragmentMembers(LoginFragment fragment) {
      LoginFragmentMembersInjector.injectLoginFragmentDependency(fragment, activityComponent.loginViewModelProvider);
      return fragment;
    }

    /**
     * Passes the bare provider for id 3, so each get() builds a new SplashPresenter.
     */
    private LogoutDialogFragment injectLogoutDialogFragmentMembers(LogoutDialogFragment fragment) {
      LogoutDialogFragmentMembersInjector.injectLogoutDialogDependency(fragment, activityComponent.logoutViewModelProvider);
      return fragment;
    }

    /**
     * Supplies a factory rather than a presenter. The fragment passes its own id string to create.
     */
    private PeldevikGroupDetailsFragment injectPeldevikGroupDetailsFragmentMembers(
        PeldevikGroupDetailsFragment fragment) {
      PeldevikGroupDetailsFragmentBinder.setFragmentState(fragment,
          createPeldevikGroupViewModelFactory());
      return fragment;
    }

    /**
     * Resolves the cached scheduler as DeviceCallbacks, the same object the workers use.
     */
    private NoNetworkDialogFragment injectNoNetworkDialogFragmentMembers(NoNetworkDialogFragment fragment) {
      NoNetworkDialogFragmentInjector.injectRealtimeData(fragment,
          (DeviceCallbacks) appComponent.dataWorkSchedulerProvider.get());
      return fragment;
    }

    /**
     * Supplies a factory. Each create(hub) builds a new HubDetailPresenter for that hub.
     */
    private RemoveHubDialogFragment injectRemoveHubDialogFragmentMembers(RemoveHubDialogFragment fragment) {
      RemoveHubDialogFragmentMembersInjector.injectPresenter(fragment, createRemoveHubViewModelFactory());
      return fragment;
    }

    /**
     * Five values come from fresh module calls or cached root objects. The sixth is a bare
     * provider from the activity.
     */
    private GeneralSettingsFragment injectSettingsFragmentMembers(GeneralSettingsFragment fragment) {
      GeneralSettingsFragmentInjector.injectAppSettings(fragment, appComponent.createSessionManager());
      GeneralSettingsFragmentInjector.injectServerSyncSettings(fragment, appComponent.createEventBus());
      GeneralSettingsFragmentInjector.injectServiceManager(fragment, appComponent.createComponentRegistry());
      GeneralSettingsFragmentInjector.injectBluetoothAdapter(fragment, appComponent.createHubService());
      GeneralSettingsFragmentInjector.injectPermissionChecker(fragment, (FeatureFlags) appComponent.sensorClientProvider.get());
      // GeneralSettingsFragment and DeviceDiscoveryFragment both receive this activity's
      // scopeResetTaskProvider. Because it is bare, every get() creates a new ScopeResetTask.
      GeneralSettingsFragmentInjector.injectMultiplexerProvider(fragment, activityComponent.scopeResetTaskProvider);
      return fragment;
    }

    /**
     * Supplies a factory. Each create(id) builds a new HistoryPresenter.
     */
    private VoltmeterStatisticFragment injectVoltmeterStatisticFragmentMembers(VoltmeterStatisticFragment fragment) {
      StatisticFragmentInjector.injectComponent(fragment,
          createVoltmeterStatisticViewModelFactory());
      return fragment;
    }

    /**
     * The id is passed last. Each presenter ends up with two DetailMappers, one from the summary
     * builder and one of its own, and three createDateFormatter calls: one inside each
     * DetailMapper plus the summary builder's own.
     */
    private PeldevikGroupPresenter createPeldevikGroupViewModel(String id) {
      return new PeldevikGroupPresenter((SessionRegistry) appComponent.logicalConnectionsManagerProvider.get(),
          (DataStore) appComponent.databaseProvider.get(), appComponent.createRemoteNetwork(),
          (DeviceStore) appComponent.deviceRegistryProvider.get(), appComponent.createUserSettings(),
          appComponent.createHubService(), activityComponent.createDeviceSummaryBuilder(),
          activityComponent.createDeviceStatusFormatter(), id);
    }

    /**
     * The returned factory calls back through self, so every presenter it creates uses this
     * fragment component's parents.
     */
    private PeldevikGroupPresenter.PeldevikPresenterFactory createPeldevikGroupViewModelFactory() {
      return new PeldevikGroupPresenter.PeldevikPresenterFactory() {
        @Override
        public PeldevikGroupPresenter create(String id) {
          return self.createPeldevikGroupViewModel(id);
        }
      };
    }

    /**
     * Built through HubDetailPresenterFactory.create, not a constructor, with the hub as the last
     * argument.
     */
    private HubDetailPresenter createRemoveHubViewModel(HubDeviceId hub) {
      return HubDetailPresenterFactory.create((DeviceStore) appComponent.deviceRegistryProvider.get(),
          (SessionRegistry) appComponent.logicalConnectionsManagerProvider.get(),
          (ListenerRegistry) appComponent.deviceManagerProvider.get(), appComponent.createSensorStore(),
          appComponent.createRemoteNetwork(), appComponent.createProfileStore(), appComponent.createUnitProvider(),
          hub);
    }

    /**
     * Each create call forwards the hub to createRemoveHubViewModel.
     */
    private HubDetailPresenter.Factory createRemoveHubViewModelFactory() {
      return new HubDetailPresenter.Factory() {
        @Override
        public HubDetailPresenter create(HubDeviceId hub) {
          return self.createRemoveHubViewModel(hub);
        }
      };
    }

    /**
     * Shares the cached PowerManager2 (21) and gets fresh ProfileStore and DeviceRegistry calls.
     */
    private HistoryPresenter createVoltmeterStatisticViewModel(String id) {
      return new HistoryPresenter(appComponent.createProfileStore(),
          (PowerManager2) appComponent.syncStatusObserverProvider.get(), appComponent.createPirConfig(), id);
    }

    /**
     * Each create call forwards the id to createVoltmeterStatisticViewModel.
     */
    private HistoryPresenter.Factory createVoltmeterStatisticViewModelFactory() {
      return new HistoryPresenter.Factory() {
        @Override
        public HistoryPresenter create(String id) {
          return self.createVoltmeterStatisticViewModel(id);
        }
      };
    }

    /**
     * Backs DevicesPresenter.Factory. Every call builds a new DetailMapper and
     * PeldevikSnapshotMapper for the presenter it creates.
     */
    private DevicesPresenter createDevicesPresenter(ScheduledDevice licenseStorage, LicenseChecker licenseChecker,
        ProfileBatteryStore sensorInfo, ProfileBatteryStore otherSensorInfo, ControllerStore remoteDevice,
        ControllerStore otherRemoteDevice, app.devices5.DeviceLookup unitInfo, ProfileStore profile, ProfileRepository firmwareInfo,
        devices.model.DeviceStore licenseDetails, app.device4.ProfileStore locationInfo, DeviceLink userSettings,
        DeviceEventSource displayOptions, app.devices2.DeviceRegistry pirSettings, IntListener serviceStatus,
        DeviceStateMapper firstAccessState, GroupedDeviceMapper secondAccessState, LegacyBatteryMapper thirdAccessState,
        HubStatusBuilder accessRequest, StatusMapper fourthAccessState, PermissionsWatcher permissionChecker) {
      // The first fourteen arguments come from the graph, ending with the converter. The
      // twenty-one that follow are the caller's, forwarded in the order received. Two ProfileBatteryStore
      // and two ControllerStore parameters share types, so swapping any two of them
      // still compiles and silently changes behaviour.
      return new DevicesPresenter(appComponent.createSessionManager(),
          (DeviceStore) appComponent.deviceRegistryProvider.get(), (DataStore) appComponent.databaseProvider.get(),
          appComponent.createPirConfig(), (SessionRegistry) appComponent.logicalConnectionsManagerProvider.get(),
          (ListenerRegistry) appComponent.deviceManagerProvider.get(),
          activityComponent.createDeviceStatusFormatter(), activityComponent.createDeviceSummaryBuilder(),
          appComponent.createEventBus(), appComponent.createClockProvider(), appComponent.createHubService(),
          (Resources) activityComponent.resourcesProvider.get(),
          (DeviceSyncListener) appComponent.deviceSyncMonitorProvider.get(),
          (Scheduler) appComponent.converterProvider.get(), licenseStorage, licenseChecker, sensorInfo, otherSensorInfo,
          remoteDevice, otherRemoteDevice, unitInfo, profile, firmwareInfo, licenseDetails, locationInfo,
          userSettings, displayOptions, pirSettings, serviceStatus, firstAccessState, secondAccessState,
          thirdAccessState, accessRequest, fourthAccessState, permissionChecker);
    }

    /**
     * Every create builds a new DevicesPresenter from the caller's 21 values plus graph objects
     * resolved at that moment.
     */
    private DevicesPresenter.Factory createDevicesPresenterFactory() {
      return new DevicesPresenter.Factory() {
        @Override
        public DevicesPresenter create(ScheduledDevice licenseStorage, LicenseChecker licenseChecker,
            ProfileBatteryStore sensorInfo, ProfileBatteryStore otherSensorInfo, ControllerStore remoteDevice,
            ControllerStore otherRemoteDevice, app.devices5.DeviceLookup unitInfo, ProfileStore profile, ProfileRepository firmwareInfo,
            devices.model.DeviceStore licenseDetails, app.device4.ProfileStore locationInfo, DeviceLink userSettings,
            DeviceEventSource displayOptions, app.devices2.DeviceRegistry pirSettings, IntListener serviceStatus,
            DeviceStateMapper firstAccessState, GroupedDeviceMapper secondAccessState, LegacyBatteryMapper thirdAccessState,
            HubStatusBuilder accessRequest, StatusMapper fourthAccessState, PermissionsWatcher permissionChecker) {
          // Forwards all 21 arguments in the same order. Because several parameters share types,
          // reordering them here would still compile.
          return self.createDevicesPresenter(licenseStorage, licenseChecker, sensorInfo, otherSensorInfo,
              remoteDevice, otherRemoteDevice, unitInfo, profile, firmwareInfo, licenseDetails, locationInfo,
              userSettings, displayOptions, pirSettings, serviceStatus, firstAccessState, secondAccessState,
              thirdAccessState, accessRequest, fourthAccessState, permissionChecker);
        }
      };
    }

    /**
     * The only use case here that also takes a fresh Session.
     */
    private FetchDevicesUseCase createRegisterDeviceUseCase() {
      return new FetchDevicesUseCase((DeviceApi) appComponent.deviceApiProvider.get(),
          appComponent.createEventBus(), (Function) appComponent.deviceFilterProvider.get(),
          (Scheduler) appComponent.converterProvider.get());
    }

    /**
     * Shares the cached DeviceApi, Function and Scheduler with the other use cases.
     */
    private FetchFullDeviceDataUseCase createFindDeviceUseCase() {
      return new FetchFullDeviceDataUseCase((DeviceApi) appComponent.deviceApiProvider.get(),
          (Function) appComponent.deviceFilterProvider.get(), (Scheduler) appComponent.converterProvider.get());
    }

    /**
     * Both providers are bare, so the discovery fragment gets a new use case on every get().
     */
    private void initialize(Fragment fragment) {
      registerDeviceUseCaseProvider = new FragmentSwitchingProvider(appComponent, activityRetainedComponent,
          activityComponent, self, 0);
      findDeviceUseCaseProvider = new FragmentSwitchingProvider(appComponent, activityRetainedComponent,
          activityComponent, self, 1);
    }

    /**
     * Passes the activity's bare id-0 provider, so every get() builds a new AccountPresenter.
     */
    private AccountFragment injectAccountFragmentMembers(AccountFragment fragment) {
      AccountFragmentInjector.injectPresenterProvider(fragment, activityComponent.accountViewModelProvider);
      return fragment;
    }

    /**
     * Passes three bare providers and resolves four cached root objects. Resolving the realtime
     * data service can trigger the 6, 11, 5, 16 chain the first time. The last value is
     * ClockModule's clock cast to Counter.
     */
    private DeviceDiscoveryFragment injectDeviceDiscoveryFragmentMembers(DeviceDiscoveryFragment fragment) {
      DeviceDiscoveryFragmentInjector.setViewHolder(fragment, activityComponent.scopeResetTaskProvider);
      DeviceDiscoveryFragmentInjector.setDeviceSource(fragment, registerDeviceUseCaseProvider);
      DeviceDiscoveryFragmentInjector.setBondManager(fragment, findDeviceUseCaseProvider);
      DeviceDiscoveryFragmentInjector.setRealtimeDataService(fragment,
          (DeviceSyncService) appComponent.realtimeDataServiceProvider.get());
      DeviceDiscoveryFragmentInjector.setPreferences(fragment, (HubScanner) appComponent.hubScannerProvider.get());
      DeviceDiscoveryFragmentInjector.setDataStore(fragment, (Scheduler) appComponent.converterProvider.get());
      DeviceDiscoveryFragmentInjector.setRefCounter(fragment,
          (Counter) appComponent.discoveryConfigProvider.get());
      return fragment;
    }

    /**
     * The access presenter is built fresh, with its own ScopeResetTask apart from
     * scopeResetTaskProvider.
     */
    private DevicesFragment injectDevicesFragmentMembers(DevicesFragment fragment) {
      DevicesFragmentInjector.injectNavigator(fragment, createDevicesPresenterFactory());
      DevicesFragmentInjector.injectPresenter(fragment, activityComponent.createAccessPresenter());
      return fragment;
    }

    /**
     * Each injection builds a new factory for the fragment.
     */
    @Override
    public void injectFragment(PeldevikGroupDetailsFragment fragment) {
      injectPeldevikGroupDetailsFragmentMembers(fragment);
    }

    @Override
    public void injectVoltmeterStatisticFragment(VoltmeterStatisticFragment fragment) {
      injectVoltmeterStatisticFragmentMembers(fragment);
    }

    @Override
    public void injectRemoveHubDialogFragment(RemoveHubDialogFragment fragment) {
      injectRemoveHubDialogFragmentMembers(fragment);
    }

    @Override
    public void injectLogoutDialogFragment(LogoutDialogFragment fragment) {
      injectLogoutDialogFragmentMembers(fragment);
    }

    /**
     * The fragment receives the activity's hubsViewModelProvider, not a presenter.
     */
    @Override
    public void injectHubsFragment(HubsFragment fragment) {
      injectHubsFragmentMembers(fragment);
    }

    @Override
    public void injectInto(DevicesFragment fragment) {
      injectDevicesFragmentMembers(fragment);
    }

    @Override
    public void inject(LoginFragment fragment) {
      injectLoginFragmentMembers(fragment);
    }

    /**
     * Reads the root's cached services on every injection, so repeated injections share them.
     */
    @Override
    public void inject(DeviceDiscoveryFragment fragment) {
      injectDeviceDiscoveryFragmentMembers(fragment);
    }

    @Override
    public void onSettingsItem(GeneralSettingsFragment fragment) {
      injectSettingsFragmentMembers(fragment);
    }

    @Override
    public void inject(AccountFragment fragment) {
      injectAccountFragmentMembers(fragment);
    }

    /**
     * Resolves the cached scheduler, so every dialog instance shares it.
     */
    @Override
    public void onNoNetworkDialog(NoNetworkDialogFragment fragment) {
      injectNoNetworkDialogFragmentMembers(fragment);
    }

    /**
     * Serves ids 0 and 1 for this fragment component. Neither is wrapped in DoubleCheck.
     */
    private static final class FragmentSwitchingProvider implements Provider {
      private final AppComponent appComponent;

      private final ActivityRetainedComponentImpl activityRetainedComponent;

      private final ActivityComponentImpl activityComponent;

      private final FragmentComponentImpl fragmentComponent;

      private final int id;

      FragmentSwitchingProvider(AppComponent appComponent, ActivityRetainedComponentImpl activityRetainedComponent,
          ActivityComponentImpl activityComponent, FragmentComponentImpl fragmentComponent, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.activityComponent = activityComponent;
        this.fragmentComponent = fragmentComponent;
        this.id = id;
      }

      @Override
      public Object get() {
        // 0 builds FetchDevicesUseCase and 1 builds FetchFullDeviceDataUseCase. Any other id throws
        // AssertionError.
        int currentId = id;
        if (currentId != 0) {
          if (currentId != 1) {
            throw new AssertionError(id);
          }
          return fragmentComponent.createFindDeviceUseCase();
        }
        return fragmentComponent.createRegisterDeviceUseCase();
      }
    }
  }

  /**
   * The activity's fragmentComponentBuilder() creates a new one each time. fragment() must be
   * called before build().
   */
  private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    private Fragment fragment;

    private final AppComponent appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private final ActivityComponentImpl activityComponent;

    private FragmentComponentBuilder(AppComponent appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent, ActivityComponentImpl activityComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponent = activityComponent;
    }

    @Override
    public BaseFragmentComponent build() {
      // fragment stays null until fragment() is called. build() hands it, with Fragment.class, to Preconditions.checkBuilderRequirement
      // before building.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(appComponent, activityRetainedComponent, activityComponent, fragment);
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragmentParam) {
      fragment = (Fragment) Preconditions.checkNotNull(fragmentParam);
      return this;
    }
  }

  /**
   * The retained component's activityComponentBuilder() creates a new one each time. activity()
   * must be called before build().
   */
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    private Activity activity;

    private final AppComponent appComponent;

    private final ActivityRetainedComponentImpl activityRetainedComponent;

    private ActivityComponentBuilder(AppComponent appComponent,
        ActivityRetainedComponentImpl activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activityParam) {
      activity = (Activity) Preconditions.checkNotNull(activityParam);
      return this;
    }

    @Override
    public BaseActivityComponent build() {
      // activity stays null until activity() is called. build() hands it, with Activity.class, to Preconditions.checkBuilderRequirement
      // before building.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(appComponent, activityRetainedComponent, activity);
    }
  }
}
