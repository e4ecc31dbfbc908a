/*
 * Holds one literal id, 0x7F100000, which is 2131755008, in a non-final static field.
 */
package app.ids;

public abstract class ResourceIdsH
{
    public static int ID_7F100000 = 2131755008;
}
