package ids;

/**
 * The app's resource ids under the names this package's users read, as compile-time constants
 * (some are switch case labels). Each one is the id of the same resource in the R the build makes.
 */
public final class R {
    public static final class array {
        public static final int vds_time_discrete = com.gallarex.btbattery.R.array.vds_time_discrete;

        private array() {
        }
    }

    public static final class color {
        public static final int alarmRed = com.gallarex.btbattery.R.color.alarmRed;
        public static final int almostTransparentBlack = com.gallarex.btbattery.R.color.almostTransparentBlack;

        private color() {
        }
    }

    public static final class id {
        public static final int action_open_voltmeter_settings = com.gallarex.btbattery.R.id.action_open_voltmeter_settings;
        public static final int action_open_voltmeter_stats = com.gallarex.btbattery.R.id.action_open_voltmeter_stats;
        public static final int item_action_statistic_reload = com.gallarex.btbattery.R.id.item_action_statistic_reload;

        private id() {
        }
    }

    public static final class menu {
        public static final int options_voltmeter_detail = com.gallarex.btbattery.R.menu.options_voltmeter_detail;
        public static final int options_voltmeter_statistic = com.gallarex.btbattery.R.menu.options_voltmeter_statistic;

        private menu() {
        }
    }

    public static final class string {
        public static final int vms_device_name = com.gallarex.btbattery.R.string.vms_device_name;
        public static final int vs_history_by_format = com.gallarex.btbattery.R.string.vs_history_by_format;
        public static final int vss_format_title = com.gallarex.btbattery.R.string.vss_format_title;

        private string() {
        }
    }

    public static final class xml {
        public static final int voltmeter_settings = com.gallarex.btbattery.R.xml.voltmeter_settings;

        private xml() {
        }
    }

    private R() {
    }
}
