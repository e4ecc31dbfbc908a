package com.gallarex.btbattery.dao;

import app.battery.data.GroupRecord;

import java.util.function.Function;

/**
 * Function that hands each GroupRecord to ForEachL.mapGroup$lambda$37, together with the held
 * ForEachL.
 */
public final class ConvertTFunction implements Function {
    public final ForEachL forEachL;

    public ConvertTFunction(ForEachL forEachL) {
        this.forEachL = forEachL;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object obj) {
        // Any input that is not a GroupRecord fails with ClassCastException.
        return ForEachL.mapGroup$lambda$37(this.forEachL, (GroupRecord) obj);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
