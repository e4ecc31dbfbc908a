/*
 * Names the integer resources for card grid sizes, action order and scrollable_devices_threshold
 * by resource id, in public static fields that any code can read or reassign.
 */
package app.ids;

import com.gallarex.btbattery.R;

/**
 * Integer ids by name. The fields are not final, so each value is read when used.
 */
public abstract class IntegerResourceIds {
    /**
     * The columns and rows ids come in pairs by size index 0 to 3, and each pair names integer
     * resources of its own.
     */
    public static int columns_card_size_0 = R.integer.columns_card_size_0;
    public static int columns_card_size_1 = R.integer.columns_card_size_1;
    public static int columns_card_size_2 = R.integer.columns_card_size_2;
    public static int columns_card_size_3 = R.integer.columns_card_size_3;
    public static int order_action_details = R.integer.order_action_details;
    public static int order_action_list = R.integer.order_action_list;
    public static int rows_card_size_0 = R.integer.rows_card_size_0;
    public static int rows_card_size_1 = R.integer.rows_card_size_1;
    public static int rows_card_size_2 = R.integer.rows_card_size_2;
    public static int rows_card_size_3 = R.integer.rows_card_size_3;
    public static int scrollable_devices_threshold = R.integer.scrollable_devices_threshold;
}
