package app.devices2;

import presence.DeviceState;

public interface DeviceRegistry {
    void addListener(Listener listener);

    void removeListener(Listener listener);

    DeviceState getDevice(String address);

    void disconnect(String address);

    public interface Listener {
        /**
         * The listener gets only the address. Fetch the new state through getDevice.
         */
        void onStateChanged(String address);
    }
}
