package details;

import android.os.Bundle;

/**
 * Arguments of the smart switcher details screen: the required switcher controller id, which the
 * devices list's directions and the navigation graph put under "smart_switcher_id".
 */
public class FragmentArgs {
    private String controllerId;

    private FragmentArgs() {
    }

    public static FragmentArgs fromArguments(Bundle bundle) {
        String controllerId = bundle.getString("smart_switcher_id");
        if (controllerId == null) {
            throw new IllegalArgumentException("Required argument \"smart_switcher_id\" is missing and does not have an android:defaultValue");
        }
        FragmentArgs result = new FragmentArgs();
        result.controllerId = controllerId;
        return result;
    }

    public String getControllerId() {
        return controllerId;
    }
}
