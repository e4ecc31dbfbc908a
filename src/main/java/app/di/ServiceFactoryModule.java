/*
 * Plain constructors for the Bluetooth, device-monitoring, realtime-data and connection services,
 * with no null checks of their own; the Provider wrapper classes in this package call most of
 * these methods and add Dagger's check. Each call builds a new instance, so any sharing of objects
 * is up to the caller. Several factories pass a bound method reference such as state::isActive or
 * findPrimary instead of the whole object, so the service reads the current value from that state
 * instance whenever it needs it.
 */
package app.di;

import android.content.Context;

import app.battery2.BatteryStore;
import app.battery2.ProfileBatteryStore;
import app.bluetooth.DeviceFeatureFactory;
import app.bluetooth.hubs.HubScanner;
import app.connection.DeviceManager;
import app.connection.LogicalConnectionsManager;
import app.connection.SessionRegistry;
import app.device.DeviceHub;
import app.device.DeviceRegistryAdapter;
import app.device.attributes.Store;
import app.device.attributes.Timer;
import app.devices5.DeviceLookup;
import app.braromex.ControllerService;
import app.braromex.ControllerStore;
import app.observers.Observable;
import app.observers.StateMachine;
import app.reflect.DeviceState;
import app.stats.StatsHandler;
import app.thermal.ExtendedDeviceCallback;
import app.voltmeter3.ProfileService;
import app.voltmeter3.ProfileStore;
import com.gallarex.btbattery.bluetooth.impl.BleAddressScanner;
import com.gallarex.btbattery.bluetooth.impl.DeviceConnectionCallbacks;
import com.gallarex.btbattery.bluetooth.impl.ScanCallbackRegistry;
import com.gallarex.btbattery.services.realtime_data.DeviceCallbacks;
import com.gallarex.btbattery.services.realtime_data.DeviceDataManager;
import com.gallarex.btbattery.services.realtime_data.RealtimeDataGateway;
import com.gallarex.btbattery.services.realtime_data.RealtimeDataService;
import remote.DataStore;
import device.DeviceRepository;
import device.registry.DeviceRegistry;
import device.store.DeviceStore;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public abstract class ServiceFactoryModule {
    /**
     * Builds a BleAddressScanner. state::isActive is bound to this state object, so the scanner
     * asks it for the flag when needed rather than taking a snapshot now. The constructor order
     * differs from the parameter order: the reference comes before context.
     */
    public static DeviceConnectionCallbacks createBluetoothSource(DeviceState state, Observable observable, StateMachine machine, Context context) {
        return new BleAddressScanner(state::isActive, context, observable, machine);
    }

    /**
     * monitorState is passed only as monitorState::findPrimary, placed after deviceStateProvider,
     * which reverses their parameter order. The hub receives that method reference, not the
     * DeviceState object.
     */
    public static DeviceHub createDeviceMonitor(DeviceRepository deviceRepo, DeviceStore deviceStore, ProfileBatteryStore batteryStore, ControllerStore dataStore, ExtendedDeviceCallback callback, DeviceLookup deviceLookup, ProfileStore scanStore, devices.model.DeviceStore infoStore, DeviceState monitorState, Provider deviceStateProvider) {
        return new DeviceHub(deviceRepo, deviceStore, batteryStore, dataStore, callback, deviceLookup, scanStore, infoStore, deviceStateProvider, monitorState::findPrimary);
    }

    /**
     * Passes all ten arguments to the RealtimeDataGateway constructor in the order received.
     */
    public static RealtimeDataGateway createRealtimeService(DeviceRepository deviceRepository, ProfileBatteryStore batteryStore, ControllerStore dataStore, DeviceLookup deviceLookup, ProfileStore scanStore, devices.model.DeviceStore infoStore, DeviceStore deviceStore, SessionRegistry sessionRegistry, HubScanner hubScanner, Timer timer) {
        return new RealtimeDataGateway(deviceRepository, batteryStore, dataStore, deviceLookup, scanStore, infoStore, deviceStore, sessionRegistry, hubScanner, timer);
    }

    /**
     * Wraps the repository and store in a new DeviceRegistryAdapter.
     */
    public static DeviceRegistryAdapter createSchedulerService(DeviceRepository repo, DeviceStore store) {
        return new DeviceRegistryAdapter(repo, store);
    }

    /**
     * Constructs the HubScanner from bluetooth.impl, not the app.bluetooth.hubs HubScanner
     * imported above; only the fully qualified name tells them apart. As in createBluetoothSource,
     * state::isActive is bound to the given state.
     */
    public static ScanCallbackRegistry createBluetoothImpl(Context context, DeviceState state, Observable observable, StateMachine machine) {
        return new com.gallarex.btbattery.bluetooth.impl.HubScanner(context, state::isActive, observable, machine);
    }

    /**
     * networkProvider is passed as it is, while queryProvider is adapted through
     * queryProvider::get, so a value is requested from it each time the manager calls that
     * function rather than once here.
     */
    public static LogicalConnectionsManager createResolver(Provider networkProvider, Provider queryProvider, LogicalConnectionsManager.ILogicalPersistenceHandler storage) {
        return new LogicalConnectionsManager(networkProvider, queryProvider::get, storage);
    }

    public static DeviceManager createScanner(DeviceFeatureFactory clientFactory, DeviceManager.DeviceStore trackerStore, DeviceConnectionCallbacks source) {
        return new DeviceManager(clientFactory, trackerStore, source);
    }

    /**
     * Returns a RealtimeDataService built from device callbacks, two Providers, a DataFilter and
     * the remote DataStore, all forwarded unchanged.
     */
    public static RealtimeDataService createPairing(DeviceCallbacks deviceCallbacks, Provider timeProvider, Provider configProvider, RealtimeDataService.DataFilter formatter, DataStore dataStore) {
        return new RealtimeDataService(deviceCallbacks, timeProvider, configProvider, formatter, dataStore);
    }

    /**
     * Forwards thirteen dependencies to the DeviceDataManager constructor in the same order,
     * including the app.devices5 DeviceRepository rather than the device one and an RxJava
     * Scheduler.
     */
    public static DeviceDataManager createRealtimeDataService(DeviceCallbacks callbacks, SessionRegistry registry, DataStore store, DeviceDataManager.SnapshotSource supplier, Store metricsProvider, BatteryStore batteryStore, ControllerService configService, StatsHandler statsMonitor, ProfileService scanService, app.devices5.DeviceRepository deviceRepository, DeviceRegistry monitorRegistry, DeviceState deviceState, Scheduler schedulerProvider) {
        return new DeviceDataManager(callbacks, registry, store, supplier, metricsProvider, batteryStore, configService, statsMonitor, scanService, deviceRepository, monitorRegistry, deviceState, schedulerProvider);
    }
}
