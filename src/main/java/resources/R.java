package resources;

/**
 * The app's resource ids under the names this package's users read, as compile-time constants
 * (some are switch case labels). Each one is the id of the same resource in the R the build makes.
 */
public final class R {
    public static final class array {
        public static final int controller_system_voltage_type_entries_48V = com.gallarex.btbattery.R.array.controller_system_voltage_type_entries_48V;
        public static final int controller_system_voltage_type_values_48V = com.gallarex.btbattery.R.array.controller_system_voltage_type_values_48V;

        private array() {
        }
    }

    public static final class string {
        public static final int error_changing_setting = com.gallarex.btbattery.R.string.error_changing_setting;
        public static final int error_finding_profile = com.gallarex.btbattery.R.string.error_finding_profile;
        public static final int hint_enter_boost_name = com.gallarex.btbattery.R.string.hint_enter_boost_name;
        public static final int peldevik_boost_settings = com.gallarex.btbattery.R.string.peldevik_boost_settings;
        public static final int profiles_link_customize = com.gallarex.btbattery.R.string.profiles_link_customize;
        public static final int profiles_link_message = com.gallarex.btbattery.R.string.profiles_link_message;
        public static final int setting_boost_settings = com.gallarex.btbattery.R.string.setting_boost_settings;
        public static final int system_voltage_type_suggestion = com.gallarex.btbattery.R.string.system_voltage_type_suggestion;

        private string() {
        }
    }

    public static final class xml {
        public static final int peldevik_boost_settings = com.gallarex.btbattery.R.xml.peldevik_boost_settings;

        private xml() {
        }
    }

    private R() {
    }
}
