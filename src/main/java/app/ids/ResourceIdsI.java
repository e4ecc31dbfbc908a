/*
 * Holds two consecutive literal ids, 0x7F110000 and 0x7F110001 (2131820544 and 2131820545).
 */
package app.ids;

public abstract class ResourceIdsI
{
    public static int ID_7F110000 = 2131820544;
    public static int ID_7F110001 = 2131820545;
}
