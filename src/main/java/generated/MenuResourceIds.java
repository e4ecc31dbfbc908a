package generated;

import com.gallarex.btbattery.R;

/**
 * Menu ids by name. The fields are not final, so each value is read when used.
 */
public abstract class MenuResourceIds {
    public static int pir_details = R.menu.pir_details;
    public static int update_workspace = R.menu.update_workspace;
}
