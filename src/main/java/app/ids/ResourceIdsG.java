/*
 * Holds a single literal id, 0x7F0F0000 (2131689472), in a non-final static field.
 */
package app.ids;

public abstract class ResourceIdsG
{
    public static int ID_7F0F0000 = 2131689472;
}
