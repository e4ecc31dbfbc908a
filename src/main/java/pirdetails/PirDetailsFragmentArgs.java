package pirdetails;

import android.os.Bundle;

/**
 * Arguments of the PIR details screen: the required PIR id, which the devices list's directions
 * and the navigation graph put under "pir_id".
 */
public class PirDetailsFragmentArgs {
    private String zalrevelPirId;

    private PirDetailsFragmentArgs() {
    }

    public static PirDetailsFragmentArgs fromBundle(Bundle bundle) {
        String pirId = bundle.getString("pir_id");
        if (pirId == null) {
            throw new IllegalArgumentException("Required argument \"pir_id\" is missing and does not have an android:defaultValue");
        }
        PirDetailsFragmentArgs result = new PirDetailsFragmentArgs();
        result.zalrevelPirId = pirId;
        return result;
    }

    public String getZalrevelPirId() {
        return zalrevelPirId;
    }
}
