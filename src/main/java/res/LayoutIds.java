package res;

import com.gallarex.btbattery.R;

/**
 * Layout ids by name. The fields are not final, so each value is read when used.
 */
public abstract class LayoutIds {
    public static int chart_spinner = R.layout.chart_spinner;
    public static int checked_item = R.layout.checked_item;
    public static int device_cards_scroll = R.layout.device_cards_scroll;
    public static int dual_include = R.layout.dual_include;
    public static int edittext_switch = R.layout.edittext_switch;
    public static int lottie_card = R.layout.lottie_card;
    public static int recycler_list = R.layout.recycler_list;
    public static int toggle_button = R.layout.toggle_button;
    public static int view_pager_tabs = R.layout.view_pager_tabs;
    public static int web_view = R.layout.web_view;
}
