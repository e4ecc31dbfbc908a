/*
 * Holds layout resource IDs as non-final static ints on an abstract class, read by name at run
 * time. Each value is the hex in its name: layout7f0c0000 is 0x7f0c0000, which is 2131492864.
 */
package app.res;

public abstract class LayoutIds {
    public static int layout7f0c0000 = 2131492864;
    public static int layout7f0c0002 = 2131492866;
    public static int layout7f0c0003 = 2131492867;
    public static int layout7f0c0005 = 2131492869;
    public static int layout7f0c000b = 2131492875;
    public static int layout7f0c000c = 2131492876;
    public static int layout7f0c000d = 2131492877;
    public static int layout7f0c000e = 2131492878;
    public static int layout7f0c000f = 2131492879;
    public static int layout7f0c0010 = 2131492880;
    public static int layout7f0c0011 = 2131492881;
    public static int layout7f0c0012 = 2131492882;
    public static int layout7f0c0013 = 2131492883;
    public static int layout7f0c0015 = 2131492885;
    public static int layout7f0c0016 = 2131492886;
    public static int layout7f0c0017 = 2131492887;
    public static int layout7f0c0018 = 2131492888;
    public static int layout7f0c0019 = 2131492889;
    public static int layout7f0c001b = 2131492891;
    /**
     * This one stands apart from the run above: 0x7f0c00e6 is 2131493094, which is 230 above
     * layout7f0c0000's 2131492864.
     */
    public static int layout7f0c00e6 = 2131493094;
}
