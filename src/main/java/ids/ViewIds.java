package ids;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class ViewIds {
    public static int action_refresh = R.id.action_refresh;
    public static int action_send = R.id.action_send;
    public static int parallel = R.id.firstOption;
    public static int serial = R.id.secondOption;
}
