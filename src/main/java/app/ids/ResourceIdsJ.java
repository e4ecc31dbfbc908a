package app.ids;

import com.gallarex.btbattery.R;

public abstract class ResourceIdsJ
{
    /**
     * 0x7F120000 is 2131886080. The fields follow at consecutive offsets 0 through 5.
     */
    public static int ID_7F120000 = 2131886080;
    public static int ID_7F120001 = 2131886081;
    public static int ID_7F120002 = 2131886082;
    public static int ID_7F120003 = 2131886083;
    public static int ID_7F120004 = 2131886084;
    public static int ID_7F120005 = 2131886085;

    /**
     * Named ids, each the id of the resource of that name in the R the build makes.
     */
    public static int help = R.raw.help;
}
