package app.ids;

import com.gallarex.btbattery.R;

/**
 * Array ids by name. The fields are not final, so each value is read when used.
 */
public abstract class ArrayIds {
    public static int batteryLevelIcons = R.array.levelIcons;
    public static int levelIcons = R.array.levelIcons;
}
