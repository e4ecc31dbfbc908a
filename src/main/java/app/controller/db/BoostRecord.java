package app.controller.db;

/**
 * Row of peldevik_boost_settings: the boost controller's settings. uuid is the key; the row goes
 * with its controller (controller_uuid) and keeps a nullable link to a charge profile.
 */
public class BoostRecord {
    public String uuid;
    public String controllerUuid;
    public String profileUuid;
    public int systemVoltageType;
    public int systemVoltageMultiplier;
    public int controllerType;
    public int alarmVoltage;
    public int lightControlDelay;
    public int lightControlVoltage;
    public int loadWorkingMode;
}
