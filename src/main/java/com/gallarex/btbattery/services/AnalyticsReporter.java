/*
 * Sends usage data to Firebase Analytics. start() sets the "card_size" user property from the
 * index held by the shared DeviceState, and each int passed to onValue is logged as an
 * "active_devices" event with a "devices_count" parameter. stop() has nothing to release, so
 * start() may run again and simply sets the property anew.
 */
package com.gallarex.btbattery.services;

import android.os.Bundle;

import app.reflect.DeviceState;

import com.google.firebase.analytics.FirebaseAnalytics;

import component.Component;

public final class AnalyticsReporter implements Component, IntListener {
    private final FirebaseAnalytics firebaseAnalytics;
    private final DeviceState sharedViewModel;

    public AnalyticsReporter(FirebaseAnalytics firebaseAnalytics,
                                  DeviceState sharedViewModel) {
        this.firebaseAnalytics = firebaseAnalytics;
        this.sharedViewModel = sharedViewModel;
    }

    /**
     * Only indexes 0 to 3 are mapped. Any other value throws, which makes start() fail.
     */
    private static String cardSizeName(int slotIndex) {
        switch (slotIndex) {
            case 0:
                return "mini";

            case 1:
                return "midi";

            case 2:
                return "maxi";

            case 3:
                return "adaptive";

            default:
                throw new IllegalStateException("Unexpected value: " + slotIndex);
        }
    }

    private void logCardSize(int value) {
        // Firebase keeps only the latest value of a user property, so each start() overwrites the
        // previous size name.
        firebaseAnalytics.setUserProperty("card_size", cardSizeName(value));
    }

    @Override
    public void onValue(int value) {
        // A capacity of 1 fits the single parameter put below.
        Bundle arguments = new Bundle(1);
        arguments.putInt("devices_count", value);
        firebaseAnalytics.logEvent("active_devices", arguments);
    }

    @Override
    public void start() {
        logCardSize(sharedViewModel.getIndex());
    }

    @Override
    public void stop() {

    }
}
