/*
 * Holds mutable static int resource ids: fixed literals in the lettered fields and R.style
 * references in the named ones.
 */
package app.ids;

import com.gallarex.btbattery.R;

public abstract class IntResourceIds {
   /**
    * Lettered fields are plain literals, not tied to R, so they keep these values whatever ids a
    * rebuild assigns.
    */
   public static int inta = 2132017503;
   public static int intb = 2132018147;
   public static int intc = 2132018454;
   public static int intd = 2132018461;
   public static int inte = 2132018473;
   public static int intf = 2132018486;
   public static int intg = 2132018494;
   public static int inth = 2132018504;

   /**
    * Named ids, each the id of the resource of that name in the R the build makes.
    */
   public static int defaultStyle = R.style.Preference_DialogPreference_EditTextPreference_Material;
   /**
    * Each named field reads its R.style id when the class initializes, and any of them can be
    * reassigned at runtime because none is final.
    */
   public static int noLicenseDeviceCardStyle = R.style.Widget_BtBattery_NoLicenseDeviceCard;
   public static int peldevikBoostCardStyle = R.style.Widget_BtBattery_PeldevikBoostCard;
   public static int peldevikCardStyle = R.style.Widget_BtBattery_PeldevikCard;
   public static int peldevikGroupCardStyle = R.style.Widget_BtBattery_PeldevikGroupCard;
   public static int smartSwitcherCardStyle = R.style.Widget_BtBattery_SmartSwitcherCard;
   public static int voltmeterCardStyle = R.style.Widget_BtBattery_VoltmeterCard;
}
