/*
 * Holds string resource IDs as non-final static ints; string7f140004 is 0x7f140004, which is
 * 2132017156, and likewise for the rest.
 */
package app.res;

public abstract class StringIds {
    public static int string7f140004 = 2132017156;
    public static int string7f1400e3 = 2132017379;
    public static int string7f1402ae = 2132017838;
    public static int string7f1402ba = 2132017850;
    public static int string7f1402bb = 2132017851;
}
