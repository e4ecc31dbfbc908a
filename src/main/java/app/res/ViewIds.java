/*
 * Holds view ID values as public static non-final ints on an abstract class, read by name at run
 * time. Differences between values follow the differences between the last four hex digits of the
 * names. viewId7f0a0320 through viewId7f0a0324 hold the consecutive values 2131297056 to
 * 2131297060, and viewId7f0a032d holds 2131297069, 13 above viewId7f0a0320, matching 0x32d − 0x320
 * = 13.
 */
package app.res;

public abstract class ViewIds {
    public static int viewId7f0a0320 = 2131297056;
    public static int viewId7f0a0321 = 2131297057;
    public static int viewId7f0a0322 = 2131297058;
    public static int viewId7f0a0323 = 2131297059;
    public static int viewId7f0a0324 = 2131297060;
    public static int viewId7f0a032d = 2131297069;
    public static int viewId7f0a0347 = 2131297095;
    public static int viewId7f0a034f = 2131297103;
    public static int viewId7f0a0366 = 2131297126;
    public static int viewId7f0a0367 = 2131297127;
    public static int viewId7f0a0380 = 2131297152;
    public static int viewId7f0a0381 = 2131297153;
    public static int viewId7f0a0395 = 2131297173;
    public static int viewId7f0a0396 = 2131297174;
    public static int viewId7f0a0397 = 2131297175;
    public static int viewId7f0a039c = 2131297180;
    /**
     * From here the fields start again at the lowest value in the class, 2131296320. The list is
     * therefore not sorted by value, and any code that needs ordering has to sort the values
     * itself rather than rely on declaration order.
     */
    public static int viewId7f0a0040 = 2131296320;
    public static int viewId7f0a0041 = 2131296321;
    public static int viewId7f0a0042 = 2131296322;
    public static int viewId7f0a0045 = 2131296325;
    public static int viewId7f0a0046 = 2131296326;
    public static int viewId7f0a004e = 2131296334;
    public static int viewId7f0a0063 = 2131296355;
    public static int viewId7f0a0065 = 2131296357;
    public static int viewId7f0a0066 = 2131296358;
    public static int viewId7f0a0091 = 2131296401;
    public static int viewId7f0a00ce = 2131296462;
    public static int viewId7f0a00fc = 2131296508;
    public static int viewId7f0a00fd = 2131296509;
    public static int viewId7f0a010a = 2131296522;
    public static int viewId7f0a010b = 2131296523;
    public static int viewId7f0a0112 = 2131296530;
    public static int viewId7f0a0175 = 2131296629;
    public static int viewId7f0a0199 = 2131296665;
    public static int viewId7f0a0201 = 2131296769;
    public static int viewId7f0a02c4 = 2131296964;
    public static int viewId7f0a0317 = 2131297047;
    public static int viewId7f0a0318 = 2131297048;
    public static int viewId7f0a0319 = 2131297049;
    public static int viewId7f0a031d = 2131297053;
    public static int viewId7f0a031e = 2131297054;
    public static int viewId7f0a031f = 2131297055;
}
