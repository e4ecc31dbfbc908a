/*
 * Voltage keys are scaled by the multiplier held in the settings object itself: reads multiply the
 * stored value and writes divide by it. Handled writes mutate the wrapped object and persist at
 * once, with no change check. The name goes to updateController, and every other write calls
 * storeSettings with the controller's logical id. The battery capacity key is accepted but never
 * stored: reads return the caller's default and writes are dropped. Other keys and types throw
 * from AbstractPrefs.
 */
package app.battery.settings;

import app.codec.CodeMapper;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.reflect.MathUtils;

/**
 * Maps controller preference keys onto a PeldevikControllerSettings object. Each handled write
 * stores the whole settings object under this controller's identifier.
 */
public class PeldevikPrefs extends AbstractPrefs {

    private final PeldevikController controllerInfo;
    private final PeldevikControllerSettings peldevikDevice;
    private final ControllerService settingsStore;

    public PeldevikPrefs(PeldevikController info, PeldevikControllerSettings peldevikDevice, ControllerService settingsStore) {
        this.controllerInfo = info;
        this.peldevikDevice = peldevikDevice;
        this.settingsStore = settingsStore;
    }

    @Override
    public int getInt(String key, int defaultValue) {

        switch (key) {

            case "peldevik_restore_voltage":
                // With a multiplier of 2, a stored 12000 reads as 24000.
                return peldevikDevice.getRestoreVoltage() * peldevikDevice.getSystemVoltageMultiplier();

            case "peldevik_cut_off_voltage":
                return peldevikDevice.getCutOffVoltage() * peldevikDevice.getSystemVoltageMultiplier();

            default:
                return super.getInt(key, defaultValue);
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        switch (key) {
            // Timestamps and timer values are returned as stored, without scaling.
            case "peldevik_time_sync_timestamp":
                return peldevikDevice.getTimeSynchronizationTimeStamp();
            case "peldevik_load_port_timer_on":
                return peldevikDevice.getTimerOnValue();
            case "peldevik_load_port_timer_off":
                return peldevikDevice.getTimerOffValue();
            default:
                return super.getLong(key, defaultValue);
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        switch (key) {

            case "peldevik_cut_off_voltage":
            case "peldevik_restore_voltage":
                // Formatted from getInt, so the text shows the scaled value.
                return MathUtils.formatMilli(getInt(key, 0));

            case "peldevik_controller_name":
                return controllerInfo.getFriendlyName();

            case "peldevik_battery_total_capacity":
                return defaultValue;

            case "peldevik_controller_profile":
                return peldevikDevice.getControllerProfileId();

            case "peldevik_load_port_control_type":
                // Integer codes are exposed as decimal text and parsed back with Integer.parseInt
                // in setString.
                return String.valueOf(peldevikDevice.getLoadPortControlType());

            case "peldevik_system_voltage_type":
                return String.valueOf(peldevikDevice.getSystemVoltageType());

            default:
                return super.getString(key, defaultValue);
        }
    }

    @Override
    public void setInt(String key, int value) {

        switch (key) {
            case "peldevik_restore_voltage":
                // Integer division drops the remainder: with multiplier 2, an input of 24001
                // stores 12000. A multiplier of 0 throws ArithmeticException before anything is
                // stored.
                peldevikDevice.setRestoreVoltage(value / peldevikDevice.getSystemVoltageMultiplier());
                settingsStore.storeSettings(controllerInfo.getLogicalId(), peldevikDevice);
                break;

            case "peldevik_cut_off_voltage":
                peldevikDevice.setCutOffVoltage(value / peldevikDevice.getSystemVoltageMultiplier());
                settingsStore.storeSettings(controllerInfo.getLogicalId(), peldevikDevice);
                break;
            default:
                super.setInt(key, value);
        }
    }

    @Override
    public void setLong(String key, long value) {
        switch (key) {
            case "peldevik_time_sync_timestamp":
                peldevikDevice.setTimeSynchronizationTimeStamp(value);
                settingsStore.storeSettings(controllerInfo.getLogicalId(), peldevikDevice);
                break;

            case "peldevik_load_port_timer_on":
                peldevikDevice.setTimerOnValue(value);
                settingsStore.storeSettings(controllerInfo.getLogicalId(), peldevikDevice);
                break;
            case "peldevik_load_port_timer_off":
                peldevikDevice.setTimerOffValue(value);
                settingsStore.storeSettings(controllerInfo.getLogicalId(), peldevikDevice);
                break;
            default:
                super.setLong(key, value);
                break;
        }
    }

    @Override
    public void setString(String key, String value) {
        switch (key) {

            case "peldevik_cut_off_voltage":
            case "peldevik_restore_voltage":
                // Text that parseThousandths cannot read falls back to 12000 before scaling, so
                // bad input still writes a value instead of being ignored.
                setInt(key, MathUtils.parseThousandths(value, 12000));
                break;

            case "peldevik_controller_name":
                controllerInfo.setFriendlyName(value);
                settingsStore.updateController(controllerInfo);
                break;

            case "peldevik_controller_profile":
                peldevikDevice.setControllerProfileId(value);
                settingsStore.storeSettings(controllerInfo.getLogicalId(), peldevikDevice);
                break;

            case "peldevik_load_port_control_type":
                // Integer.parseInt throws NumberFormatException on non-numeric text before the
                // settings change.
                peldevikDevice.setLoadPortControlType(Integer.parseInt(value));
                settingsStore.storeSettings(controllerInfo.getLogicalId(), peldevikDevice);
                break;

            case "peldevik_system_voltage_type":
                peldevikDevice.setSystemVoltageType(Integer.parseInt(value));
                // The multiplier follows the new type at once. Stored voltages are not rescaled,
                // so their displayed values change with it.
                peldevikDevice.setSystemVoltageMultiplier(CodeMapper.toLevelCount(peldevikDevice.getSystemVoltageType()));
                settingsStore.storeSettings(controllerInfo.getLogicalId(), peldevikDevice);
                break;

            case "peldevik_battery_total_capacity":
                // Accepted and ignored so this key does not throw.
                break;

            default:
                // Other keys throw from AbstractPrefs.
                super.setString(key, value);
        }

    }
}
