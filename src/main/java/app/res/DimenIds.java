/*
 * Holds dimension resource IDs as non-final static ints read at run time. Each value matches the
 * hex in its name: dimen7f070415 holds 2131166229, which is 0x7f070415, so adjacent suffixes such
 * as 0415 and 0416 differ by one.
 */
package app.res;

public abstract class DimenIds {
    public static int dimen7f070016 = 2131165206;
    public static int dimen7f070017 = 2131165207;
    public static int dimen7f070029 = 2131165225;
    public static int dimen7f07002a = 2131165226;
    public static int dimen7f070036 = 2131165238;
    public static int dimen7f070037 = 2131165239;
    public static int dimen7f07003b = 2131165243;
    public static int dimen7f07003c = 2131165244;
    public static int dimen7f07003d = 2131165245;
    public static int dimen7f070415 = 2131166229;
    public static int dimen7f070416 = 2131166230;
    public static int dimen7f070418 = 2131166232;
    public static int dimen7f070419 = 2131166233;
}
