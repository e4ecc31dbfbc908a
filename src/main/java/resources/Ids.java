/*
 * Holds one static int per view id, each copied when the class initializes from the app's R.id
 * entry of the same name; nothing here is computed.
 */
package resources;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class Ids {
    /**
     * These fields are not compile-time constants, so they cannot serve as switch case labels;
     * resources.R in this package keeps constant ids for that use.
     */
    public static int actionIcon = R.id.actionIcon;
    public static int animation = R.id.animation;
    public static int batteryLevel = R.id.batteryLevel;
    public static int connectionIcon = R.id.connectionIcon;
    public static int contentContainer = R.id.contentContainer;
    public static int detail = R.id.detail;
    public static int divider = R.id.divider;
    public static int footer = R.id.footer;
    public static int lastSeen = R.id.lastSeen;
    public static int loadingAnimation = R.id.loadingAnimation;
    public static int lockIcon = R.id.lockIcon;
    public static int menuIcon = R.id.menuIcon;
    public static int model = R.id.model;
    public static int name = R.id.name;
    public static int pirIcon = R.id.pirIcon;
    public static int primaryImage = R.id.primaryImage;
    public static int rssi = R.id.rssi;
    public static int rssiLabel = R.id.rssiLabel;
    public static int secondaryImage = R.id.secondaryImage;
    /**
     * signalBar1 to signalBar4 are four separate ids, and a reassignment of any static field here
     * is seen by every later reader in the process.
     */
    public static int signalBar1 = R.id.signalBar1;
    public static int signalBar2 = R.id.signalBar2;
    public static int signalBar3 = R.id.signalBar3;
    public static int signalBar4 = R.id.signalBar4;
    public static int signalIcon = R.id.signalIcon;
    public static int stateIcon = R.id.stateIcon;
    public static int statusImage = R.id.statusImage;
    public static int statusText = R.id.statusText;
    public static int subtitle = R.id.subtitle;
    public static int title = R.id.title;
    public static int trailingIcon = R.id.trailingIcon;
}
