package com.gallarex.btbattery.dao;

import app.battery.data.BatteryEntity;

import java.util.function.Function;

/**
 * Function that hands each BatteryEntity to ForEachL.toBatteryModel$lambda$10, together with the
 * held ForEachL.
 */
public final class ConvertCFunction implements Function {
    public final ForEachL forEachL;

    public ConvertCFunction(ForEachL forEachL) {
        this.forEachL = forEachL;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object obj) {
        // Any input that is not a BatteryEntity fails with ClassCastException.
        return ForEachL.toBatteryModel$lambda$10(this.forEachL, (BatteryEntity) obj);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
