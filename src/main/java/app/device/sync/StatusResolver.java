/*
 * Turns a DeviceState into an optional snapshot through per-type callbacks.
 */
package app.device.sync;

import java.util.Optional;

public interface StatusResolver {
    void onSignalState(SignalState signalState);

    void onBatteryState(BatteryState batteryState);

    Optional resolve(DeviceState deviceState);
}
