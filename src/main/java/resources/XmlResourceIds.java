package resources;

import com.gallarex.btbattery.R;

/**
 * Xml ids by name. The fields are not final, so each value is read when used.
 */
public abstract class XmlResourceIds {
    public static int peldevik_profile_details_settings = R.xml.peldevik_profile_details_settings;
}
