/*
 * Function for Optional chains that passes its input, cast to String, to
 * ControllerService.findFirstMatch and returns the result unchanged.
 */
package com.gallarex.btbattery.network;

import app.braromex.ControllerService;

import java.util.function.Function;

public final class ModelLookupFunction implements Function {
    public final ControllerService resolver;

    public ModelLookupFunction(ControllerService deviceStore) {
        this.resolver = deviceStore;
    }

    @Override
    public final Object apply(final Object obj) {
        // Input that is not a String throws ClassCastException here, before the service is called.
        return this.resolver.findFirstMatch((String) obj);
    }
}
