package core;

/**
 * The app's resource ids under the names this package's users read, as compile-time constants
 * (some are switch case labels). Each one is the id of the same resource in the R the build makes.
 */
public final class R {
    public static final class bool {
        public static final int colorOne = com.gallarex.btbattery.R.bool.multiColumnCards;

        private bool() {
        }
    }

    public static final class id {
        public static final int cardView = com.gallarex.btbattery.R.id.cardView;
        public static final int selection_overlay = com.gallarex.btbattery.R.id.selection_overlay;

        private id() {
        }
    }

    public static final class layout {
        public static final int battery_report_stub = com.gallarex.btbattery.R.layout.battery_report_stub;
        public static final int battery_report_stub11 = com.gallarex.btbattery.R.layout.battery_report_stub11;
        public static final int battery_report_stub12 = com.gallarex.btbattery.R.layout.battery_report_stub12;
        public static final int battery_report_stub13 = com.gallarex.btbattery.R.layout.battery_report_stub13;
        public static final int battery_report_stub_small = com.gallarex.btbattery.R.layout.battery_report_stub_small;
        public static final int battery_report_stub_small1 = com.gallarex.btbattery.R.layout.battery_report_stub_small1;
        public static final int battery_report_stub_small2 = com.gallarex.btbattery.R.layout.battery_report_stub_small2;
        public static final int battery_report_stub_small3 = com.gallarex.btbattery.R.layout.battery_report_stub_small3;
        public static final int battery_smallest = com.gallarex.btbattery.R.layout.battery_smallest;
        public static final int meebleppir_layout = com.gallarex.btbattery.R.layout.meebleppir_layout;
        public static final int meebleppir_layout1 = com.gallarex.btbattery.R.layout.meebleppir_layout1;
        public static final int meebleppir_layout2 = com.gallarex.btbattery.R.layout.meebleppir_layout2;
        public static final int meebleppir_layout3 = com.gallarex.btbattery.R.layout.meebleppir_layout3;
        public static final int moonraygroup_smallest = com.gallarex.btbattery.R.layout.moonraygroup_smallest;
        public static final int moonraygroup_stub2 = com.gallarex.btbattery.R.layout.moonraygroup_stub2;
        public static final int moonraygroup_stub3 = com.gallarex.btbattery.R.layout.moonraygroup_stub3;
        public static final int moonraygroup_stub4 = com.gallarex.btbattery.R.layout.moonraygroup_stub4;
        public static final int moonraygroup_stub_small = com.gallarex.btbattery.R.layout.moonraygroup_stub_small;
        public static final int moonraygroup_stub_small2 = com.gallarex.btbattery.R.layout.moonraygroup_stub_small2;
        public static final int no_license_card = com.gallarex.btbattery.R.layout.no_license_card;
        public static final int peldevik_boost_small = com.gallarex.btbattery.R.layout.peldevik_boost_small;
        public static final int peldevik_boost_stub2 = com.gallarex.btbattery.R.layout.peldevik_boost_stub2;
        public static final int peldevik_boost_stub3 = com.gallarex.btbattery.R.layout.peldevik_boost_stub3;
        public static final int peldevik_boost_stub4 = com.gallarex.btbattery.R.layout.peldevik_boost_stub4;
        public static final int peldevik_boost_stub5 = com.gallarex.btbattery.R.layout.peldevik_boost_stub5;
        public static final int peldevik_boost_stub_small = com.gallarex.btbattery.R.layout.peldevik_boost_stub_small;
        public static final int peldevik_boost_stub_small1 = com.gallarex.btbattery.R.layout.peldevik_boost_stub_small1;
        public static final int peldevik_boost_stub_small2 = com.gallarex.btbattery.R.layout.peldevik_boost_stub_small2;
        public static final int peldevik_boost_stub_small3 = com.gallarex.btbattery.R.layout.peldevik_boost_stub_small3;
        public static final int peldevik_small = com.gallarex.btbattery.R.layout.peldevik_small;
        public static final int peldevik_stub = com.gallarex.btbattery.R.layout.peldevik_stub;
        public static final int peldevik_stub2 = com.gallarex.btbattery.R.layout.peldevik_stub2;
        public static final int peldevik_stub3 = com.gallarex.btbattery.R.layout.peldevik_stub3;
        public static final int peldevik_stub4 = com.gallarex.btbattery.R.layout.peldevik_stub4;
        public static final int peldevik_stub_alt = com.gallarex.btbattery.R.layout.peldevik_stub_alt;
        public static final int peldevik_stub_small1 = com.gallarex.btbattery.R.layout.peldevik_stub_small1;
        public static final int peldevik_stub_small2 = com.gallarex.btbattery.R.layout.peldevik_stub_small2;
        public static final int peldevik_stub_small3 = com.gallarex.btbattery.R.layout.peldevik_stub_small3;
        public static final int ppir_level_layout = com.gallarex.btbattery.R.layout.ppir_level_layout;
        public static final int ppir_level_layout_small = com.gallarex.btbattery.R.layout.ppir_level_layout_small;
        public static final int switcher_alt_layout = com.gallarex.btbattery.R.layout.switcher_alt_layout;
        public static final int switcher_alt_layout_small = com.gallarex.btbattery.R.layout.switcher_alt_layout_small;
        public static final int switcher_alt_layout_small2 = com.gallarex.btbattery.R.layout.switcher_alt_layout_small2;
        public static final int switcher_big_layout = com.gallarex.btbattery.R.layout.switcher_big_layout;
        public static final int switcher_layout2 = com.gallarex.btbattery.R.layout.switcher_layout2;
        public static final int switcher_small_layout = com.gallarex.btbattery.R.layout.switcher_small_layout;
        public static final int voltmeter_layout = com.gallarex.btbattery.R.layout.voltmeter_layout;
        public static final int voltmeter_layout1 = com.gallarex.btbattery.R.layout.voltmeter_layout1;
        public static final int voltmeter_layout2 = com.gallarex.btbattery.R.layout.voltmeter_layout2;
        public static final int voltmeter_layout3 = com.gallarex.btbattery.R.layout.voltmeter_layout3;
        public static final int voltmeter_layout4 = com.gallarex.btbattery.R.layout.voltmeter_layout4;
        public static final int voltmeter_layout_small = com.gallarex.btbattery.R.layout.voltmeter_layout_small;

        private layout() {
        }
    }

    private R() {
    }
}
