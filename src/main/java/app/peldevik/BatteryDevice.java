/*
 * Extends BluetoothSession with the battery device's operations: setting session callbacks,
 * reading voltage and settings, building read, configuration, timer, load and reset commands, and
 * reaching the current SessionConfig and an optional profile.
 */
package app.peldevik;

import app.bluetooth.BluetoothSession;
import app.bluetooth.SessionCallbacks;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Optional;

public interface BatteryDevice extends BluetoothSession {

    /**
     * Has a single constant, Communication.
     */
    enum ConnectionType {
        Communication
    }

    void setCallback(SessionCallbacks delegate);

    Single readVoltage();

    Single readSettings();

    Completable buildReadCommand();

    Observable buildConfigCommand(SessionConfig configuration);

    Completable buildTimerCommand(long timeOn, long timeOff);

    Completable buildLoadCommand(boolean load);

    Completable buildResetCommand();

    SessionConfig getConfiguration();

    /**
     * Returns a raw java.util.Optional, not java.util.Optional, so callers must cast the contained
     * value.
     */
    Optional findProfile();

}
