/*
 * Registry of device state keyed by address, with change listeners and disconnect;
 * PirStatusRegistry's getState is answered by delegating to getDevice.
 */
package app.devices2;

import presence.DeviceState;

public interface DeviceRegistry extends PirStatusRegistry {
    void addListener(Listener listener);

    void removeListener(Listener listener);

    DeviceState getDevice(String address);

    void disconnect(String address);

    @Override
    default DeviceState getState(String address) {
        return getDevice(address);
    }

    public interface Listener {
        void onStateChanged(String address);
    }
}
