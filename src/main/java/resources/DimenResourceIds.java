package resources;

import com.gallarex.btbattery.R;

/**
 * Dimension ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DimenResourceIds {
    public static int itemSpacing = R.dimen.itemSpacing;
    public static int listSpacing = R.dimen.listSpacing;
}
