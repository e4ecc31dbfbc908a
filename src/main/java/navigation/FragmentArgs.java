package navigation;

import android.os.Bundle;

/**
 * Arguments of the boost controller settings screen: the required boost controller id under
 * "boost_id" and whether the screen was opened from a notification, false when absent.
 */
public class FragmentArgs {
    private String profileId;
    private boolean openedFromNotification;

    private FragmentArgs() {
    }

    public static FragmentArgs fromBundle(Bundle bundle) {
        String boostId = bundle.getString("boost_id");
        if (boostId == null) {
            throw new IllegalArgumentException("Required argument \"boost_id\" is missing and does not have an android:defaultValue");
        }
        FragmentArgs result = new FragmentArgs();
        result.profileId = boostId;
        result.openedFromNotification = bundle.getBoolean("opened_from_notification", false);
        return result;
    }

    /**
     * The boost controller's id.
     */
    public String getProfileId() {
        return profileId;
    }

    /**
     * True when the screen was opened from a notification, so the controller is made active.
     */
    public boolean shouldActivate() {
        return openedFromNotification;
    }
}
