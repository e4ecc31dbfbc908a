package app.ids;

import com.gallarex.btbattery.R;

/**
 * The values run consecutively, colora through colori, but each field is still separately
 * reassignable at run time.
 */
public abstract class ColorResourceIds {
   public static int colora = 2132148227;
   public static int colorb = 2132148228;
   public static int colorc = 2132148229;
   public static int colord = 2132148230;
   public static int colore = 2132148231;
   public static int colorf = 2132148232;
   public static int colorg = 2132148233;
   public static int colorh = 2132148234;
   public static int colori = 2132148235;

   /**
    * Named ids, each the id of the resource of that name in the R the build makes.
    */
   public static int alarmPreferences = R.xml.alarm_preferences;
   public static int generalPreferences = R.xml.general_settings;
   public static int peldevik_controller_settings = R.xml.peldevik_controller_settings;
   public static int smartSwitcherPrefs = R.xml.smart_switcher_prefs;
   public static int syncWarningColor = R.color.syncWarningColor;
}
