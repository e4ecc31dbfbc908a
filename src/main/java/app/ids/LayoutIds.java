/*
 * Holds layout resource ids as public, non-final static ints. The first eight are numeric
 * literals, and the named fields are copied from the generated R class when this class
 * initializes. One named field, switchActionModes, holds an array resource id rather than a layout
 * id.
 */
package app.ids;

import com.gallarex.btbattery.R;

public abstract class LayoutIds {
    /**
     * Plain literals, unlike the named fields below, so their values are not read from R.
     */
    public static int layoutOne = 2130903043;

    public static int layoutTwo = 2130903045;

    public static int layoutThree = 2130903046;
    public static int layoutFour = 2130903047;
    public static int layoutFive = 2130903056;
    public static int layoutSix = 2130903057;
    public static int layoutSeven = 2130903058;
    public static int layoutEight = 2130903063;

    /**
     * Named ids, each the id of the resource of that name in the R the build makes.
     */
    public static int auto_complete_input = R.layout.auto_complete_input;
    public static int bottomNav = R.layout.bottom_nav;
    public static int buttonRow = R.layout.button_row;
    public static int card_progress = R.layout.card_progress;
    public static int card_recycler = R.layout.card_recycler;
    public static int card_text = R.layout.card_text;
    public static int cardItem = R.layout.card_item;
    public static int frame_stub = R.layout.frame_stub;
    public static int iconLabel = R.layout.icon_label;
    public static int mainScreen = R.layout.main_screen;
    public static int nested_text = R.layout.nested_text;
    public static int nested_web = R.layout.nested_web;
    public static int recyclerLayout = R.layout.recycler_layout;
    public static int recyclerProgress = R.layout.recycler_progress;
    public static int switch_row = R.layout.switch_row;
    /**
     * Taken from R.array, not R.layout, even though it sits among the layout ids.
     */
    public static int switchActionModes = R.array.switchActionModes;
    public static int twoButtonBar = R.layout.two_button_bar;
}
