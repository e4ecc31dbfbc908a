/*
 * Application class that owns the AppComponents graph and gives the rest of the app access to its
 * objects through getters. onCreate first lets the Hilt base class inject it. It then builds the
 * graph, installs file logging when enabled and a global RxJava error handler, and logs startup
 * details. Last, it asks the bootstrapper to load the database and start components on the main
 * thread. Getters read the graph's fields directly, so they work only after onCreate, and
 * getDatabase also requires loading to have finished.
 */
package com.gallarex.btbattery;

import android.content.Context;
import android.os.Build;

import com.gallarex.btbattery.dao.AppDatabase;
import com.gallarex.btbattery.services.AlarmNotifier;
import com.gallarex.btbattery.services.IntListener;
import com.gallarex.btbattery.services.PollingController;
import com.gallarex.btbattery.services.PreferencesSettings;
import com.gallarex.btbattery.services.SubscriptionHolder;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;

import app.energy.StatsApi;
import app.ids.FileConsumer;
import app.battery2.ProfileBatteryStore;
import app.observers.StateMachine;
import app.thermal.ExtendedDeviceCallback;
import com.google.common.base.Preconditions;
import component.ComponentRegistry;
import component.FeatureFlags;
import device.DeviceRepository;
import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;
import devices.model.DeviceStore;
import devices.model.ScheduledDevice;
import app.profile.ProfileRepository;
import device.events.DeviceEventSource;
import app.ui.base.MainThreadExecutor;
import fileutils.FileUtils;
import app.bluetooth.hubs.HubScanner;
import androidx.hilt.work.HiltWorkerFactory;
import licensing.LicenseChecker;
import app.codec.DeviceLink;
import app.logexport.FileLogAppender;
import app.logexport.LogExporter;
import logging.Logger2;
import peldevik.PeldevikListener;
import peldevik.ControllerStateHandler;
import peldevik.SuggestionSource;
import app.pir.PirLostListener;
import app.braromex.ControllerStore;
import app.braromex.ProfileWriter;
import app.devices5.DeviceLookup;
import remote.DataStore;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import app.bluetooth.BluetoothScanner;
import app.bluetooth.DeviceFeatureFactory;
import app.reflect.MutableDeviceState;
import app.device.attributes.Session;
import app.device.attributes.Store;
import app.device.attributes.Timer;
import app.stats.StatsHandler;
import app.stats.StatsSource;
import app.voltmeter3.ProfileStore;
import device.registry.DeviceRegistry;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;

public class MainApplication extends BaseApplication {
    /**
     * Null until onCreate builds it, so any getter called earlier throws NullPointerException.
     */
    private AppComponents component;

    /**
     * Set by ApplicationInjector during Hilt injection, which BaseApplication performs before
     * onCreate's own work.
     */
    HiltWorkerFactory injectedApp;

    private static void deleteLogFiles(File directory) {
        if (!deleteFile(directory)) {
            Logger2.error("Failed to remove log files");
        }
    }

    /**
     * Installed as RxJava's global error handler. UndeliverableException and CancellationException
     * are logged along with their cause and then dropped. Any other error goes to the current
     * thread's uncaught exception handler; when none is set, Java returns the thread's group,
     * which passes the error on to the default handler.
     */
    private static void reportUncaughtError(final Throwable error) {
        if (error instanceof UndeliverableException) {
            Logger2.warn(error, "Undeliverable exception, ignored");

            Throwable cause = error.getCause();
            if (cause != null) {
                Logger2.warn(cause, "Cause of undeliverable exception, ignored");
            }
        } else if (error instanceof CancellationException) {
            Logger2.warn(error, "Cancellation exception, ignored");

            Throwable cause = error.getCause();
            if (cause != null) {
                Logger2.warn(cause, "Cause of cancellation exception, ignored");
            }
        } else {
            Thread thread = Thread.currentThread();
            Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
            if (handler != null) {
                handler.uncaughtException(thread, error);
            }
        }
    }

    /**
     * Assumes the application context is a MainApplication; any other Application fails the cast
     * with ClassCastException.
     */
    public static MainApplication from(Context context) {
        return (MainApplication) context.getApplicationContext();
    }

    public static void clearLogFiles(File directory) {
        deleteLogFiles(directory);
    }

    /**
     * Writes buffered log lines to the log file, so an export holds everything logged so far.
     */
    public static void flushLogs() throws IOException {
        FileLogAppender.flush();
    }

    /**
     * Only API levels above 23 take the branch that also logs the security patch; for example,
     * SDK_INT 23 takes the shorter form.
     */
    public static void logDeviceInfo() {
        Logger2.info("Application: v.%s(%d)", "1.38.175", 175);
        Logger2.info("Device: %s %s", Build.MANUFACTURER, Build.MODEL);

        int version = Build.VERSION.SDK_INT;

        if (version > Build.VERSION_CODES.M) {
            Logger2.info("OS: API level %d, Patches %s (%s)", version,
                    Build.VERSION.SECURITY_PATCH, Build.VERSION.INCREMENTAL);
        } else {
            Logger2.info("OS: API level %d (%s)", version, Build.VERSION.INCREMENTAL);
        }
    }

    /**
     * Returns whatever FileUtils.delete reports, and the callers log an error when it is false.
     */
    private static boolean deleteFile(File file) {
        return FileUtils.delete(file);
    }

    /**
     * Replaces any RxJava error handler set earlier with reportUncaughtError.
     */
    private void installErrorHandler() {
        RxJavaPlugins.setErrorHandler(MainApplication::reportUncaughtError);
    }

    /**
     * Each getter here returns a field of the graph as it stands; the getter's name need not match
     * the field it reads, so the returned field is what counts. Several getters return the same
     * shared object.
     */
    public DeviceStore getSettingsStore() {
        return component.settingsStore;
    }

    public ProfileWriter getUserPreferences() {
        return component.userPreferences;
    }

    public ControllerStateHandler getHistoryRepository() {
        return component.historyRepo;
    }

    /**
     * Returns the PeldevikStatsCollector, which is also started as a component.
     */
    public StatsSource getDeviceRepository() {
        return component.logger;
    }

    public StatsApi getLicenseStore() {
        return component.fileStore;
    }

    public StatsHandler getAccountRepository() {
        return component.httpClient;
    }

    /**
     * Returns the DeviceManager that the bootstrapper starts.
     */
    public DeviceLink getAnalyticsTracker() {
        return component.apiClient;
    }

    public PeldevikListener getTimeProvider() {
        return component.sessionStore;
    }

    public ControllerStore getNotificationRegistry() {
        return component.eventBus;
    }

    /**
     * This getter and several others below return the single PreferencesSettings object, each
     * typed as a different interface.
     */
    public MutableDeviceState getAlarmScheduler() {
        return component.preferences;
    }

    public PermissionsWatcher getPermissionsChecker() {
        return component.permissionsChecker;
    }

    public ListenerRegistry getNetworkClient() {
        return component.alarmScheduler;
    }

    public DeviceRepository getBatteryMonitor() {
        return component.notifications;
    }

    public ScheduledDevice getBluetoothGateway() {
        return component.preferences;
    }

    public PirLostListener getClockSource() {
        return component.pirLostListener;
    }

    public DataStore getSensorRegistry() {
        return component.analyticsRepo;
    }

    public ComponentRegistry getAlertConfig() {
     return component.injectorRegistry;
    }

    public DeviceEventSource getDeviceState() {
        return component.commandHandler;
    }

    public DeviceLookup getReadingStore() {
        return component.sensorRegistry;
    }

    public Timer getEventBus() {
        return component.preferences;
    }

    /**
     * Returns the same PermissionChecker as getFeatureFlags.
     */
    public FeatureFlags getScheduler() {
        return component.clockSource;
    }

    public FeatureFlags getFeatureFlags() {
        return component.clockSource;
    }

    public SuggestionSource getTaskRunner() {
        return component.deviceRepo;
    }

    public DeviceRegistry getDataCollector() {
        return component.cacheManager;
    }

    public ProfileStore getReportGenerator() {
        return component.alertConfig;
    }

    public ProfileRepository getSyncManager() {
        return component.dataCollector;
    }

    /**
     * File logging is installed only when the setting is enabled. It runs before the startup log
     * lines in onCreate, so when installed they reach the file appender.
     */
    public void startPollingIfNeeded() {
        PreferencesSettings settings = component.preferences;

        if (settings.isEnabled()) {
            FileLogAppender.install(this);
        }
    }

    /**
     * Runs only when the setting is disabled. It hands the log file to a FileConsumer and then
     * removes the export directory, logging an error if that removal fails.
     */
    public void exportLogFiles() {
        PreferencesSettings settings = component.preferences;

        if (!settings.isEnabled()) {
            FileLogAppender.withLogFile(this, new FileConsumer());

            File appLogDirectory = LogExporter.getExportDir(this);

            if (!deleteFile(appLogDirectory)) {
                Logger2.error("Failed to remove exported log files");
            }
        }
    }

    public AlarmNotifier getCommandHandler() {
        return component.notificationRegistry;
    }

    public IntListener getBatteryService() {
        return component.analyticsTracker;
    }

    public app.reflect.DeviceState getConnectionManager() {
        return component.preferences;
    }

    public Session getRealtimeSource() {
        return component.preferences;
    }

    public app.device4.ProfileStore getRetryPolicy() {
        return component.stateMachine;
    }

    public SubscriptionHolder getPollingService() {
        return component.batteryPollingService;
    }

    public ProfileBatteryStore getStateMachine() {
        return component.clockProvider;
    }

    public DeviceFeatureFactory getHttpClient() {
        return component.realtimeSource;
    }

    public StateMachine getCrashReporter() {
        return component.bluetoothGateway;
    }

    public ExtendedDeviceCallback getClockProvider() {
        return component.preferences;
    }

    /**
     * Exposes the bootstrapper through its PollingController interface, so callers can follow
     * loading state and its future without reaching the component list.
     */
    public PollingController getMultiplexerService() {
        return component.componentBootstrapper;
    }

    public SessionRegistry getCredentialStore() {
        return component.bluetoothManagerWrapper;
    }

    /**
     * Throws IllegalStateException before loadAll has run or while loading is still in progress.
     * isDone is also true after a failed load, so a failed load passes this check.
     */
    public AppDatabase getDatabase() {
        Preconditions.checkState(component.componentBootstrapper.getFuture().isDone());
        return component.databaseHolder.getDatabase();
    }

    public BluetoothScanner getSessionStore() {
        return component.networkClient;
    }

    public Store getLogger() {
        return component.historyStore;
    }

    public device.store.DeviceStore getCacheManager() {
        return component.timeSource;
    }

    public HubScanner getWorkScheduler() {
        return component.workScheduler;
    }

    public LicenseChecker getFileStore() {
        return component.syncManager;
    }

    public app.devices2.DeviceRegistry getNetworkMonitor() {
        return component.retryPolicy;
    }

    /**
     * The super call runs Hilt injection first. After that, the graph must be built before
     * anything reads it. loadAll comes last, so every component added by initComponents is
     * included; they start either now, if migrations are already done, or later on the main
     * thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        this.component = new AppComponents(this);
        component.initComponents();

        startPollingIfNeeded();
        installErrorHandler();
        Logger2.info("=== App v.%s(%d) ====", "1.38.175", 175);
        Logger2.info("Device: %s %s", Build.MANUFACTURER, Build.MODEL);

        component.componentBootstrapper.loadAll(MainThreadExecutor.mainThread());
    }

    /**
     * The same lookup as from, under the name the controller screens use.
     */
    public static MainApplication fromContext(Context context) {
        return from(context);
    }

    /**
     * The getters below are the names the screens read the graph's objects by; each returns a
     * field that AppComponents already builds, typed as the screen uses it.
     */
    public ProfileBatteryStore getBatteryRepository() {
        return component.clockProvider;
    }

    public SessionRegistry getCommandDispatcher() {
        return component.bluetoothManagerWrapper;
    }

    public AlarmNotifier getStatusMonitor() {
        return component.notificationRegistry;
    }

    public ExtendedDeviceCallback getNotificationHelper() {
        return component.preferences;
    }

    public DeviceRepository getBatteryCalculator() {
        return component.notifications;
    }

    /**
     * Returns the same session registry as getCommandDispatcher and getCredentialStore.
     */
    public SessionRegistry getProfileStore() {
        return component.bluetoothManagerWrapper;
    }

    public DataStore getProfileEditingDomain() {
        return component.analyticsRepo;
    }

    public DeviceEventSource getProfileRepository() {
        return component.commandHandler;
    }

    /**
     * getDeviceMonitor, getGroupRepository and getWorkScheduler all return the same Hilt-provided
     * hub scanner.
     */
    public HubScanner getDeviceMonitor() {
        return component.workScheduler;
    }

    public ControllerStore getControllerStore() {
        return component.eventBus;
    }

    public HubScanner getGroupRepository() {
        return component.workScheduler;
    }

    public app.reflect.DeviceState getBoostRepository() {
        return component.preferences;
    }

    public Session getStatisticsRepository() {
        return component.preferences;
    }

    public StateMachine getSettingsRepository() {
        return component.bluetoothGateway;
    }
}
