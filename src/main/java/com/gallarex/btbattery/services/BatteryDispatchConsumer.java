/*
 * Wraps a BatteryStatusListener as a raw Consumer, so that an Optional battery lookup's ifPresent
 * re-evaluates the found battery through the listener's static dispatchBattery.
 */
package com.gallarex.btbattery.services;

import app.battery2.BatteryDevice;


import java.util.function.Consumer;

public final class BatteryDispatchConsumer implements Consumer {
    public final BatteryAlarmService2.BatteryStatusListener listener;

    public BatteryDispatchConsumer(BatteryAlarmService2.BatteryStatusListener batteryStatusListener) {
        this.listener = batteryStatusListener;
    }

    @Override
    public final void accept(Object obj) {
        // An argument that is not a BatteryDevice throws ClassCastException.
        BatteryAlarmService2.BatteryStatusListener.dispatchBattery(this.listener, (BatteryDevice) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
