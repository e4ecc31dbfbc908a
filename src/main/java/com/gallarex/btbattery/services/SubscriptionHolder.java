package com.gallarex.btbattery.services;

import io.reactivex.Completable;

/**
 * Takes events and failures as untyped values and exposes two Completable results.
 */
public interface SubscriptionHolder {
    void onEvent(Object value);

    void onFailure(Object value);

    Completable getResult();

    Completable getStatus();

    /**
     * Keeps the caller's hold (a lock taken with onFailure) until release.
     */
    default void hold(Object caller) {
        onFailure(caller);
    }

    default void release(Object caller) {
        onEvent(caller);
    }
}
