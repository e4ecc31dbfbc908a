package ids;

import com.gallarex.btbattery.R;

/**
 * Dimension ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DimenIds {
    public static int card_spacing = R.dimen.card_spacing;
}
