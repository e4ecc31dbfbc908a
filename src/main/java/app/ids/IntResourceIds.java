package app.ids;

/**
 * These fields are not final either, so they can be changed at run time and cannot serve as switch
 * case labels.
 */
public abstract class IntResourceIds {
   public static int inta = 2132017503;
   public static int intb = 2132018147;
   public static int intc = 2132018454;
   public static int intd = 2132018461;
   public static int inte = 2132018473;
   public static int intf = 2132018486;
   public static int intg = 2132018494;
   public static int inth = 2132018504;
}
