package resources;

import com.gallarex.btbattery.R;

/**
 * Styleable ids by name. The fields are not final, so each value is read when used.
 */
public abstract class Styleables {
    public static int[] deviceCardAttrs = R.styleable.DeviceCardView;
    public static int deviceCardLayoutAttr = R.styleable.DeviceCardView_deviceCardLayout;
    public static int[] zalrevelCardAttrs = R.styleable.ZalrevelPirCardView;
    public static int zalrevelCardLayoutAttr = R.styleable.ZalrevelPirCardView_zalrevelCardLayout;
}
