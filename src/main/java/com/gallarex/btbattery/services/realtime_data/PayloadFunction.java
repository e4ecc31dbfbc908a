/*
 * Adapts RealtimeDataGateway to a raw Function. apply casts its argument to DeviceCategory and
 * returns what RealtimeDataGateway.collectDevices yields for the wrapped gateway and that
 * category; andThen and compose keep the default Function behavior.
 */
package com.gallarex.btbattery.services.realtime_data;

import device.DeviceCategory;


import java.util.function.Function;

public final class PayloadFunction implements Function {
    public final RealtimeDataGateway mapper;

    public PayloadFunction(RealtimeDataGateway realtimeDataGateway) {
        this.mapper = realtimeDataGateway;
    }

    @Override
    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object object) {
        return RealtimeDataGateway.collectDevices(this.mapper, (DeviceCategory) object);
    }

    @Override
    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
