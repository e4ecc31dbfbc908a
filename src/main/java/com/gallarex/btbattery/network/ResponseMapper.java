/*
 * Adapts an AttributeConverter into a raw Function whose apply forwards each input to its
 * toInteger method and returns the result.
 */
package com.gallarex.btbattery.network;

import java.util.function.Function;

public final class ResponseMapper implements Function {
    public final AttributeConverter delegate;

    public ResponseMapper(final AttributeConverter delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object apply(final Object input) {
        return delegate.toInteger(input);
    }
}
