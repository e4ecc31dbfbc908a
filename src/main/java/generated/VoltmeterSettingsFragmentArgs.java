/*
 * Turns a settings screen's Bundle into arguments once, through fromBundle; the screen then reads
 * the id through getVoltmeterId, which never returns null.
 */
package generated;

import android.os.Bundle;

/**
 * Arguments of a voltmeter screen: the required voltmeter_id.
 */
public class VoltmeterSettingsFragmentArgs {
    private String voltmeterId;

    private VoltmeterSettingsFragmentArgs() {
    }

    public static VoltmeterSettingsFragmentArgs fromBundle(Bundle bundle) {
        String voltmeterId = bundle.getString("voltmeter_id");
        // A missing key and a key mapped to null both reach this throw, because getString answers
        // null for each.
        if (voltmeterId == null) {
            throw new IllegalArgumentException("Required argument \"voltmeter_id\" is missing and does not have an android:defaultValue");
        }
        VoltmeterSettingsFragmentArgs result = new VoltmeterSettingsFragmentArgs();
        result.voltmeterId = voltmeterId;
        return result;
    }

    public String getVoltmeterId() {
        return voltmeterId;
    }
}
