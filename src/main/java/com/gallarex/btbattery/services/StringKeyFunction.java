/*
 * Function adapter that casts its argument to String and returns
 * BatteryNotifier.createTabIntentFor applied to the held notifier and that string.
 */
package com.gallarex.btbattery.services;

import java.util.function.Function;

public final class StringKeyFunction implements Function {
    public final BatteryNotifier target;

    public StringKeyFunction(BatteryNotifier batteryNotifier) {
        this.target = batteryNotifier;
    }

    @Override
    public final Object apply(Object obj) {
        // A non-String argument throws ClassCastException.
        return BatteryNotifier.createTabIntentFor(this.target, (String) obj);
    }
}
