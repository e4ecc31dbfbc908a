/*
 * Builds the application's object graph in one pass and queues its long-lived pieces on a
 * ComponentBootstrapper, which starts them later. initComponents takes Hilt-provided objects
 * through the AppDependencies entry point and creates repositories from a DatabaseHolder. It wires
 * them into Bluetooth, polling, alarm, notification, licensing and statistics objects, most of
 * which share one PreferencesSettings instance. Many created objects are both kept in protected
 * fields, which MainApplication's getters return, and added as components, so callers get the same
 * instances the bootstrapper starts. initComponents has to run before the bootstrapper's loadAll,
 * which needs the database set here and starts only the components added by then.
 */
package com.gallarex.btbattery;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.HandlerCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gallarex.btbattery.bluetooth.impl.BleDiscoveryScanner;
import com.gallarex.btbattery.bluetooth.impl.BluetoothNameMonitor;
import com.gallarex.btbattery.bluetooth.impl.BluetoothStateMonitor;
import com.gallarex.btbattery.bluetooth.impl.BluetoothTaskFactory;
import com.gallarex.btbattery.bluetooth.impl.ScanCallbackRegistry;
import com.gallarex.btbattery.dao.DatabaseHolder;
import com.gallarex.btbattery.network.ApiService;
import com.gallarex.btbattery.network.LicenseApi;
import com.gallarex.btbattery.network.UserAgentInterceptor;
import com.gallarex.btbattery.services.AlarmNotifier;
import com.gallarex.btbattery.services.AnalyticsReporter;
import com.gallarex.btbattery.services.BatteryAlarmService;
import com.gallarex.btbattery.services.BatteryAlarmService2;
import com.gallarex.btbattery.services.BatteryNotifier;
import com.gallarex.btbattery.services.BatteryPollingService;
import com.gallarex.btbattery.services.BatteryStatusService;
import com.gallarex.btbattery.services.ChargingAlarmController;
import com.gallarex.btbattery.services.MultiplexerPollingService;
import com.gallarex.btbattery.services.PermissionChecker;
import com.gallarex.btbattery.services.PreferencesSettings;
import com.gallarex.btbattery.services.StatusNotifier;
import com.gallarex.btbattery.services.permissions.PermissionsMonitor;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;
import com.gallarex.btbattery.services.realtime_data.ServerSyncService;

import app.energy.StatsApi;
import app.battery4.BatteryManager;
import app.battery2.ProfileBatteryStore;
import app.observers.TextSource;
import app.observers.StateMachine;
import app.device.SyncCoordinator;
import app.device.TemporalDeviceCleaner;
import component.Component;
import component.ComponentRegistry;
import component.DefaultComponentRegistry;
import component.FeatureFlags;
import device.DeviceRepository;
import device.PhysicalDevice;
import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;
import app.connection.StoreListener;
import devices.model.DeviceStore;
import dagger.hilt.EntryPoints;
import api.errors.ErrorMapper;
import app.profile.ProfileRepository;
import device.events.DeviceEventSource;
import connectivity.ConnectionManager;
import app.ui.base.MainThreadExecutor;
import okhttp3.OkHttpClient;
import app.bluetooth.hubs.BleGattServer;
import app.bluetooth.hubs.HubScanLifecycle;
import app.bluetooth.hubs.HubScanner;
import okhttp3.Interceptor;
import com.squareup.moshi.Moshi;
import licensing.LicenseChecker;
import licensing.LicenseManager;
import licensing.LicenseNotifier;
import app.codec.DeviceLink;
import app.device.sync.DeviceManager;
import peldevik.PeldevikListener;
import peldevik.PeldevikMonitor;
import peldevik.PeldevikNotifier;
import peldevik.ControllerStateHandler;
import peldevik.SuggestionSource;
import notifications.NotificationPermissionWatcher;
import app.pir.PirLostConnectionMonitor;
import app.pir.PirLostConnectionNotifier;
import app.pir.PirLostListener;
import app.pir.PirMovementMonitor;
import pir.PirPresenceMonitor;
import app.pir.PirVoltageNotifier;
import power.PowerManager2;
import presence.PresenceManager;
import app.braromex.ControllerStore;
import app.braromex.ProfileWriter;
import app.devices5.DeviceLookup;
import remote.DataStore;
import app.battery.wizard.ResourceFormatter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;
import app.bluetooth.BluetoothScanner;
import app.bluetooth.DeviceFeatureFactory;
import app.device.attributes.Store;
import scheduler.BackendFactory;
import scheduler.DeviceSimulator;
import scheduler.IdleStatusProvider;
import app.stats.PeldevikStatsCollector;
import app.stats.StatsHandler;
import app.stats.StatsSource;
import statsalarm.StatsScheduler;
import app.switcher.NotificationPoster;
import app.switcher.SmartSwitcherMonitor;
import app.switcher.SwitcherNotifier;
import app.switcher.SwitcherScheduler;
import polling.PollTrigger;
import app.voltmeter3.ProfileStore;
import app.voltmeter.status.VoltmeterNotifier;
import app.voltmeter.status.VoltmeterStatusMonitor;
import device.registry.DeviceRegistry;
import app.battery3.CurveNotifier;
import workmanager.WorkManagerSetup;

import java.util.List;

import java.util.Objects;

public class AppComponents {
    /**
     * The application context handed in by MainApplication; it is used for system services, the
     * Hilt entry point and every Android-bound collaborator built below.
     */
    private final Context appContext;

    // Components
    protected ComponentBootstrapper componentBootstrapper;
    /**
     * Every field in this block is assigned inside initComponents and read by MainApplication's
     * getters in the same package, so until initComponents has run they hold null.
     */
    protected AnalyticsReporter analyticsTracker;
    protected DatabaseHolder databaseHolder;
    protected StateMachine bluetoothGateway;
    protected SessionRegistry bluetoothManagerWrapper;
    protected DeviceFeatureFactory realtimeSource;
    protected BluetoothScanner networkClient;
    protected ScanCallbackRegistry bluetoothAdapterWrapper;
    protected BatteryPollingService batteryPollingService;
    protected MultiplexerPollingService multiplexerPollingService;
    /**
     * Holds the BatteryManager instance that is also added to the bootstrapper, so the getter
     * hands out the object that actually gets started.
     */
    protected app.device4.ProfileStore stateMachine;
    protected DeviceEventSource commandHandler;
    protected app.devices2.DeviceRegistry retryPolicy;
    protected DeviceLink apiClient;
    protected DeviceRegistry cacheManager;
    protected AlarmNotifier notificationRegistry;
    protected ProfileBatteryStore clockProvider;
    /**
     * One PreferencesSettings object serves as several of the interfaces MainApplication exposes
     * and fills more than one parameter of some constructors, so all those collaborators read and
     * change the same settings state.
     */
    protected PreferencesSettings preferences;
    protected DeviceStore settingsStore;
    protected TextSource connectionFactory;
    protected FeatureFlags clockSource;
    protected DeviceRepository notifications;
    protected PermissionsWatcher permissionsChecker;
    protected ListenerRegistry alarmScheduler;
    protected PirLostListener pirLostListener;
    /**
     * Maps a class to a supplier of its component; the HubScanLifecycle entry is present only on
     * API 26 and above, which decides whether it can be started at the end of initComponents.
     */
    protected ComponentRegistry injectorRegistry;
    protected DataStore analyticsRepo;
    protected Store historyStore;
    protected ControllerStore eventBus;
    protected StatsSource logger;
    protected LicenseChecker syncManager;
    protected HubScanner workScheduler;
    protected DeviceLookup sensorRegistry;
    protected ProfileStore alertConfig;
    protected StatsHandler httpClient;
    protected StatsApi fileStore;
    protected ProfileWriter userPreferences;
    protected PeldevikListener sessionStore;
    protected SuggestionSource deviceRepo;
    protected ProfileRepository dataCollector;
    protected ControllerStateHandler historyRepo;
    protected device.store.DeviceStore timeSource;
    /**
     * Retrofit instance for the license API; it has to exist before getService is called, which
     * initComponents does when building the LicenseManager.
     */
    protected Retrofit serviceRegistry;

    /**
     * The base URL comes from the system property btbattery.license.url when set, else from the
     * built-in default; the async RxJava2 adapter makes returned Rx types run their requests on
     * OkHttp's own threads rather than on the subscribing thread.
     */
    private Retrofit buildLicenseClient(OkHttpClient config) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("btbattery.license.url", "https://licenses.service.example/api/v1/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .addConverterFactory(MoshiConverterFactory.create(new Moshi.Builder().build()))
                .client(config)
                .build();
    }

    /**
     * OkHttp runs application interceptors in the order they are added, so the license options
     * interceptor sees each request before the user agent interceptor does.
     */
    private OkHttpClient buildLicenseConfig(final AppDependencies application) {
        return new OkHttpClient.Builder()
                .addInterceptor(application.licenseOptions())
                .addInterceptor(application.userAgentInterceptor())
                .build();
    }

    private static boolean isTestBuild() {
        return false;
    }

    /**
     * Passed to BleDiscoveryScanner as a method reference, so the flag is read from preferences at
     * each call rather than captured once when the scanner is built.
     */
    private boolean hasBluetoothAccess() {
        return preferences.isActive();
    }

    /**
     * Passed to BluetoothTaskFactory as a method reference and read from preferences on each call,
     * like hasBluetoothAccess.
     */
    private boolean hasLocationAccess() {
        return preferences.isActive();
    }

    /**
     * True when preferences hold a profile for the given device; BluetoothTaskFactory receives
     * this as a predicate.
     */
    private boolean isDeviceSupported(PhysicalDevice device) {
        return preferences.findProfile(device).isPresent();
    }

    /**
     * True only when all three preference flags hold; for example, with isVisible false the answer
     * is false whatever the other two say. BatteryPollingService receives it as a supplier.
     */
    private boolean canRunForeground() {
        return preferences.isRunning2() && preferences.isVisible() && preferences.isOpen();
    }

    /**
     * Supplier registered for HubScanLifecycle on API 26 and above, so this server is built only
     * when the registry entry is used. Its handler is async on the main looper, meaning its
     * messages are not held back by synchronization barriers.
     */
    private Component createSyncClient() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BluetoothManager.class);

        return new BleGattServer(appContext, bluetoothManagerWrapper, clockSource,
                batteryPollingService, clockProvider, stateMachine, eventBus, apiClient,
                alertConfig, cacheManager, sensorRegistry, commandHandler, bluetoothGateway,
                connectionFactory, bluetoothManager, preferences, HandlerCompat.createAsync(Looper.getMainLooper()));
    }

    /**
     * The class passed in must be a Retrofit service interface whose proxy implements ApiService;
     * Retrofit rejects non-interfaces, and a proxy that does not implement ApiService fails the
     * cast with ClassCastException.
     */
    public ApiService getService(Class type) {
        return (ApiService) serviceRegistry.create(type);
    }

    /**
     * requireNonNull turns a service the platform does not provide into an immediate
     * NullPointerException here instead of a later failure inside a collaborator.
     */
    private Object getSystemService(Class cls) {
        return Objects.requireNonNull(
                ContextCompat.getSystemService(appContext, cls)
        );
    }

    /**
     * Order matters throughout: repositories and preferences come first because nearly every
     * constructor takes them, serviceRegistry is built before the license API proxy is requested,
     * and objects are added to the bootstrapper only after all of them exist. The add order is the
     * start order.
     */
    void initComponents() {
        // appContext is the application itself, whose Hilt-generated component supplies the
        // collaborators this interface declares.
        AppDependencies application = (AppDependencies) EntryPoints.get(appContext,
                AppDependencies.class);

        this.componentBootstrapper = new ComponentBootstrapper();
        this.databaseHolder = new DatabaseHolder(appContext, new ResourceFormatter(appContext.getResources()));
        // Built before the method references to hasBluetoothAccess, canRunForeground and the
        // others can be called, since those all read it.
        this.preferences = new PreferencesSettings(appContext);

        // Both services are shared by several collaborators below; the alarm manager goes to
        // polling, permission checking and stats scheduling, and the notification manager goes to
        // every notifier.
        final AlarmManager alarmManager = (AlarmManager) getSystemService(AlarmManager.class);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);

        this.databaseHolder = new DatabaseHolder(appContext, new ResourceFormatter(appContext.getResources()));
        // These repositories come from the holder that setDatabase later hands to the
        // bootstrapper; that holder's initialization runs only when loadAll is called.
        this.notifications = databaseHolder.createDeviceRepository();
        this.clockProvider = databaseHolder.createBatteryRepository();
        this.eventBus = databaseHolder.createMultiplexedRepository();
        this.fileStore = databaseHolder.createAnalyticsRepository();
        this.sensorRegistry = databaseHolder.createReadingRepository();
        this.alertConfig = databaseHolder.createTrendRepository();
        this.dataCollector = databaseHolder.createEventRepository();
        this.settingsStore = databaseHolder.createProfileRepository();
        this.analyticsRepo = databaseHolder.createRealtimeRepository();
        this.historyStore = databaseHolder.createSettingsRepository();
        this.timeSource = databaseHolder.createControllerRepository();
        this.userPreferences = databaseHolder.createPeldevikRepository();

        final PollTrigger eventsTracker = application.analytics();
        final PowerManager2 powerManager = application.powerManager();

        // Added to the bootstrapper near the end of the start order and also exposed by
        // MainApplication as an IntListener.
        this.analyticsTracker = new AnalyticsReporter(FirebaseAnalytics.getInstance(appContext), preferences);

        // Service Registry
        OkHttpClient licenseConfig = buildLicenseConfig(application);

        // Assigned here because getService, used when building the LicenseManager, reads this
        // field.
        this.serviceRegistry = buildLicenseClient(licenseConfig);

        // loadAll checks that a database is set and fails with IllegalStateException otherwise, so
        // this has to precede it.
        this.componentBootstrapper.setDatabase(this.databaseHolder);

        // Bluetooth Gateway
        if (isTestBuild()) {
            this.networkClient = new DeviceSimulator(MainThreadExecutor.mainThread());
            this.realtimeSource = new BackendFactory(MainThreadExecutor.mainThread());
            this.bluetoothGateway = new IdleStatusProvider();
        } else {
            // The state monitor is created first because BluetoothTaskFactory takes it as a
            // constructor argument.
            this.bluetoothGateway = new BluetoothStateMonitor(appContext);
            this.networkClient = new BleDiscoveryScanner(appContext, this::hasBluetoothAccess);
            this.realtimeSource = new BluetoothTaskFactory(appContext, bluetoothGateway,
                    this::hasLocationAccess, preferences, this::isDeviceSupported);
        }

        this.connectionFactory = new BluetoothNameMonitor(appContext);
        this.bluetoothAdapterWrapper = application.scanCallbackRegistry();
        // The session registry from Hilt is passed to most monitors below and is later cast to
        // StoreListener for the device cleaner, so the provided object has to implement both
        // types.
        this.bluetoothManagerWrapper = application.storeListener();
        this.alarmScheduler = application.listenerRegistry();
        // canRunForeground is passed as a method reference, so the service reads the current
        // preference flags at each use; the process lifecycle owner ties it to whether the app
        // process is in the foreground.
        this.batteryPollingService = new BatteryPollingService(appContext, alarmManager,
                bluetoothManagerWrapper, alarmScheduler, this::canRunForeground, ProcessLifecycleOwner.get());
        this.multiplexerPollingService = new MultiplexerPollingService(alarmScheduler, ProcessLifecycleOwner.get());

        // The preferences object fills two constructor parameters here; the same pattern recurs in
        // the managers below.
        final BatteryManager batteryManager = new BatteryManager(
                bluetoothManagerWrapper,
                clockProvider,
                preferences,
                preferences,
                MainThreadExecutor.mainThread()
        );
        this.stateMachine = batteryManager;

        // eventsTracker comes from the Hilt entry point, while userPreferences and eventBus are
        // database repositories built above.
        final DeviceManager deviceManager = new DeviceManager(
                bluetoothManagerWrapper,
                eventBus,
                userPreferences,
                eventsTracker,
                preferences,
                preferences,
                MainThreadExecutor.mainThread()
        );
        this.apiClient = deviceManager;

        final ConnectionManager connectionManager = new ConnectionManager(
                bluetoothManagerWrapper,
                preferences,
                preferences,
                MainThreadExecutor.mainThread()
        );
        this.commandHandler = connectionManager;

        final CurveNotifier voltmeterMonitor = new CurveNotifier(
                bluetoothManagerWrapper,
                alertConfig,
                preferences,
                preferences,
                powerManager,
                MainThreadExecutor.mainThread()
        );
        this.cacheManager = voltmeterMonitor;

        // The only manager given bluetoothGateway; the PIR monitors below take the resulting
        // object, through retryPolicy, instead of the session registry.
        final PresenceManager presenceManager = new PresenceManager(bluetoothManagerWrapper,
                settingsStore,
                preferences,
                preferences,
                preferences,
                bluetoothGateway,
                MainThreadExecutor.mainThread()
        );
        this.retryPolicy = presenceManager;

        // A single PermissionChecker is shared by PermissionsMonitor and
        // NotificationPermissionWatcher, so both see the same permission state.
        this.clockSource = new PermissionChecker(appContext, alarmManager);
        // The monitor combines the process lifecycle with the checker, and every notifier built
        // below receives it as permissionsChecker.
        final PermissionsMonitor monitor = new PermissionsMonitor(ProcessLifecycleOwner.get(), clockSource);
        this.permissionsChecker = monitor;
        final BatteryNotifier batteryNotifier = new BatteryNotifier(appContext, notificationManager, preferences,
                clockProvider, monitor);
        this.notificationRegistry = batteryNotifier;

        // notificationRegistry was just set to batteryNotifier, so this service and the two after
        // it all report through the same notifier object.
        final BatteryAlarmService2 batteryAlarmService = new BatteryAlarmService2(bluetoothManagerWrapper,
                stateMachine, clockProvider, timeSource, batteryNotifier, preferences);

        final BatteryAlarmService batteryAlarm = new BatteryAlarmService(bluetoothManagerWrapper,
                stateMachine, clockProvider, timeSource, notificationRegistry, preferences);

        final ChargingAlarmController licenseManager = new ChargingAlarmController(bluetoothManagerWrapper,
                stateMachine, clockProvider, timeSource, notificationRegistry, preferences);

        // StatusNotifier is created inline and is reachable only through this service.
        final BatteryStatusService batteryService = new BatteryStatusService(bluetoothManagerWrapper,
                stateMachine, clockProvider, timeSource, preferences,
                new StatusNotifier(appContext, notificationManager, stateMachine, clockProvider,
                        permissionsChecker));

        final VoltmeterStatusMonitor voltBatteryService = new VoltmeterStatusMonitor(bluetoothManagerWrapper,
                cacheManager, alertConfig, timeSource, new VoltmeterNotifier(appContext,
                notificationManager, cacheManager, alertConfig, permissionsChecker), preferences);

        // Stored in a field as well as being started, so MainApplication can hand out the same
        // instance; its notifier is created inline.
        this.pirLostListener = new PirPresenceMonitor(retryPolicy,
                settingsStore, new PirVoltageNotifier(appContext, notificationManager,
                settingsStore, permissionsChecker), preferences);

        // The PowerManager is fetched through getSystemService, so a device that does not provide
        // it fails here with NullPointerException.
        final PirMovementMonitor movementMonitor = new PirMovementMonitor(bluetoothManagerWrapper,
                settingsStore, preferences, (PowerManager) getSystemService(PowerManager.class));

        final PirLostConnectionMonitor pirPresenceMonitor = new PirLostConnectionMonitor(retryPolicy,
                settingsStore, new PirLostConnectionNotifier(appContext, notificationManager,
                settingsStore, permissionsChecker), preferences, preferences);

        final SmartSwitcherMonitor switchService = new SmartSwitcherMonitor(bluetoothManagerWrapper,
                commandHandler, sensorRegistry, timeSource,
                new NotificationPoster(appContext, notificationManager, commandHandler,
                        sensorRegistry, permissionsChecker), preferences);

        final SwitcherScheduler switchScheduler = new SwitcherScheduler(bluetoothManagerWrapper,
                commandHandler, sensorRegistry, timeSource, new SwitcherNotifier(appContext,
                notificationManager, sensorRegistry, permissionsChecker), preferences);

        final PeldevikNotifier peldevikNotifier = new PeldevikNotifier(notificationManager, eventBus, appContext);
        this.sessionStore = peldevikNotifier;
        final PeldevikMonitor peldevikMonitor = new PeldevikMonitor(eventBus, timeSource, preferences,
                peldevikNotifier, bluetoothManagerWrapper);
        this.historyRepo = peldevikMonitor;
        this.deviceRepo = application.suggestionSource();
        // Shares the alarm manager obtained above; the stats collector below receives this
        // scheduler.
        this.httpClient = new StatsScheduler(appContext, alarmManager);
        final PeldevikStatsCollector statsCollector = new PeldevikStatsCollector(bluetoothManagerWrapper,
                httpClient, fileStore);
        this.logger = statsCollector;
        // getService needs serviceRegistry, which is why that field is built earlier; the license
        // API proxy is created once here.
        final LicenseManager licenseChecker = new LicenseManager(clockProvider, bluetoothManagerWrapper,
                new LicenseNotifier(appContext, notificationManager, permissionsChecker), preferences,
                (LicenseApi) getService(LicenseApi.class), new ErrorMapper(), MainThreadExecutor.mainThread());
        this.syncManager = licenseChecker;

        injectorRegistry = new DefaultComponentRegistry();
        // Comes from Hilt and is also added to the bootstrapper, so it starts with the other
        // components.
        workScheduler = application.hubScanner();

        // HubScanLifecycle is registered only on API 26 and above, so on older releases the
        // contains check near the end is false and the hub server is never started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            injectorRegistry.register(HubScanLifecycle.class, this::createSyncClient);
        }

        // Registered as method references, so the entry point is asked for these services only
        // when the registry calls the supplier.
        injectorRegistry.register(ServerSyncService.class, application::serverSyncService);
        injectorRegistry.register(DeviceSyncService.class, application::deviceSyncService);

        // The cast requires the Hilt-provided session registry to also implement StoreListener,
        // otherwise it throws ClassCastException during startup.
        final TemporalDeviceCleaner devicesToDelete = new TemporalDeviceCleaner(alarmScheduler,
                notifications, analyticsRepo, timeSource, preferences, (StoreListener) bluetoothManagerWrapper,
                new SyncCoordinator(eventBus, sensorRegistry, alertConfig, bluetoothManagerWrapper));

        final NotificationPermissionWatcher licensesManager = new NotificationPermissionWatcher(appContext,
                alarmScheduler, NotificationManagerCompat.from(appContext), ProcessLifecycleOwner.get(),
                clockSource);

        // Start order
        componentBootstrapper.addComponent(devicesToDelete);
        // The bootstrapper starts components in the order they are added, so the device cleaner
        // above starts first and each entry here after the ones before it.
        componentBootstrapper.addComponent(batteryPollingService);
        componentBootstrapper.addComponent(multiplexerPollingService);
        componentBootstrapper.addComponent(batteryManager);
        componentBootstrapper.addComponent(deviceManager);
        componentBootstrapper.addComponent(connectionManager);
        componentBootstrapper.addComponent(voltmeterMonitor);
        componentBootstrapper.addComponent(presenceManager);
        componentBootstrapper.addComponent(batteryAlarmService);
        componentBootstrapper.addComponent(batteryAlarm);
        componentBootstrapper.addComponent(licenseManager);
        componentBootstrapper.addComponent(batteryService);
        componentBootstrapper.addComponent(voltBatteryService);
        componentBootstrapper.addComponent(switchService);
        componentBootstrapper.addComponent(switchScheduler);
        componentBootstrapper.addComponent(statsCollector);
        componentBootstrapper.addComponent(movementMonitor);
        componentBootstrapper.addComponent(pirLostListener);
        componentBootstrapper.addComponent(pirPresenceMonitor);
        componentBootstrapper.addComponent(analyticsTracker);
        componentBootstrapper.addComponent(licenseChecker);
        componentBootstrapper.addComponent(licensesManager);
        componentBootstrapper.addComponent(peldevikMonitor);
        componentBootstrapper.addComponent(workScheduler);
        componentBootstrapper.addComponent(deviceRepo);

        // Plugin components
        List plugins = application.components();
        // Each entry must be a Component, or the cast in the consumer throws. Plugins are added
        // after all built-in components, so they start after them.
        plugins.forEach(new ComponentRegistrationConsumer(componentBootstrapper));

        // Added only when the visibility preference is on and the registry holds the entry, which
        // requires API 26 and above. Added after the plugins, so it starts after them.
        if (preferences.isVisible() && injectorRegistry.contains(HubScanLifecycle.class)) {
            componentBootstrapper.addComponent(injectorRegistry.get(HubScanLifecycle.class));
        }

        // Both sync services need both preference flags and both registry entries. The device
        // service is added first, so it starts before the server service.
        if (preferences.isRunning2() && preferences.isOpen()
                && injectorRegistry.contains(DeviceSyncService.class)
                && injectorRegistry.contains(ServerSyncService.class)) {
            componentBootstrapper.addComponent(injectorRegistry.get(DeviceSyncService.class));
            componentBootstrapper.addComponent(injectorRegistry.get(ServerSyncService.class));
        }

        // Maps the stored value to a night mode, so 0 gives MODE_NIGHT_NO, 1 gives MODE_NIGHT_YES
        // and 2 follows the system; any other value leaves the current default untouched.
        switch (preferences.getDuration()) {
            case 0:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }

        // Initialized last, with the configuration supplied by Hilt.
        WorkManagerSetup.initialize(appContext, application.workConfiguration());
    }

    /**
     * Hilt entry point through which initComponents gets objects owned by the Hilt graph rather
     * than built here.
     */
    public interface AppDependencies {
        PollTrigger analytics();

        PowerManager2 powerManager();

        HubScanner hubScanner();

        ServerSyncService serverSyncService();

        DeviceSyncService deviceSyncService();

        SessionRegistry storeListener();

        ScanCallbackRegistry scanCallbackRegistry();

        ListenerRegistry listenerRegistry();

        androidx.work.Configuration workConfiguration();

        Interceptor licenseOptions();

        UserAgentInterceptor userAgentInterceptor();

        SuggestionSource suggestionSource();

        /**
         * A raw list whose entries are added to the bootstrapper as components, so each has to be
         * a Component.
         */
        List components();
    }

    /**
     * Only stores the context; nothing is built until initComponents is called.
     */
    public AppComponents(Context appContext) {
        this.appContext = appContext;
    }
}
