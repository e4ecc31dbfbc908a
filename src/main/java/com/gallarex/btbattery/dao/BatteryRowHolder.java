package com.gallarex.btbattery.dao;

import app.battery.data.BatteryEntity;

import java.util.function.Function;

/**
 * Stream map adapter that turns a battery reference row into the battery's id through
 * BatteryHubRepository.idOf.
 */
public final class BatteryRowHolder implements Function {
    @Override
    public final Object apply(Object obj) {
        // Any input that is not a BatteryEntity.BatteryEntityReference fails with ClassCastException.
        return BatteryHubRepository.idOf((BatteryEntity.BatteryEntityReference) obj);
    }
}
