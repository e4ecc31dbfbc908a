/*
 * Wraps BatteryHubRepository.mapGroup as a raw Function so a stream of GroupRecord rows can be
 * mapped. andThen and compose only forward to the interface defaults.
 */
package com.gallarex.btbattery.dao;

import app.battery.data.GroupRecord;

import java.util.function.Function;

/**
 * Function that hands each GroupRecord to BatteryHubRepository.mapGroup, together with the held
 * BatteryHubRepository.
 */
public final class ConvertTFunction implements Function {
    public final BatteryHubRepository forEachL;

    public ConvertTFunction(BatteryHubRepository forEachL) {
        this.forEachL = forEachL;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object obj) {
        // The unchecked cast throws ClassCastException for any input that is not a GroupRecord.
        return BatteryHubRepository.mapGroup(this.forEachL, (GroupRecord) obj);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
