package app.ids;

import com.gallarex.btbattery.R;

/**
 * Plurals ids by name. The fields are not final, so each value is read when used.
 */
public abstract class PluralsResourceIds {
    public static int devices_dialog_message = R.plurals.devices_dialog_message;
    public static int devices_dialog_title = R.plurals.devices_dialog_title;
}
