/*
 * Receiver for two actions aimed at one PIR device. A voltage recheck reports the device lost to
 * the listener and reconnects it. A connection-lost signal disconnects the device in the registry
 * and resets its connection. The factory methods build explicit intents that carry the device id.
 * onReceive lets the base class inject dependencies, filters the action, looks up the device and
 * dispatches.
 */
package com.gallarex.btbattery.services.pir;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.connection.SessionRegistry;
import app.devices2.DeviceRegistry;
import app.zalrevel.ZalrevelConnection;
import app.pir.PirLostListener;

import devices.model.DeviceStore;
import devices.model.ZalrevelPirDevice;

import util.StringUtils;

import java.util.Optional;

import java.util.Locale;

public class PirBroadcastReceiver extends PirReceiverBase {
    protected SessionRegistry deviceComponentProvider;
    protected DeviceStore deviceRepository;
    protected PirLostListener voltageRecorder;
    protected DeviceRegistry connectionChecker;

    public static Intent createConnectionLostIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, PirBroadcastReceiver.class);
        intent.setAction(PirBroadcastReceiver.ACTION_CONNECTION_LOST);
        // A per-device data URI makes intents for different devices differ under
        // Intent.filterEquals, so PendingIntents built from them are not merged; extras alone
        // would not distinguish them.
        intent.setData(buildDeviceUri(deviceId));
        intent.putExtra(PirBroadcastReceiver.EXTRA_DEVICE_ID, deviceId);
        return intent;
    }

    public static Intent createVoltageRecheckIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, PirBroadcastReceiver.class);
        intent.setAction(PirBroadcastReceiver.ACTION_VOLTAGE_RECHECK);
        intent.setData(buildDeviceUri(deviceId));
        intent.putExtra(PirBroadcastReceiver.EXTRA_DEVICE_ID, deviceId);
        return intent;
    }

    private static Uri buildDeviceUri(String deviceId) {
        // Uri.encode escapes the id so it stays inside the opaque part, and Locale.ROOT keeps the
        // formatting independent of the device locale.
        return Uri.parse(String.format(Locale.ROOT, "notification:pir-%s", Uri.encode(deviceId)));
    }

    private static final String ACTION_VOLTAGE_RECHECK = "com.gallarex.multidevices.pir.notification.action.voltage.RECHECK";
    private static final String ACTION_CONNECTION_LOST = "com.gallarex.multidevices.pir.notification.action.connection.lost.RECHECK";
    private static final String EXTRA_DEVICE_ID = "device_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must come first, because it assigns the injected fields used below.
        super.onReceive(context, intent);
        if (!(ACTION_VOLTAGE_RECHECK.equals(intent.getAction()) || ACTION_CONNECTION_LOST.equals(intent.getAction()))) {
            return;
        }
        String deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
        // A missing or empty id is ignored silently, whereas an id that is absent from the store
        // throws below.
        if (StringUtils.isEmpty(deviceId)) {
            return;
        }
        Optional<ZalrevelPirDevice> deviceMaybe = deviceRepository.findDevice(deviceId);
        if (!deviceMaybe.isPresent()) {
            throw new IllegalStateException("Device is missing in repository");
        }
        ZalrevelPirDevice device = deviceMaybe.get();
        // Both actions work on the connection that the session registry's current config provides
        // for this device.
        ZalrevelConnection connection = deviceComponentProvider.getConfig().createPairingTracker(device);
        if (ACTION_VOLTAGE_RECHECK.equals(intent.getAction())) {
            voltageRecorder.onPirLost(device.getLogicalId());
            // subscribe() with no handlers starts the connect, and the returned subscription is
            // not kept.
            connection.connect().subscribe();
        } else if (ACTION_CONNECTION_LOST.equals(intent.getAction())) {
            connectionChecker.disconnect(deviceId);
            connection.reset();
        }
    }
}
