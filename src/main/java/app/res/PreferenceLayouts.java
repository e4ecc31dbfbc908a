package app.res;

import com.gallarex.btbattery.R;

/**
 * Layout ids by name. The fields are not final, so each value is read when used.
 */
public abstract class PreferenceLayouts {
    public static int header = R.layout.profile_header;
}
