package res;

/**
 * The app's resource ids under the names this package's users read, as compile-time constants
 * (some are switch case labels). Each one is the id of the same resource in the R the build makes.
 */
public final class R {
    public static final class color {
        public static final int label_text = com.gallarex.btbattery.R.color.label_text;
        public static final int palette_blue_weak_100_100 = com.gallarex.btbattery.R.color.palette_blue_weak_100_100;
        public static final int palette_red_100_100 = com.gallarex.btbattery.R.color.palette_red_100_100;
        public static final int selection_mode_selected_text = com.gallarex.btbattery.R.color.selection_mode_selected_text;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_shape_square_rounded_24_radio_selected = com.gallarex.btbattery.R.drawable.ic_shape_square_rounded_24_radio_selected;
        public static final int ic_shape_square_rounded_24_radio_unselected = com.gallarex.btbattery.R.drawable.ic_shape_square_rounded_24_radio_unselected;

        private drawable() {
        }
    }

    public static final class id {
        public static final int menu_filter = com.gallarex.btbattery.R.id.menu_filter;
        public static final int menu_refresh = com.gallarex.btbattery.R.id.menu_refresh;

        private id() {
        }
    }

    public static final class menu {
        public static final int menu_group = com.gallarex.btbattery.R.menu.menu_group;
        public static final int menu_peldevik = com.gallarex.btbattery.R.menu.menu_peldevik;

        private menu() {
        }
    }

    public static final class string {
        public static final int consumedLabel = com.gallarex.btbattery.R.string.consumedLabel;
        public static final int device_title_format = com.gallarex.btbattery.R.string.device_title_format;
        public static final int generatedLabel = com.gallarex.btbattery.R.string.generatedLabel;
        public static final int groupTitleFormat = com.gallarex.btbattery.R.string.groupTitleFormat;
        public static final int noDataMessage = com.gallarex.btbattery.R.string.noDataMessage;
        public static final int selectMoonRaysMessage = com.gallarex.btbattery.R.string.selectMoonRaysMessage;
        public static final int unitKWh = com.gallarex.btbattery.R.string.unitKWh;
        public static final int unitMWh = com.gallarex.btbattery.R.string.unitMWh;
        public static final int unitWh = com.gallarex.btbattery.R.string.unitWh;

        private string() {
        }
    }

    private R() {
    }
}
