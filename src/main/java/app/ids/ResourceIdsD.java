/*
 * Holds only literal ids and imports no R; each equals the hex in its name, so 0x7F0A0002 is
 * 2131361794. The run is contiguous from 0x7F0A0002 to 0x7F0A000B, then jumps to 0x7F0A003F and
 * 0x7F0A0040.
 */
package app.ids;

public abstract class ResourceIdsD
{
    public static int ID_7F0A0002 = 2131361794;
    public static int ID_7F0A0003 = 2131361795;
    public static int ID_7F0A0004 = 2131361796;
    public static int ID_7F0A0005 = 2131361797;
    public static int ID_7F0A0006 = 2131361798;
    public static int ID_7F0A0007 = 2131361799;
    public static int ID_7F0A0008 = 2131361800;
    public static int ID_7F0A0009 = 2131361801;
    public static int ID_7F0A000A = 2131361802;
    public static int ID_7F0A000B = 2131361803;
    public static int ID_7F0A003F = 2131361855;
    public static int ID_7F0A0040 = 2131361856;
}
