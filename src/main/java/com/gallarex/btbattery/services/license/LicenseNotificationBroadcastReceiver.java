/*
 * Broadcast receiver that reruns every license check when it gets the retry action. Its base class
 * injects the LicenseChecker first. createRetryIntent builds the explicit intent that targets this
 * receiver.
 */
package com.gallarex.btbattery.services.license;

import android.content.Context;
import android.content.Intent;

import licensing.LicenseChecker;

public class LicenseNotificationBroadcastReceiver extends LicenseReceiverBase {
    /**
     * Assigned by injection during the base onReceive and null before the first broadcast.
     */
    protected LicenseChecker licenseChecker;

    public static Intent createRetryIntent(Context context) {
        Intent intent = new Intent(context, LicenseNotificationBroadcastReceiver.class);
        intent.setAction(LicenseNotificationBroadcastReceiver.ACTION_RETRY);
        return intent;
    }

    private static final String ACTION_RETRY = "com.gallarex.multidevices.license.notification.action.ACTION_RETRY";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run first, because it assigns licenseChecker.
        super.onReceive(context, intent);
        if (ACTION_RETRY.equals(intent.getAction())) {
            licenseChecker.checkAll();
        }
    }
}
