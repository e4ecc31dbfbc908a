/*
 * Wraps BatteryHubRepository.toBatteryModel as a raw Function so it can be given to Stream.map.
 * andThen and compose only forward to the interface defaults.
 */
package com.gallarex.btbattery.dao;

import app.battery.data.BatteryEntity;

import java.util.function.Function;

/**
 * Function that hands each BatteryEntity to BatteryHubRepository.toBatteryModel, together with
 * the held BatteryHubRepository.
 */
public final class ConvertCFunction implements Function {
    public final BatteryHubRepository forEachL;

    public ConvertCFunction(BatteryHubRepository forEachL) {
        this.forEachL = forEachL;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object obj) {
        // The unchecked cast throws ClassCastException for any input that is not a BatteryEntity.
        return BatteryHubRepository.toBatteryModel(this.forEachL, (BatteryEntity) obj);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
