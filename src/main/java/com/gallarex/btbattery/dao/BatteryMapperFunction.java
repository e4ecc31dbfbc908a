/*
 * Adapts BatteryEntityRepository's PirEntity-to-ZalrevelPirDevice conversion to
 * java.util.function.Function for Stream.map and Optional.map; each input is cast to PirEntity, so
 * any other type throws ClassCastException.
 */
package com.gallarex.btbattery.dao;

import app.pir2.PirEntity;


import java.util.function.Function;

public final class BatteryMapperFunction implements Function {
    public final BatteryEntityRepository mapper;

    public BatteryMapperFunction(BatteryEntityRepository repository) {
        this.mapper = repository;
    }

    @Override
    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object instance) {
        return BatteryEntityRepository.toEntityModel(this.mapper, (PirEntity) instance);
    }

    @Override
    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
