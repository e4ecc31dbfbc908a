package resources;

import com.gallarex.btbattery.R;

/**
 * Style ids by name. The fields are not final, so each value is read when used.
 */
public abstract class Styles {
    public static int defaultDeviceCardStyle = R.style.Widget_BtBattery_DeviceCard;
    public static int defaultZalrevelCardStyle = R.style.Widget_BtBattery_ZalrevelPirCard;
}
