/*
 * Holds color resource IDs as non-final static ints, each equal to the hex in its name:
 * color7f060005 is 0x7f060005, which is 2131099653.
 */
package app.res;

public abstract class ColorIds {
    public static int color7f060005 = 2131099653;
    public static int color7f060006 = 2131099654;
    public static int color7f060014 = 2131099668;
    public static int color7f060015 = 2131099669;
    public static int color7f060016 = 2131099670;
    public static int color7f060017 = 2131099671;
    public static int color7f060018 = 2131099672;
    public static int color7f060019 = 2131099673;
}
