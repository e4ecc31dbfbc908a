/*
 * Adapts VoltmeterDeviceDao.convertDevice to a raw java.util.Function so voltmeter entities can be
 * mapped inside streams or Optionals. apply casts its argument to Voltmeter, so an argument of any
 * other type throws ClassCastException.
 */
package com.gallarex.btbattery.dao;

import app.voltmeter.Voltmeter;


import java.util.function.Function;

public final class ModelMapper implements Function {

    public final VoltmeterDeviceDao repository;

    public ModelMapper(VoltmeterDeviceDao repository1) {
        this.repository = repository1;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object deviceEntity) {
        return VoltmeterDeviceDao.convertDevice(
            this.repository, (Voltmeter) deviceEntity
        );
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
