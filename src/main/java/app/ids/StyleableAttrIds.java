/*
 * Holds styleable attribute tables as mutable statics: lettered int arrays with fixed literal ids,
 * lettered ints left unset, and named arrays and indexes taken from R.styleable for the custom
 * card views.
 */
package app.ids;

import com.gallarex.btbattery.R;

public abstract class StyleableAttrIds {
   /**
    * These ints have no initializer, so each reads 0 until some code assigns it.
    */
   public static int styleablec;
   public static int styleablef;
   public static int styleableh;
   public static int styleablej;
   public static int styleablel;
   public static int styleablen;
   public static int styleableq;
   /**
    * Each array is an attribute set for obtainStyledAttributes; the TypedArray it returns is
    * indexed by position in this array, so entry order must not change.
    */
   public static int[] styleablea = new int[]{16843071, 16843072, 2130968739, 2130968740, 2130968741, 2130968743, 2130968744, 2130968745, 2130968907, 2130968908, 2130968910, 2130968911, 2130968913, 2130969546, 2130969547, 2130969548};
   public static int[] styleableb = new int[]{16842994, 2130969538, 2130969539, 2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969545, 2130969682, 2130969683, 2130969689};
   public static int[] styleabled = new int[]{2130968657, 2130968747, 2130969329, 2130969902, 2130969945};
   public static int[] styleablee = new int[]{16842994, 2130969562, 2130969563, 2130969564};
   public static int[] styleableg = new int[]{16842994, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442};
   public static int[] styleablei = new int[]{16842994, 2130969435, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969451, 2130969452};
   public static int[] styleablek = new int[]{16842994, 2130969448, 2130969449, 2130969450};
   public static int[] styleablem = new int[]{16842994, 2130969757, 2130969758, 2130969759, 2130969760};
   public static int[] styleableo = new int[]{2130969033, 2130969034};
   public static int[] styleablep = new int[]{16842994, 2130969955, 2130969956, 2130969957, 2130969958, 2130969959, 2130969960, 2130969961, 2130969962};

   /**
    * Named ids, each the id of the resource of that name in the R the build makes.
    */
   public static int[] noLicenseDeviceCardView = R.styleable.NoLicenseDeviceCardView;
   /**
    * A styleable index like this is the position of its attribute within the matching array above,
    * and is used as the TypedArray index when reading that attribute.
    */
   public static int noLicenseDeviceCardViewLayout = R.styleable.NoLicenseDeviceCardView_noLicenseDeviceCardViewLayout;
   /**
    * The arrays and indexes come in pairs; a view must pass the array and then read with the index
    * from the same pair, or it gets another attribute or none.
    */
   public static int[] peldevikBoostCardView = R.styleable.PeldevikBoostCardView;
   public static int peldevikBoostCardViewLayout = R.styleable.PeldevikBoostCardView_peldevikBoostCardViewLayout;
   public static int[] peldevikCardView = R.styleable.PeldevikCardView;
   public static int peldevikCardViewLayout = R.styleable.PeldevikCardView_peldevikCardViewLayout;
   public static int[] peldevikGroupCardView = R.styleable.PeldevikGroupCardView;
   public static int peldevikGroupCardViewLayout = R.styleable.PeldevikGroupCardView_peldevikGroupCardViewLayout;
   public static int[] smartSwitcherCardView = R.styleable.SmartSwitcherCardView;
   public static int smartSwitcherCardViewLayout = R.styleable.SmartSwitcherCardView_smartSwitcherCardViewLayout;
   public static int[] voltmeterCardView = R.styleable.VoltmeterCardView;
   public static int voltmeterCardViewLayout = R.styleable.VoltmeterCardView_voltmeterCardViewLayout;
}
