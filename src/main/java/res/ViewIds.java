/*
 * Each field is set once, when the class loads, from the R.id entry of the build's generated
 * class, and nothing in this class changes it afterwards.
 */
package res;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class ViewIds {
    /**
     * These fields are not compile-time constants, so a switch statement cannot use them as case
     * labels; res.R holds final constants for that use.
     */
    public static int adaptiveCard = R.id.adaptiveCard;
    public static int adaptiveSubtitle = R.id.adaptiveSubtitle;
    public static int adaptiveTitle = R.id.adaptiveTitle;
    public static int alarmsItem = R.id.alarmsItem;
    public static int animation = R.id.animation;
    public static int batteryText = R.id.batteryText;
    public static int caption = R.id.caption;
    public static int card = R.id.card;
    public static int cardsFooterText = R.id.cardsFooterText;
    public static int cardsInput = R.id.cardsInput;
    public static int chart = R.id.chart;
    public static int chartLabel = R.id.chartLabel;
    public static int connectedItem = R.id.connectedItem;
    public static int content = R.id.content;
    public static int debugGroup = R.id.debugGroup;
    public static int debugItem = R.id.debugItem;
    public static int detailLabel = R.id.detailLabel;
    public static int detailValue = R.id.detailValue;
    /**
     * This holds the same R.id value as DestinationIds.devicesFragment and
     * DestinationResourceIds.devicesDestination, so the same id can be reached under three names.
     */
    public static int devicesFragment = R.id.devicesFragment;
    public static int disconnectedItem = R.id.disconnectedItem;
    public static int footerText = R.id.footerText;
    public static int headerInclude = R.id.headerInclude;
    public static int hintText = R.id.hintText;
    public static int icon = R.id.icon;
    public static int input = R.id.input;
    public static int itemTitle = R.id.itemTitle;
    public static int label = R.id.label;
    public static int list = R.id.list;
    /**
     * The maxi, midi and mini prefixes each have a card id followed by a matching title id.
     */
    public static int maxiCard = R.id.maxiCard;
    public static int maxiTitle = R.id.maxiTitle;
    public static int midiCard = R.id.midiCard;
    public static int midiTitle = R.id.midiTitle;
    public static int miniCard = R.id.miniCard;
    public static int miniTitle = R.id.miniTitle;
    public static int navHostFragment = R.id.navHostFragment;
    public static int noteText = R.id.noteText;
    public static int profilesGroup = R.id.profilesGroup;
    public static int settingsFragment = R.id.settingsFragment;
    public static int spinner = R.id.spinner;
    public static int statusText = R.id.statusText;
    public static int subtitle = R.id.subtitle;
    public static int tabs = R.id.tabs;
    public static int timeText = R.id.timeText;
    public static int title = R.id.title;
    public static int toggle = R.id.toggle;
    public static int webView = R.id.webView;
}
