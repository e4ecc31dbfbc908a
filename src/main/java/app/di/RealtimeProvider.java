/*
 * Wires the RealtimeDataGateway from ten dependencies through
 * ServiceFactoryModule.createRealtimeService: the device repository, several profile, controller
 * and device stores, the session registry, a hub scanner and a timer. That factory calls the
 * gateway constructor in the same order, and a null gateway throws a NullPointerException.
 */
package app.di;

import app.bluetooth.hubs.HubScanner;
import app.connection.SessionRegistry;
import app.device.attributes.Timer;
import app.battery2.ProfileBatteryStore;
import app.devices5.DeviceLookup;
import app.braromex.ControllerStore;
import app.voltmeter3.ProfileStore;
import com.gallarex.btbattery.services.realtime_data.RealtimeDataGateway;
import device.DeviceRepository;
import device.store.DeviceStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class RealtimeProvider implements Provider {
    /**
     * infoStore is the devices.model store and deviceStore is the imported device.store one; both
     * are passed through untouched.
     */
    public static RealtimeDataGateway provideRealtime(DeviceRepository deviceRepository, ProfileBatteryStore batteryStore, ControllerStore dataStore, DeviceLookup deviceLookup, ProfileStore scanStore, devices.model.DeviceStore infoStore, DeviceStore deviceStore, SessionRegistry sessionRegistry, HubScanner hubScanner, Timer timer) {
        return Preconditions.checkNotNullFromProvides(ServiceFactoryModule.createRealtimeService(deviceRepository, batteryStore, dataStore, deviceLookup, scanStore, infoStore, deviceStore, sessionRegistry, hubScanner, timer));
    }
}
