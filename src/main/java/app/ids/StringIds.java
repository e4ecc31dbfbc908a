/*
 * Holds resource ids as public, non-final static ints that any code can reassign. The first group
 * is 25 numeric literals. The second group is copied from R.color when the class initializes, so
 * despite the class name those named fields are color ids, and their field names don't always
 * match the resource names they read.
 */
package app.ids;

import com.gallarex.btbattery.R;

public abstract class StringIds {
    /**
     * Fixed literals compiled into this class rather than taken from R; nothing in the code ties
     * any of them to a particular resource name.
     */
    public static int stringOne = 2131099684;
    public static int stringTwo = 2131099694;
    public static int stringThree = 2131099699;
    public static int stringFour = 2131099700;
    public static int stringFive = 2131099705;
    public static int stringSix = 2131099707;
    public static int stringSeven = 2131099711;
    public static int stringEight = 2131099712;
    public static int stringNine = 2131099722;
    public static int stringTen = 2131099726;
    public static int stringEleven = 2131099727;
    public static int stringTwelve = 2131099728;
    public static int stringThirteen = 2131099729;
    public static int stringFourteen = 2131099730;
    public static int stringFifteen = 2131099732;
    public static int stringSixteen = 2131099733;
    public static int stringSeventeen = 2131099736;
    public static int stringEighteen = 2131100357;
    public static int stringNineteen = 2131100358;
    public static int stringTwenty = 2131100414;
    public static int stringTwentyOne = 2131100417;
    public static int stringTwentyTwo = 2131100418;
    public static int stringTwentyThree = 2131100428;
    public static int stringTwentyFour = 2131100448;
    public static int stringTwentyFive = 2131100449;

    /**
     * Named ids, each the id of the resource of that name in the R the build makes.
     */
    public static int activeTimeText = R.color.activeTimeText;
    /**
     * These come from R.color, so they are color resource ids and belong wherever a color id is
     * expected.
     */
    public static int banner_alert = R.color.banner_alert;
    public static int banner_normal = R.color.banner_normal;
    public static int beldaDorColor = R.color.beldaDorColor;
    public static int cardSelected = R.color.cardSelected;
    public static int cardSelectedBackground = R.color.cardSelectedBackground;
    public static int chartAxis = R.color.chartAxis;
    public static int chartBar = R.color.chartBar;
    public static int error = R.color.error;
    public static int f = R.color.scanningProgress;
    public static int g = R.color.idleProgress;
    public static int inactiveTimeText = R.color.inactiveTimeText;
    public static int loadDisabledText = R.color.loadDisabledText;
    public static int loadEnabledText = R.color.loadEnabledText;
    public static int rationale_screen = R.color.rationale_screen;
    public static int statusBarBackground = R.color.statusBarBackground;
    public static int unsupportedTemperatureColor = R.color.unsupportedTemperatureColor;
    public static int voltageAlarm = R.color.voltageAlarm;
    public static int voltageNormal = R.color.voltageNormal;
    public static int warning = R.color.warning;
    public static int warningColor = R.color.warningColor;
    public static int wizardAccent = R.color.wizardAccent;
    public static int wizardBackground = R.color.wizardBackground;
    public static int wizardText = R.color.wizardText;
}
