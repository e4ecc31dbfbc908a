package app.ids;

/**
 * The name's hex suffix is the value: 0x7F070000 is 2131165184, and adding 0xA4 (164) gives
 * 2131165348.
 */
public abstract class ResourceIdsA
{
    public static int ID_7F0700A4 = 2131165348;
    public static int ID_7F0700A5 = 2131165349;
}
