/*
 * Starts RequestBluetoothPermissionActivity from its own createIntent, checks that it asks the
 * system to enable Bluetooth for a result, and feeds an OK answer back to confirm the activity
 * finishes with that same result code.
 */
package com.gallarex.btbattery.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Bluetooth-enable request: the system prompt's answer becomes the screen's own result. */
@RunWith(RobolectricTestRunner.class)
public class RequestBluetoothPermissionActivityTest {

    @Test
    public void systemPromptAnswerIsHandedBack() {
        // setup() takes the activity through create, start and resume, so the prompt has already
        // been launched when the next started activity is read.
        RequestBluetoothPermissionActivity activity = Robolectric.buildActivity(RequestBluetoothPermissionActivity.class,
                RequestBluetoothPermissionActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());

        // receiveResult sends the answer back with the same intent, so it matches the request the
        // activity made.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
