/*
 * Raw Consumer that casts each accepted value to UUID and delivers it to the wrapped MaybeEmitter
 * through onSuccess, completing that Maybe with the value.
 */
package com.gallarex.btbattery.services.realtime_data;


import java.util.UUID;
import java.util.function.Consumer;
import io.reactivex.MaybeEmitter;

public final class UuidConsumer implements Consumer {
    public final MaybeEmitter target;

    public UuidConsumer(MaybeEmitter target) {
        this.target = target;
    }

    @Override
    public final void accept(Object object) {
        this.target.onSuccess((UUID) object);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
