/*
 * Exposes a voltmeter's settings as keyed preferences and persists each change through
 * ProfileService.copyProfile. The notification flag, smart state-of-charge estimation and the
 * friendly name map straight onto the device. Capacity and battery type are stored as codes 0 to 3
 * but exchanged with the preference screen as localized label strings. Getters turn a code into
 * its label with capacityLabel or batteryTypeLabel, and setters turn the chosen label back with
 * parseCapacity or parseBatteryType, which compare against the same string resources. Keys not
 * handled here fall through to AbstractPrefs.
 */
package app.battery.settings;

import android.content.res.Resources;

import app.ids.StringResourceIds;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;

public final class VoltmeterSettingsProvider extends AbstractPrefs {

    private final VoltmeterDevice settings;
    private final ProfileService repository;
    private final Resources resources;

    public VoltmeterSettingsProvider(Resources resources, ProfileService repository, VoltmeterDevice settings) {
        this.resources = resources;
        this.repository = repository;
        this.settings = settings;
    }

    /**
     * Each code 0 to 3 maps to one string resource. A stored capacity outside that range makes
     * getString throw IllegalStateException for the capacity key.
     */
    private String capacityLabel(int capacity) {
        int id;
        switch (capacity) {
            case 1:
                id = StringResourceIds.capacity_option_1;
                break;
            case 2:
                id = StringResourceIds.capacity_option_2;
                break;
            case 3:
                id = StringResourceIds.capacity_option_3;
                break;
            case 0:
                id = StringResourceIds.capacity_option_0;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + capacity);
        }
        return resources.getString(id);
    }

    /**
     * Uses the same code-to-resource scheme as capacityLabel, with its own four resources for
     * battery types.
     */
    private String batteryTypeLabel(int pos) {
        int id;
        switch (pos) {
            case 2:
                id = StringResourceIds.battery_type_option_2;
                break;
            case 1:
                id = StringResourceIds.battery_type_option_1;
                break;
            case 3:
                id = StringResourceIds.battery_type_option_3;
                break;
            case 0:
                id = StringResourceIds.battery_type_option_0;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + pos);
        }
        return resources.getString(id);
    }


    /**
     * Reverses capacityLabel. The value must equal a label's text exactly as the current resources
     * return it, so the label for code 2 parses back to 2, while any other text throws
     * IllegalStateException. If two labels had identical text, the first check would win. A null
     * value throws NullPointerException from the equals call.
     */
    private int parseCapacity(String capacity) {
        if (capacity.equals(resources.getString(StringResourceIds.capacity_option_1))) {
            return 1;
        }
        if (capacity.equals(resources.getString(StringResourceIds.capacity_option_2))) {
            return 2;
        }
        if (capacity.equals(resources.getString(StringResourceIds.capacity_option_3))) {
            return 3;
        }
        if (capacity.equals(resources.getString(StringResourceIds.capacity_option_0))) {
            return 0;
        }
        throw new IllegalStateException("Unexpected value: " + capacity);
    }

    /**
     * Reverses batteryTypeLabel with the same exact-match rule; the order of the checks only
     * matters if two labels share the same text.
     */
    private int parseBatteryType(String position) {
        if (position.equals(resources.getString(StringResourceIds.battery_type_option_2))) {
            return 2;
        }
        if (position.equals(resources.getString(StringResourceIds.battery_type_option_1))) {
            return 1;
        }
        if (position.equals(resources.getString(StringResourceIds.battery_type_option_3))) {
            return 3;
        }
        if (position.equals(resources.getString(StringResourceIds.battery_type_option_0))) {
            return 0;
        }
        throw new IllegalStateException("Unexpected value: " + position);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        switch (key) {
            case "pref_voltmeter_settings_enable_smart_soc_estimation":
                return settings.isSmartSocEstimationEnabled();
            case "pref_voltmeter_settings_show_notification":
                return settings.isNotificationEnabled();
            default:
                return super.getBoolean(key, def);
        }
    }

    @Override
    public String getString(String key, String def) {
        switch (key) {
            case "pref_voltmeter_settings_device_name":
                return settings.getFriendlyName();
            case "pref_voltmeter_settings_capacity":
                return capacityLabel(settings.getCapacity());
            case "pref_voltmeter_settings_battery_type":
                return batteryTypeLabel(settings.getBatteryType());
            default:
                return super.getString(key, def);
        }
    }

    @Override
    public void setBoolean(String key, boolean value) {
        switch (key) {
            case "pref_voltmeter_settings_enable_smart_soc_estimation":
                settings.setSmartSocEstimationEnabled(value);
                // The whole device is passed to copyProfile after every single change.
                repository.copyProfile(this.settings);
                break;
            case "pref_voltmeter_settings_show_notification":
                settings.setNotificationEnabled(value);
                repository.copyProfile(this.settings);
                break;
            default:
                super.setBoolean(key, value);
                break;
        }
    }

    @Override
    public void setString(String key, String value) {
        switch (key) {
            case "pref_voltmeter_settings_device_name":
                settings.setFriendlyName(value);
                repository.copyProfile(settings);
                break;
            case "pref_voltmeter_settings_battery_type":
                // Parsing happens before the setter, so an unknown label throws and neither
                // changes the device nor reaches copyProfile.
                settings.setBatteryType(parseBatteryType(value));
                repository.copyProfile(settings);
                break;
            case "pref_voltmeter_settings_capacity":
                settings.setCapacity(parseCapacity(value));
                repository.copyProfile(settings);
                break;
            default:
                super.setString(key, value);
                break;
        }
    }
}
