package resource;

import com.gallarex.btbattery.R;

/**
 * Dimension ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DimenResourceIds {
    public static int cell_spacing = R.dimen.cell_spacing;
}
