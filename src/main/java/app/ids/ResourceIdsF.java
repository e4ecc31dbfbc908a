package app.ids;

import com.gallarex.btbattery.R;

/**
 * All values share the upper half 0x7F0E.
 */
public abstract class ResourceIdsF
{
    /**
     * 0x7F0E0000 is 2131623936, and adding 4 gives 2131623940.
     */
    public static int ID_7F0E0004 = 2131623940;
    public static int ID_7F0E0005 = 2131623941;
    public static int ID_7F0E0006 = 2131623942;
    public static int ID_7F0E0007 = 2131623943;
    /**
     * Offset 0x008 is skipped, so the run is not contiguous.
     */
    public static int ID_7F0E0009 = 2131623945;
    public static int ID_7F0E000A = 2131623946;
    public static int ID_7F0E000B = 2131623947;
    public static int ID_7F0E000C = 2131623948;
    public static int ID_7F0E000D = 2131623949;
    public static int ID_7F0E000E = 2131623950;
    public static int ID_7F0E000F = 2131623951;

    /**
     * Named ids, each the id of the resource of that name in the R the build makes.
     */
    public static int group_details = R.menu.group_details;
    public static int MENU_GROUP_DETAILS = R.menu.peldevik_group_details;
}
