package app.ids;

import com.gallarex.btbattery.R;

/**
 * Menu ids by name. The fields are not final, so each value is read when used.
 */
public abstract class MenuResourceIds {
    public static int menu_devices = R.menu.menu_devices;
}
