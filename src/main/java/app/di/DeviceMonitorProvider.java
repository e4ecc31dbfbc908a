/*
 * Assembles the DeviceHub from repositories, stores, a callback, a device lookup and device state
 * by delegating to ServiceFactoryModule.createDeviceMonitor, then rejects a null result with a
 * NullPointerException. Two different DeviceStore types are used here: the imported device.store
 * one and the fully qualified devices.model one.
 */
package app.di;

import app.device.DeviceHub;
import app.braromex.ControllerStore;
import app.reflect.DeviceState;
import app.thermal.ExtendedDeviceCallback;
import app.devices5.DeviceLookup;
import app.battery2.ProfileBatteryStore;
import app.voltmeter3.ProfileStore;
import device.DeviceRepository;
import device.store.DeviceStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class DeviceMonitorProvider implements Provider {
    /**
     * The parameters are forwarded in their declared order; the factory, not this method, turns
     * monitorState into a findPrimary method reference.
     */
    public static DeviceHub provideDeviceMonitor(DeviceRepository deviceRepo, DeviceStore deviceStore, ProfileBatteryStore batteryStore, ControllerStore dataStore, ExtendedDeviceCallback callback, DeviceLookup modelProvider, ProfileStore scanStore, devices.model.DeviceStore infoStore, DeviceState monitorState, Provider deviceStateProvider) {
        return Preconditions.checkNotNullFromProvides(ServiceFactoryModule.createDeviceMonitor(deviceRepo, deviceStore, batteryStore, dataStore, callback, modelProvider, scanStore, infoStore, monitorState, deviceStateProvider));
    }
}
