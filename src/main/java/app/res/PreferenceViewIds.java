package app.res;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class PreferenceViewIds {
    public static int headerExtra = R.id.headerExtra;
}
