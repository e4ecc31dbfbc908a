/*
 * Reads a voltmeter screen's navigation arguments out of a Bundle in one fromBundle call and keeps
 * the id for the screen to read back through its getter.
 */
package generated;

import android.os.Bundle;

/**
 * Arguments of a voltmeter screen: the required voltmeter_id.
 */
public class VoltmeterDetailsFragmentArgs {
    private String voltmeterId;

    private VoltmeterDetailsFragmentArgs() {
    }

    public static VoltmeterDetailsFragmentArgs fromBundle(Bundle bundle) {
        String voltmeterId = bundle.getString("voltmeter_id");
        // getString returns null both for an absent key and for one stored as null, so either case
        // throws here.
        if (voltmeterId == null) {
            throw new IllegalArgumentException("Required argument \"voltmeter_id\" is missing and does not have an android:defaultValue");
        }
        VoltmeterDetailsFragmentArgs result = new VoltmeterDetailsFragmentArgs();
        result.voltmeterId = voltmeterId;
        return result;
    }

    public String getVoltmeterId() {
        return voltmeterId;
    }
}
