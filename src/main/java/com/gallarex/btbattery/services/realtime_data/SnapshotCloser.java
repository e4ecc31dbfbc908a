/*
 * Disposes each AttributeDataAccumulator it accepts; DeviceDataManager.stop applies it to every
 * value in its devices map before clearing that map.
 */
package com.gallarex.btbattery.services.realtime_data;

import app.device2.AttributeDataAccumulator;


import java.util.function.Consumer;

public final class SnapshotCloser implements Consumer {
    @Override
    public final void accept(Object object) {
        ((AttributeDataAccumulator) object).dispose();
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
