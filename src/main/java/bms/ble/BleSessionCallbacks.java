/*
 * Bridges link-level BLE callbacks from the parent class to one SessionCallbacks listener, and
 * turns switch and signal changes into timestamped events. Device-ready, disconnect and link-loss
 * notices first run the parent's handling. They then reach the listener as onConnected or
 * onDisconnected, with the owning BatteryDevice as the session. Every event and callback goes to
 * whatever listener setListener last stored, and is dropped while none is stored. Each event
 * carries the DataEntry built from the physical device at construction and the wall-clock time in
 * milliseconds.
 */
package bms.ble;

import android.bluetooth.BluetoothDevice;

import app.ble.event.SignalEvent;

import app.bluetooth.BluetoothSession;

import app.bluetooth.ConnectionFailure;

import app.bluetooth.SessionCallbacks;

import app.event.visit.FlagEvent;

import app.event.visit.StateEvent;

import app.protocol2.DataEntry;

import app.protocol2.EventSink;

import app.protocol2.TimedEvent;

import app.reflect.SignalStrength;

import device.PhysicalDevice;

import com.google.common.base.Verify;

import java.lang.ref.WeakReference;

final class BleSessionCallbacks extends com.gallarex.btbattery.bluetooth.impl.BleCallbacks implements SessionCallbacks {
    private SessionCallbacks listener;
    private final DataEntry session;
    /**
     * Weak, so these callbacks do not keep the device reachable; requireDevice fails once it has
     * been collected.
     */
    private final WeakReference deviceRef;

    BleSessionCallbacks(BatteryDevice device, PhysicalDevice physDevice) {
        deviceRef = new WeakReference<BatteryDevice>(device);
        session = DataEntry.PhysEntry.fromPhys(physDevice);
    }

    @Override
    public void send(TimedEvent event) {
        // Read once into a local, so the null check and the call use the same reference even if
        // setListener runs in between.
        EventSink currentListener = this.listener;
        if (currentListener != null) {
            currentListener.send(event);
        }
    }

    @Override
    public void sendAll(TimedEvent... events) {
        EventSink currentListener = this.listener;
        if (currentListener != null) {
            currentListener.sendAll(events);
        }
    }

    private BatteryDevice requireDevice() {
        // Throws Guava's VerifyException when the device has been collected, rather than passing
        // null on to the listener.
        return (BatteryDevice) Verify.verifyNotNull((BatteryDevice) deviceRef.get(), "BLE callbacks are alive while the session is not");
    }

    public DataEntry getSession() {
        return session;
    }

    public void sendChargeSwitch(boolean on) {
        send(new FlagEvent(session, now(), on));
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public void sendDischargeSwitch(boolean on) {
        send(new StateEvent(session, now(), on));
    }

    public void sendPayloadCommand(SignalStrength signalStrength) {
        send(new SignalEvent(session, now(), signalStrength));
    }

    public void setListener(SessionCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice bluetoothDevice) {
        super.onLinkLossOccurred(bluetoothDevice);
        // The listener sees a link loss as a plain disconnect.
        onDisconnected(requireDevice());
    }

    @Override
    public void onDisconnected(BluetoothSession session) {
        SessionCallbacks currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onDisconnected(session);
        }
    }

    @Override
    public void onConnected(BluetoothSession session) {
        SessionCallbacks currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onConnected(session);
        }
    }

    @Override
    public void onFailure(BluetoothSession session, ConnectionFailure failure) {
        SessionCallbacks currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onFailure(session, failure);
        }
    }

    @Override
    public void onDeviceReady(BluetoothDevice bluetoothDevice) {
        super.onDeviceReady(bluetoothDevice);
        // The listener hears onConnected only after the parent reports the device ready.
        onConnected(requireDevice());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        super.onDeviceDisconnected(bluetoothDevice);
        onDisconnected(requireDevice());
    }
}
