package app.peldevik;

import app.bluetooth.BluetoothSession;
import app.bluetooth.SessionCallbacks;

import async.BluetoothStateRequest;
import async.Observable;
import async.RequestResult;

import java.util.Optional;

public interface BatteryDevice extends BluetoothSession {

    /**
     * Only one connection type exists.
     */
    enum ConnectionType {
        Communication
    }

    void setCallback(SessionCallbacks delegate);

    RequestResult readVoltage();

    RequestResult readSettings();

    BluetoothStateRequest buildReadCommand();

    Observable buildConfigCommand(SessionConfig configuration);

    BluetoothStateRequest buildTimerCommand(long timeOn, long timeOff);

    BluetoothStateRequest buildLoadCommand(boolean load);

    BluetoothStateRequest buildResetCommand();

    SessionConfig getConfiguration();

    /**
     * Returns a raw java.util.Optional, not java.util.Optional, so callers must cast the contained
     * value.
     */
    Optional findProfile();

}
