/*
 * Adapts an AttributeConverter into a raw Function whose apply forwards each input to its
 * toSensorValue method.
 */
package com.gallarex.btbattery.network;

import java.util.function.Function;

public final class ApiCallMapper implements Function {
    public final AttributeConverter delegate;

    public ApiCallMapper(final AttributeConverter delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object apply(final Object input) {
        return delegate.toSensorValue(input);
    }
}
