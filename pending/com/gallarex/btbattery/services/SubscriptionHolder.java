package com.gallarex.btbattery.services;

import bluetooth.BluetoothStateRequest;

/**
 * Takes events and failures as untyped values and exposes two BluetoothStateRequest results.
 */
public interface SubscriptionHolder {
    void onEvent(Object value);

    void onFailure(Object value);

    BluetoothStateRequest getResult();

    BluetoothStateRequest getStatus();
}
