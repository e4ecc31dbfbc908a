/*
 * Runs the permission rationale screen on its own and feeds the system's permission answer back
 * into it. Each test opens the screen for Bluetooth permissions on a phone marked as having
 * Bluetooth LE and taps confirm. It then either answers the request through answer or checks where
 * the second confirm leads.
 */
package com.gallarex.btbattery.ui.rationale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import com.gallarex.btbattery.ui.rationale.RationaleActivity.RationaleIntention;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The Bluetooth permission rationale as the device list opens it: the user confirms, the system
 * asks for the three Bluetooth permissions, and the screen reports OK only when all are granted.
 */
@RunWith(RobolectricTestRunner.class)
public class RationaleActivityTest {
    /**
     * The exact set and order that answer expects the screen to request.
     */
    private static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE};

    private ActivityController<RationaleActivity> open() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone with Bluetooth LE, which is what makes the permissions needed.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // setup takes the activity through create, start and resume, so its views can be tapped
        // right away.
        return Robolectric.buildActivity(RationaleActivity.class,
                RationaleActivity.createIntent(app, RationaleIntention.BluetoothPermissions)).setup();
    }

    /**
     * Checks that all three permissions were asked for, then replies with the same result for
     * each. On a grant the app is also given the permissions, so any later permission check agrees
     * with the reply.
     */
    private static void answer(RationaleActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(BLUETOOTH, request.requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH);
        }
        int[] results = {result, result, result};
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void grantedBluetoothPermissionsEndTheScreenWithOk() {
        RationaleActivity activity = open().get();
        activity.findViewById(com.gallarex.btbattery.R.id.confirmButton).performClick();
        answer(activity, PackageManager.PERMISSION_GRANTED);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusedPermissionsEndTheScreenCancelledAndTheNextConfirmOpensAppSettings() {
        RationaleActivity activity = open().get();
        activity.findViewById(com.gallarex.btbattery.R.id.confirmButton).performClick();
        // A denial grants nothing, so the app still holds none of the three permissions when the
        // screen is opened again.
        answer(activity, PackageManager.PERMISSION_DENIED);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // Asked once and refused for good (no rationale to show): settings open instead of a dialog.
        RationaleActivity again = open().get();
        again.findViewById(com.gallarex.btbattery.R.id.confirmButton).performClick();
        // The confirm starts an activity whose action is the system's application details settings
        // page.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
                shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void aPartlyGrantedSetIsAskedForInsteadOfSendingTheUserToSettings() {
        // SCAN is granted beforehand, yet answer still asserts that all three were requested, and
        // the screen ends OK rather than sending the user to settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        RationaleActivity activity = open().get();
        activity.findViewById(com.gallarex.btbattery.R.id.confirmButton).performClick();
        answer(activity, PackageManager.PERMISSION_GRANTED);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
