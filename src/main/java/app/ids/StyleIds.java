package app.ids;

/**
 * Style ids referenced by number. The fields are not final.
 */
public abstract class StyleIds {
    public static int styleOne = 2130968657;

    public static int styleTwo = 2130969945;
}
