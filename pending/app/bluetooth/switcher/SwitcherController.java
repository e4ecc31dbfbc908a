package app.bluetooth.switcher;

import java.time.LocalTime;

import reactive.BluetoothStateRequest;

/**
 * Every switcher operation returns a BluetoothStateRequest. Only reset returns nothing.
 */
public interface SwitcherController {
    public BluetoothStateRequest connect();

    public BluetoothStateRequest setEnabled(boolean value);

    public BluetoothStateRequest scheduleSwitch(int inputIndex, int outputPort, LocalTime time);

    public void reset();
}
