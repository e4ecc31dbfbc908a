/*
 * Binds application-wide collaborators for injection. Most methods return whatever one
 * MainApplication getter returns, and the getter's name often differs from the binding's; for
 * example, provideTimer returns getEventBus(). Check this mapping before renaming or retyping a
 * getter. The create methods instead build a new object from their arguments on each call, passing
 * the arguments on in the order received. asMainApplication turns a plain Application into
 * MainApplication by a cast.
 */
package app.di;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import app.device.attributes.Session;
import app.device.attributes.Store;
import app.device.attributes.Timer;
import app.battery2.ProfileBatteryStore;
import app.codec.DeviceLink;
import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.bluetooth.impl.ApplicationStateProvider;
import com.gallarex.btbattery.bluetooth.impl.ScanCallbackRegistry;
import com.gallarex.btbattery.services.PollingController;
import com.gallarex.btbattery.services.PowerStateService;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.services.realtime_data.DeviceCallbacks;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncMonitor;
import component.ComponentRegistry;
import component.FeatureFlags;
import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;
import app.braromex.ControllerStore;
import app.braromex.ProfileWriter;
import remote.DataStore;
import peldevik.PeldevikListener;
import peldevik.SuggestionSource;
import peldevik.VoltageTypeMonitor;
import device.DeviceRepository;
import app.devices5.DeviceLookup;
import devices.model.ScheduledDevice;
import app.reflect.DeviceState;
import app.reflect.MutableDeviceState;
import device.store.DeviceStore;
import discovery.Counter;
import app.bluetooth.DeviceFeatureFactory;
import app.bluetooth.hubs.HubSessionHandler;
import app.bluetooth.hubs.HubNotificationManager;
import app.bluetooth.hubs.HubNotifier;
import app.bluetooth.hubs.HubScanManager;
import app.bluetooth.hubs.HubScanner;
import app.bluetooth.hubs.UnsupportedHubNotifier;
import app.observers.Observable;
import app.observers.StateMachine;
import io.reactivex.Scheduler;
import power.PowerManager2;
import powerbinding.PowerManagerBinding;
import javax.inject.Provider;
import app.stats.StatsHandler;
import app.thermal.ExtendedDeviceCallback;
import app.voltmeter3.ProfileStore;
import polling.PollTrigger;
import wrappersimpl.ProviderWrapperImpl;

import java.util.concurrent.Executor;

public abstract class AppProviders {
  /**
   * The devices5 DeviceLookup binding is the object from getReadingStore().
   */
  public static DeviceLookup provideDeviceLookup(MainApplication application) {
    return application.getReadingStore();
  }

  public static ComponentRegistry provideComponentRegistry(MainApplication application) {
    return application.getAlertConfig();
  }

  /**
   * Returns getEventBus() as the Timer; createHubScanner, createPowerStateService and
   * createDeviceSyncMonitor all take a Timer parameter.
   */
  public static Timer provideTimer(MainApplication application) {
    return application.getEventBus();
  }

  /**
   * FeatureFlags is whatever getScheduler() returns.
   */
  public static FeatureFlags provideFeatureFlags(MainApplication application) {
    return application.getScheduler();
  }

  /**
   * Each call builds a new HubSessionHandler, and the scheduler is passed through unchanged.
   */
  public static HubSessionHandler createSessionHandler(ListenerRegistry listenerRegistry, UnsupportedHubNotifier unsupportedHubNotifier, Scheduler scheduler) {
    return new HubSessionHandler(listenerRegistry, unsupportedHubNotifier, scheduler);
  }

  public static Counter createCounter() {
    // A fresh Counter on every call; nothing here shares one instance between callers.
    return new Counter();
  }

  public static SuggestionSource createDbCoordinator(SessionRegistry connectionRegistry, ControllerStore notificationRegistry, DeviceRepository batteryMonitor, DeviceLink analyticsTracker, PeldevikListener timeProvider) {
    // Builds a VoltageTypeMonitor and exposes it only as a SuggestionSource; the five arguments
    // keep their order, and because their types differ, a swap would not compile.
    return new VoltageTypeMonitor(connectionRegistry, notificationRegistry, batteryMonitor, analyticsTracker, timeProvider);
  }

  public static ProfileStore provideProfileStore(MainApplication application) {
    return application.getReportGenerator();
  }

  public static PowerManager2 createPowerManager(Provider provider) {
    // Wraps the raw Provider in a new PowerManagerBinding without calling get() on it here.
    return new PowerManagerBinding(provider);
  }

  public static MainApplication asMainApplication(Application application) {
    // Unchecked downcast: an Application that is not a MainApplication, such as a plain test
    // application, throws ClassCastException here.
    return (MainApplication) application;
  }

  public static PollingController providePollingController(MainApplication application) {
    return application.getMultiplexerService();
  }

  public static Observable createApplicationStateProvider(LifecycleOwner lifecycleOwner) {
    // Each call builds a new ApplicationStateProvider over the given LifecycleOwner and returns it
    // typed as app.observers.Observable, not an RxJava type.
    return new ApplicationStateProvider(lifecycleOwner);
  }

  public static DeviceState provideDeviceState(MainApplication application) {
    return application.getConnectionManager();
  }

  public static Session provideSession(MainApplication application) {
    return application.getRealtimeSource();
  }

  /**
   * The ProfileBatteryStore binding comes from getStateMachine(), while provideStateMachine below
   * uses getCrashReporter(); keep the two apart when editing.
   */
  public static ProfileBatteryStore provideProfileBatteryStore(MainApplication application) {
    return application.getStateMachine();
  }

  public static StateMachine provideStateMachine(MainApplication application) {
    return application.getCrashReporter();
  }

  public static DeviceFeatureFactory provideDeviceFeatureFactory(MainApplication application) {
    return application.getHttpClient();
  }

  public static HubScanner createHubScanner(ScanCallbackRegistry callbackRegistry, HubNotifier devicePermissionManager, SessionRegistry connectionRegistry, DeviceStore deviceCacheManager, DataStore sensorRegistry, DeviceRepository batteryMonitor, Session persistentDeviceCache, Timer deviceLogger, PermissionsWatcher permissionChecker) {
    // All nine arguments go to HubScanManager in the same order; callers see the result only
    // through the HubScanner interface.
    return new HubScanManager(callbackRegistry, devicePermissionManager, connectionRegistry, deviceCacheManager, sensorRegistry, batteryMonitor, persistentDeviceCache, deviceLogger, permissionChecker);
  }

  public static PowerStateService createPowerStateService(MutableDeviceState connectionManager, Session persistentDeviceCache, Timer deviceLogger, DeviceCallbacks liveSnapshotDistributor) {
    // PowerStateService takes MutableDeviceState, which provideMutableDeviceState gets from
    // getAlarmScheduler(), not the DeviceState that provideDeviceState gets from
    // getConnectionManager().
    return new PowerStateService(connectionManager, persistentDeviceCache, deviceLogger, liveSnapshotDistributor);
  }

  public static DeviceStore provideCachedDeviceStore(MainApplication application) {
    // Returns the device.store.DeviceStore, the type createHubScanner consumes.
    return application.getCacheManager();
  }

  public static HubNotificationManager createNotificationChannels(Context context, NotificationManager manager) {
    // The NotificationManager can be null if the context could not supply one; this method passes
    // it on as received.
    return new HubNotificationManager(context, manager);
  }

  public static DeviceSyncMonitor createDeviceSyncMonitor(SessionRegistry connectionRegistry, DeviceRepository batteryMonitor, Timer deviceLogger, Session persistentDeviceCache, Executor ioExecutor) {
    // ioExecutor is passed through unchanged, so DeviceSyncMonitor gets whatever Executor is
    // bound.
    return new DeviceSyncMonitor(connectionRegistry, batteryMonitor, deviceLogger, persistentDeviceCache, ioExecutor);
  }

  /**
   * Returns devices.model.DeviceStore, not the device.store.DeviceStore from
   * provideCachedDeviceStore. The full name avoids the import clash.
   */
  public static devices.model.DeviceStore provideSettingsStore(MainApplication application) {
    return application.getSettingsStore();
  }

  public static ProfileWriter provideProfileWriter(MainApplication application) {
    return application.getUserPreferences();
  }

  public static PollTrigger createProviderWrapper(Provider provider) {
    // Creates a new ProviderWrapperImpl around the raw Provider on every call and exposes it as a
    // PollTrigger.
    return new ProviderWrapperImpl(provider);
  }

  public static StatsHandler provideStatsHandler(MainApplication application) {
    return application.getAccountRepository();
  }

  /**
   * The PeldevikListener comes from getTimeProvider(); createDbCoordinator takes this same type as
   * its last argument.
   */
  public static PeldevikListener provideDbBinder(MainApplication application) {
    return application.getTimeProvider();
  }

  public static ControllerStore provideControllerStore(MainApplication application) {
    return application.getNotificationRegistry();
  }

  public static MutableDeviceState provideMutableDeviceState(MainApplication application) {
    return application.getAlarmScheduler();
  }

  public static PermissionsWatcher providePermissionStore(MainApplication application) {
    // PermissionsWatcher comes from getPermissionsChecker(); createHubScanner takes it as its
    // final argument.
    return application.getPermissionsChecker();
  }

  public static DeviceRepository provideDeviceRepository(MainApplication application) {
    // Returns device.DeviceRepository from getBatteryMonitor(), the type that createDbCoordinator,
    // createHubScanner and createDeviceSyncMonitor accept.
    return application.getBatteryMonitor();
  }

  public static ScheduledDevice provideScheduledDevice(MainApplication application) {
    return application.getBluetoothGateway();
  }

  public static Store provideStore(MainApplication application) {
    return application.getLogger();
  }

  public static DataStore provideDataStore(MainApplication application) {
    return application.getSensorRegistry();
  }

  public static ExtendedDeviceCallback provideExtendedDeviceCallback(MainApplication application) {
    // ExtendedDeviceCallback comes from getClockProvider().
    return application.getClockProvider();
  }
}
