package res;

import com.gallarex.btbattery.R;

/**
 * Xml ids by name. The fields are not final, so each value is read when used.
 */
public abstract class XmlResourceIds {
    public static int alarmSettings = R.xml.alarm_settings;
    public static int generalSettings = R.xml.general_settings;
}
