package arguments;

import android.os.Bundle;

/**
 * Arguments of the controller settings screen: the required controller id under
 * "peldevik_controller_id" and whether the screen was opened from a notification, false when
 * absent.
 */
public class FragmentArguments {
    private String controllerId;
    private boolean openedFromNotification;

    private FragmentArguments() {
    }

    public static FragmentArguments from(Bundle bundle) {
        String controllerId = bundle.getString("peldevik_controller_id");
        if (controllerId == null) {
            throw new IllegalArgumentException("Required argument \"peldevik_controller_id\" is missing and does not have an android:defaultValue");
        }
        FragmentArguments result = new FragmentArguments();
        result.controllerId = controllerId;
        result.openedFromNotification = bundle.getBoolean("is_opened_from_notification", false);
        return result;
    }

    public String getControllerId() {
        return controllerId;
    }

    /**
     * True when the screen was opened from a notification, so the controller is registered.
     */
    public boolean shouldRegister() {
        return openedFromNotification;
    }
}
