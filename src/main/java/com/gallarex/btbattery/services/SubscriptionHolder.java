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
}
