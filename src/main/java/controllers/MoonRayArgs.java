package controllers;

import android.os.Bundle;

/**
 * Arguments of the controller details screen: the required controller id, which the devices list's
 * directions and the navigation graph put under "peldevik_controller_id".
 */
public class MoonRayArgs {
    private String controllerId;

    private MoonRayArgs() {
    }

    public static MoonRayArgs fromBundle(Bundle bundle) {
        String controllerId = bundle.getString("peldevik_controller_id");
        if (controllerId == null) {
            throw new IllegalArgumentException("Required argument \"peldevik_controller_id\" is missing and does not have an android:defaultValue");
        }
        MoonRayArgs result = new MoonRayArgs();
        result.controllerId = controllerId;
        return result;
    }

    public String getControllerId() {
        return controllerId;
    }
}
