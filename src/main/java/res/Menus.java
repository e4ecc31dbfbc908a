package res;

import com.gallarex.btbattery.R;

/**
 * Menu ids by name. The fields are not final, so each value is read when used.
 */
public abstract class Menus {
    public static int fragment_statistics = R.menu.fragment_statistics;
}
