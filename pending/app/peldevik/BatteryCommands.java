package app.peldevik;

import async.BaseDeviceEntity;
import async.BluetoothStateRequest;
import async.Observable;
import async.RequestResult;

public interface BatteryCommands {

    void close();

    RequestResult readVoltage();

    RequestResult readEnergy();

    BluetoothStateRequest buildTimerCommand(long timerOnTime, long timerOffTime);

    BluetoothStateRequest buildLoadCommand(boolean load);

    BluetoothStateRequest buildReadCommand();

    BaseDeviceEntity readStatistics();

    RequestResult readSettings();

    BluetoothStateRequest buildResetCommand();

    /**
     * Takes a SessionConfig, whereas Battery.writeConfiguration takes a BoostSessionConfiguration.
     */
    Observable buildConfigCommand(SessionConfig configuration);

}
