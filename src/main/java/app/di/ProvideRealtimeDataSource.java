/*
 * Builds the DeviceDataManager by forwarding all thirteen arguments to
 * ServiceFactoryModule.createRealtimeDataService and rejecting a null result.
 */
package app.di;

import app.device.attributes.Store;
import app.battery2.BatteryStore;
import com.gallarex.btbattery.services.realtime_data.DeviceCallbacks;
import com.gallarex.btbattery.services.realtime_data.DeviceDataManager;
import app.connection.SessionRegistry;
import app.braromex.ControllerService;
import device.registry.DeviceRegistry;
import remote.DataStore;
import app.devices5.DeviceRepository;
import app.reflect.DeviceState;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;
import app.stats.StatsHandler;
import app.voltmeter3.ProfileService;

public abstract class ProvideRealtimeDataSource
    implements Provider<DeviceDataManager> {
  public static DeviceDataManager provideRealtimeDataSource(DeviceCallbacks callbacks, SessionRegistry connectionRegistry, DataStore sensorRegistry, DeviceDataManager.SnapshotSource snapshotSource, Store dataLogger, BatteryStore stateMachine, ControllerService snapshotRepository, StatsHandler accountRepository, ProfileService reportGenerator, DeviceRepository batteryMonitor, DeviceRegistry deviceRegistry, DeviceState connectionManager, Scheduler scheduler) {
    // Several types here differ from similar bindings in AppProviders: DeviceRepository is the
    // app.devices5 type, not the device one; DeviceRegistry is device.registry's; BatteryStore,
    // ControllerService and ProfileService are not ProfileBatteryStore, ControllerStore or
    // ProfileStore. Check the imports before changing a parameter.
    return Preconditions.checkNotNullFromProvides(ServiceFactoryModule.createRealtimeDataService(callbacks, connectionRegistry, sensorRegistry, snapshotSource, dataLogger, stateMachine, snapshotRepository, accountRepository, reportGenerator, batteryMonitor, deviceRegistry, connectionManager, scheduler));
  }
}
