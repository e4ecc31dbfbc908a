package app.ids;

/**
 * Layout ids referenced by number. The fields are not final, so each value is read when used.
 */
public abstract class LayoutIds {
    public static int layoutOne = 2130903043;

    public static int layoutTwo = 2130903045;

    public static int layoutThree = 2130903046;
    public static int layoutFour = 2130903047;
    public static int layoutFive = 2130903056;
    public static int layoutSix = 2130903057;
    public static int layoutSeven = 2130903058;
    public static int layoutEight = 2130903063;
}
