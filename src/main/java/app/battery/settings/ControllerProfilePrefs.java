/*
 * Voltages are held in the profile per unit and shown multiplied by a factor of 1 to 4, chosen by
 * systemConfig.getOffset(); setters divide by the same factor before storing. String getters reuse
 * getInt and getFloat and format the result. String setters parse their text and hand it to setInt
 * or setFloat, so scaling, change detection and saving stay in those two methods. A nullable
 * setting reads as the default when unset and is cleared by blank text. The profile field is
 * replaced on every change, and getProfile returns the current instance.
 */
package app.battery.settings;

import common.DeviceEquality;
import common.StringUtils;
import app.braromex.ControllerService;
import app.braromex.PeldevikControllerProfile;
import app.reflect.MathUtils;
import app.reflect.MutableDeviceState;
import app.reflect.Temperature;

/**
 * Exposes a PeldevikControllerProfile as preferences. Each change builds a replacement through
 * toBuilder, and updateProfile is called only when the value actually differs.
 */
public final class ControllerProfilePrefs extends AbstractPrefs {

    private final ControllerService settingsStore;
    /**
     * Supplies the voltage ratio index through getOffset and the value passed to
     * Temperature.toUnit and fromUnit through getCount, read again on every access.
     */
    private final MutableDeviceState systemConfig;
    /**
     * Not final: each change assigns a new instance built through toBuilder, and saveProfile
     * persists whatever this points to at that moment.
     */
    private PeldevikControllerProfile profile;

    public ControllerProfilePrefs(ControllerService settingsStore, MutableDeviceState systemConfig, PeldevikControllerProfile profile) {
        this.settingsStore = settingsStore;
        this.systemConfig = systemConfig;
        this.profile = profile;
    }

    // Maps the configured voltage ratio index to the factor applied to stored voltages.
    private int voltageRatioMultiplier() {

        // Offsets 0 to 3 map to factors 1 to 4. Any other offset throws IllegalStateException,
        // which makes every scaled voltage read or write fail. With offset 1, a stored 14400 reads
        // back as 28800.
        switch (systemConfig.getOffset()) {

            case 0:
                return 1;

            case 1:
                return 2;

            case 2:
                return 3;

            case 3:
                return 4;

            default:
                throw new IllegalStateException("Unexpected voltage ratio: " + systemConfig.getOffset());
        }
    }

    /**
     * Called once at the end of a setter, and only when that setter's save flag was set.
     */
    private void saveProfile() {
        settingsStore.saveProfile(this.profile);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        switch (key) {

            // The temperature is nullable, so an unset value returns defaultValue. Otherwise it is
            // converted with the same systemConfig.getCount() that setFloat passes to
            // Temperature.fromUnit, so a value written and read back uses one unit.
            case "pref_controller_profile_min_temp_charge_cut_off":
                Temperature temperature = profile.getLithiumMinimumTempChargeCutOffVoltage();
                return temperature != null ? temperature.toUnit(systemConfig.getCount()) : defaultValue;

            default:
                return super.getFloat(key, defaultValue);
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        switch (key) {

            // Equalize duration and equalize voltage are nullable and fall back to defaultValue
            // when unset. The duration is not scaled; the voltage is.
            case "pref_controller_profile_equalize_duration":
                return profile.getEqualizeDuration() != null ? profile.getEqualizeDuration() : defaultValue;

            case "pref_controller_profile_equalize_voltage":
                return profile.getEqualizeDesulphationVoltage() != null ?
                        profile.getEqualizeDesulphationVoltage() * voltageRatioMultiplier()
                        : defaultValue;

            // Boost duration is returned as stored, without the ratio factor.
            case "pref_controller_profile_boost_duration":
                return profile.getBoostDurationTime();

            // With offset 2 (factor 3), a stored 13800 reads as 41400.
            case "pref_controller_profile_boost_charge_voltage":
                return profile.getBoostChargeVoltage() * voltageRatioMultiplier();

            case "pref_controller_profile_float_charge_voltage":
                return profile.getFloatChargeVoltage() * voltageRatioMultiplier();

            case "pref_controller_profile_boost_charge_restart_voltage":
                return profile.getBoostChargeRestartVoltage() * voltageRatioMultiplier();

            case "pref_controller_profile_over_voltage_cut_off":
                return profile.getOverVoltageCutOffVoltage() * voltageRatioMultiplier();

            case "pref_controller_profile_over_voltage_cut_off_charge_restart":
                return profile.getOverVoltageCutOffChargeRestartVoltage() * voltageRatioMultiplier();

            case "pref_controller_profile_under_voltage_warning_on":
                return profile.getUnderVoltageWarningIndicatorOnVoltage() * voltageRatioMultiplier();

            case "pref_controller_profile_under_voltage_warning_reset":
                return profile.getUnderVoltageWarningIndicatorResetVoltage() * voltageRatioMultiplier();

            // The inclination is the one voltage-named value not multiplied by the factor; setInt
            // stores it undivided to match.
            case "pref_controller_profile_charge_compensation_inclination":
                return profile.getChargeCompensationInclinationVoltage();

            case "pref_controller_profile_min_limit_charge_compensation":
                return profile.getMinLimitChargeCompensationVoltage() * voltageRatioMultiplier();

            case "pref_controller_profile_max_limit_charge_compensation":
                return profile.getMaxLimitChargeCompensationVoltage() * voltageRatioMultiplier();

            // Both equalizing intervals are returned as stored.
            case "pref_controller_profile_equaling_charge_interval_slim":
                return profile.getSlimEqualizingChargeInterval();

            case "pref_controller_profile_equaling_charge_interval_boost":
                return profile.getBoostEqualizingChargeInterval();

            default:
                return super.getInt(key, defaultValue);
        }
    }

    @Override
    public String getString(String key, String defaultValue) {

        switch (key) {

            case "pref_controller_profile_name":
                return profile.getName();

            // Nullable keys return defaultValue while unset. Otherwise they reuse the numeric
            // getter, whose 0 default is then never used.
            case "pref_controller_profile_min_temp_charge_cut_off":
                return profile.getLithiumMinimumTempChargeCutOffVoltage() != null ?
                        String.valueOf(getFloat(key, 0)) : defaultValue;

            case "pref_controller_profile_equalize_duration":
                return profile.getEqualizeDuration() != null ?
                        String.valueOf(getInt(key, 0)) : defaultValue;

            case "pref_controller_profile_equalize_voltage":
                return profile.getEqualizeDesulphationVoltage() != null ?
                        MathUtils.formatMilli(getInt(key, 0)) : defaultValue;

            case "pref_controller_profile_boost_duration":
            case "pref_controller_profile_charge_compensation_inclination":
            case "pref_controller_profile_equaling_charge_interval_slim":
            case "pref_controller_profile_equaling_charge_interval_boost":
                // Unscaled integers are shown as plain decimal text.
                return String.valueOf(getInt(key, 0));

            case "pref_controller_profile_boost_charge_voltage":
            case "pref_controller_profile_float_charge_voltage":
            case "pref_controller_profile_boost_charge_restart_voltage":
            case "pref_controller_profile_over_voltage_cut_off":
            case "pref_controller_profile_over_voltage_cut_off_charge_restart":
            case "pref_controller_profile_under_voltage_warning_on":
            case "pref_controller_profile_under_voltage_warning_reset":
            case "pref_controller_profile_min_limit_charge_compensation":
            case "pref_controller_profile_max_limit_charge_compensation":
                // Scaled voltages are formatted with formatMilli; setString reads them back with
                // parseThousandths.
                return MathUtils.formatMilli(getInt(key, 0));

            default:
                return super.getString(key, defaultValue);
        }
    }

    @Override
    public void setInt(String key, int value) {

        // Set only when a case actually changes the profile, so writing an unchanged value
        // triggers no save.
        boolean save = false;

        switch (key) {

            case "pref_controller_profile_equalize_duration":
                // The stored duration can be null, so it is compared through
                // DeviceEquality.areEqual rather than ==.
                if (DeviceEquality.areEqual(profile.getEqualizeDuration(), value)) {
                    break;
                }
                profile = profile.toBuilder().setEqualizeDuration(value).build();
                save = true;
                break;

            case "pref_controller_profile_equalize_voltage": {

                // Integer division truncates, and the check compares the divided value. With
                // factor 2 and a stored 14400, an input of 28801 gives 14400 and saves nothing.
                int newValue = value / voltageRatioMultiplier();

                if (DeviceEquality.areEqual(profile.getEqualizeDesulphationVoltage(), newValue)) {
                    break;
                }
                profile = profile.toBuilder().setEqualizeDesulphationVoltage(newValue).build();
                save = true;
                break;
            }

            case "pref_controller_profile_boost_charge_voltage": {

                int newValue = value / voltageRatioMultiplier();

                // The non-nullable voltages compare primitives with ==.
                if (profile.getBoostChargeVoltage() == newValue) {
                    break;
                }
                profile = profile.toBuilder().setBoostChargeVoltage(newValue).build();
                save = true;
                break;
            }


            case "pref_controller_profile_float_charge_voltage": {

                int newValue = value / voltageRatioMultiplier();

                if (profile.getFloatChargeVoltage() == newValue) {
                    break;
                }
                profile = profile.toBuilder().setFloatChargeVoltage(newValue).build();
                save = true;
                break;
            }

            case "pref_controller_profile_boost_charge_restart_voltage": {

                int newValue = value / voltageRatioMultiplier();

                if (profile.getBoostChargeRestartVoltage() == newValue) {
                    break;
                }
                profile = profile.toBuilder().setBoostChargeRestartVoltage(newValue).build();
                save = true;
                break;
            }

            case "pref_controller_profile_over_voltage_cut_off": {

                int newValue = value / voltageRatioMultiplier();

                if (profile.getOverVoltageCutOffVoltage() == newValue) {
                    break;
                }
                profile = profile.toBuilder().setOverVoltageCutOffVoltage(newValue).build();
                save = true;
                break;
            }

            case "pref_controller_profile_over_voltage_cut_off_charge_restart": {

                int newValue = value / voltageRatioMultiplier();

                if (profile.getOverVoltageCutOffChargeRestartVoltage() == newValue) {
                    break;
                }
                profile = profile.toBuilder().setOverVoltageCutOffChargeRestartVoltage(newValue).build();
                save = true;
                break;
            }

            case "pref_controller_profile_under_voltage_warning_on": {

                int newValue = value / voltageRatioMultiplier();

                if (profile.getUnderVoltageWarningIndicatorOnVoltage() == newValue) {
                    break;
                }
                profile = profile.toBuilder().setUnderVoltageWarningIndicatorOnVoltage(newValue).build();
                save = true;
                break;
            }

            case "pref_controller_profile_under_voltage_warning_reset": {

                int newValue = value / voltageRatioMultiplier();

                if (profile.getUnderVoltageWarningIndicatorResetVoltage() == newValue) {
                    break;
                }
                profile = profile.toBuilder().setUnderVoltageWarningIndicatorResetVoltage(newValue).build();
                save = true;
                break;
            }

            case "pref_controller_profile_charge_compensation_inclination": {

                // Stored without dividing by the factor, matching getInt.
                if (profile.getChargeCompensationInclinationVoltage() == value) {
                    break;
                }
                profile = profile.toBuilder().setChargeCompensationInclinationVoltage(value).build();
                save = true;
                break;
            }

            case "pref_controller_profile_min_limit_charge_compensation": {

                int newValue = value / voltageRatioMultiplier();

                if (profile.getMinLimitChargeCompensationVoltage() == newValue) {
                    break;
                }
                profile = profile.toBuilder().setMinLimitChargeCompensationVoltage(newValue).build();
                save = true;
                break;
            }

            case "pref_controller_profile_max_limit_charge_compensation": {

                int newValue = value / voltageRatioMultiplier();

                if (profile.getMaxLimitChargeCompensationVoltage() == newValue) {
                    break;
                }
                profile = profile.toBuilder().setMaxLimitChargeCompensationVoltage(newValue).build();
                save = true;
                break;
            }

            case "pref_controller_profile_equaling_charge_interval_slim": {
                // Intervals and boost duration are stored as given.
                if (profile.getSlimEqualizingChargeInterval() == value) {
                    break;
                }
                profile = profile.toBuilder().setSlimEqualizingChargeInterval(value).build();
                save = true;
                break;
            }

            case "pref_controller_profile_equaling_charge_interval_boost": {
                if (profile.getBoostEqualizingChargeInterval() == value) {
                    break;
                }
                profile = profile.toBuilder().setBoostEqualizingChargeInterval(value).build();
                save = true;
                break;
            }

            case "pref_controller_profile_boost_duration": {
                if (profile.getBoostDurationTime() == value) {
                    break;
                }
                profile = profile.toBuilder().setBoostDurationTime(value).build();
                save = true;
                break;
            }

            // Unknown keys throw UnsupportedOperationException from AbstractPrefs, so the save
            // below is never reached for them.
            default:
                super.setInt(key, value);
                break;
        }

        // One save per call, made after the switch.
        if (save) {
            saveProfile();
        }
    }

    @Override
    public void setString(String key, String value) {

        boolean save = false;

        switch (key) {

            case "pref_controller_profile_name":
                // The comparison uses the raw text, while the stored name is the normalized text.
                // Input that differs from the stored name only in what StringUtils.normalize
                // changes still rebuilds and saves.
                if (DeviceEquality.areEqual(profile.getName(), value)) {
                    break;
                }
                profile = profile.toBuilder().setName(StringUtils.normalize(value)).build();
                save = true;
                break;

            case "pref_controller_profile_min_temp_charge_cut_off": {

                // A blank value clears the setting.
                if (value == null || value.trim().isEmpty()) {

                    // Clearing always sets save, even when the temperature was already unset.
                    profile = profile.toBuilder()
                            .setLithiumMinimumTempChargeCutOffVoltage(null)
                            .build();
                    save = true;
                    break;
                }

                // Unparseable text gives NaN and is ignored without saving. A valid number goes to
                // setFloat, which does its own change check and save. This method's save flag
                // stays false, so the profile is not saved twice.
                float parsed = MathUtils.parseFloatOrDefault(value, Float.NaN);

                if (!Float.isNaN(parsed)) {
                    setFloat(key, parsed);
                }
                break;
            }

            case "pref_controller_profile_equalize_duration": {

                if (value == null || value.trim().isEmpty()) {
                    profile = profile.toBuilder()
                            .setEqualizeDuration(null)
                            .build();
                    save = true;
                    break;
                }

                // Integer.MIN_VALUE marks a failed parse, so text that does not parse, or parses
                // to exactly that value, is dropped. A valid number is passed to setInt, which
                // checks and saves.
                int parsed = MathUtils.parseIntOrDefault(value, Integer.MIN_VALUE);

                if (parsed != Integer.MIN_VALUE) {
                    setInt(key, parsed);
                }
                break;
            }

            case "pref_controller_profile_boost_charge_voltage":
            case "pref_controller_profile_float_charge_voltage":
            case "pref_controller_profile_boost_charge_restart_voltage":
            case "pref_controller_profile_over_voltage_cut_off":
            case "pref_controller_profile_over_voltage_cut_off_charge_restart":
            case "pref_controller_profile_under_voltage_warning_on":
            case "pref_controller_profile_under_voltage_warning_reset":
            case "pref_controller_profile_min_limit_charge_compensation":
            case "pref_controller_profile_max_limit_charge_compensation":

                // These voltages are not nullable, so null or unparseable text is ignored rather
                // than clearing anything; parsed values are divided by the factor inside setInt.
                if (value != null) {
                    int parsed = MathUtils.parseThousandths(value, Integer.MIN_VALUE);
                    if (parsed != Integer.MIN_VALUE) {
                        setInt(key, parsed);
                    }
                }
                break;

            case "pref_controller_profile_equalize_voltage": {

                // Equalize voltage is nullable, so blank text clears it. Otherwise the text is
                // parsed as thousandths and scaled down in setInt.
                if (value == null || value.trim().isEmpty()) {
                    profile = profile.toBuilder()
                            .setEqualizeDesulphationVoltage(null)
                            .build();
                    save = true;
                    break;
                }

                int parsed = MathUtils.parseThousandths(value, Integer.MIN_VALUE);
                if (parsed != Integer.MIN_VALUE) {
                    setInt(key, parsed);
                }
                break;
            }

            case "pref_controller_profile_charge_compensation_inclination":
            case "pref_controller_profile_equaling_charge_interval_slim":
            case "pref_controller_profile_equaling_charge_interval_boost":
            case "pref_controller_profile_boost_duration":

                // Unscaled integers are parsed as plain integers, using the same MIN_VALUE
                // sentinel.
                int parsed = MathUtils.parseIntOrDefault(value, Integer.MIN_VALUE);
                if (parsed != Integer.MIN_VALUE) {
                    setInt(key, parsed);
                }
                break;

            default:
                // Unknown keys throw from AbstractPrefs.
                super.setString(key, value);
                break;
        }

        if (save) {
            saveProfile();
        }
    }

    @Override
    public void setFloat(String key, float value) {

        boolean save = false;

        switch (key) {
            case "pref_controller_profile_min_temp_charge_cut_off":
                // Converts the displayed value back using the same systemConfig.getCount() that
                // getFloat uses.
                Temperature temp = Temperature.fromUnit(value, systemConfig.getCount());

                // areEqual covers a stored temperature of null; only a real change rebuilds and
                // saves.
                if (!DeviceEquality.areEqual(temp, profile.getLithiumMinimumTempChargeCutOffVoltage())) {
                    profile = profile.toBuilder().setLithiumMinimumTempChargeCutOffVoltage(temp).build();
                    save = true;
                }
                break;

            default:
                // Other keys throw from AbstractPrefs.
                super.setFloat(key, value);
        }

        if (save) {
            saveProfile();
        }
    }

    /**
     * Returns the instance current after the latest change, which after any change is not the one
     * passed to the constructor.
     */
    public PeldevikControllerProfile getProfile() {
        return profile;
    }
}
