/*
 * Holds six color resource ids as public static, non-final int literals, so any code may read or
 * reassign them.
 */
package app.ids;

public abstract class ColorIds {
    public static int colorOne = 2131034114;

    public static int colorTwo = 2131034121;

    public static int colorThree = 2131034122;

    public static int colorFour = 2131034123;

    public static int colorFive = 2131034124;

    public static int colorSix = 2131034125;
}
