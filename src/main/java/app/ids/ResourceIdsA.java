package app.ids;

import com.gallarex.btbattery.R;

/**
 * The name's hex suffix is the value: 0x7F070000 is 2131165184, and adding 0xA4 (164) gives
 * 2131165348.
 */
public abstract class ResourceIdsA
{
    public static int ID_7F0700A4 = 2131165348;
    public static int ID_7F0700A5 = 2131165349;

    /**
     * Named ids, each the id of the resource of that name in the R the build makes.
     */
    public static int b = R.dimen.edgeSpacing;
    public static int ITEM_SPACING = R.dimen.itemSpacing;
    public static int spacing = R.dimen.spacing;
}
