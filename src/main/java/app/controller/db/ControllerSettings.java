package app.controller.db;

/**
 * Row of peldevik_controller_settings: the charge controller's own settings. uuid is the key; the
 * row goes with its controller (controller_uuid) and keeps a nullable link to a charge profile.
 */
public class ControllerSettings {
    public String uuid;
    public String controllerUuid;
    public int cutoffVoltage;
    public int restoreVoltage;
    public int loadPortControlType;
    public long timerOn;
    public long timerOff;
    public long lastTimeSyncTimestamp;
    public String configurationProfileUuid;
    public int systemVoltageType;
    public int systemVoltageMultiplier;
    public int batteryTotalCapacity;
}
