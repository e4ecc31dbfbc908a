/*
 * Maps a session to its physical device by passing the held manager and the session to
 * DeviceManager.lookupDeviceForSession.
 */
package app.connection;

import app.bluetooth.BluetoothSession;
import device.PhysicalDevice;

import java.util.function.Function;

/**
 * Gives the physical device of a session the manager holds.
 */
final class SessionDeviceFunction implements Function<Object, PhysicalDevice> {

    private final DeviceManager manager;

    SessionDeviceFunction(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public PhysicalDevice apply(Object session) {
        // Any input that is not a BluetoothSession throws ClassCastException here.
        return DeviceManager.lookupDeviceForSession(manager, (BluetoothSession) session);
    }
}
