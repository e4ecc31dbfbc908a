package ids;

import com.gallarex.btbattery.R;

/**
 * Menu ids by name. The fields are not final, so each value is read when used.
 */
public abstract class MenuIds {
    public static int battery_details = R.menu.battery_details;
}
