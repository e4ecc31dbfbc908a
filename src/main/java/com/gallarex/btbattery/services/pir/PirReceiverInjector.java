/*
 * Static setters that write each dependency into PirBroadcastReceiver's protected fields, which
 * they can reach because the classes share a package. Each setter assigns exactly one field. The
 * receiver relies on all four being set before its onReceive logic runs past the base call.
 */
package com.gallarex.btbattery.services.pir;

import app.connection.SessionRegistry;
import app.devices2.DeviceRegistry;
import app.pir.PirLostListener;

import devices.model.DeviceStore;

public abstract class PirReceiverInjector {
    public static void setDeviceComponentProvider(PirBroadcastReceiver instance, SessionRegistry value) {
        instance.deviceComponentProvider = value;
    }

    public static void setConnectionChecker(PirBroadcastReceiver instance, DeviceRegistry value) {
        instance.connectionChecker = value;
    }

    public static void setDeviceRepository(PirBroadcastReceiver instance, DeviceStore value) {
        instance.deviceRepository = value;
    }

    public static void setVoltageRecorder(PirBroadcastReceiver instance, PirLostListener value) {
        instance.voltageRecorder = value;
    }
}
