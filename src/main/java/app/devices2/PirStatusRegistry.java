package app.devices2;

import presence.DeviceState;

/**
 * The PIR monitors' view of the presence registry: the state per address and the listeners told
 * when one changes. Every DeviceRegistry is one.
 */
public interface PirStatusRegistry {
    void addListener(DeviceRegistry.Listener listener);

    void removeListener(DeviceRegistry.Listener listener);

    DeviceState getState(String address);

    interface Listener extends DeviceRegistry.Listener {
    }
}
