/*
 * Static setter that writes a LicenseChecker into a receiver's protected field, which it can reach
 * because both share a package.
 */
package com.gallarex.btbattery.services.license;

import licensing.LicenseChecker;

public abstract class LicenseReceiverInjector {
    public static void setLicenseChecker(LicenseNotificationBroadcastReceiver instance, LicenseChecker value) {
        instance.licenseChecker = value;
    }
}
