/*
 * Relays BLE events from the BleCallbacks base to a SessionCallbacks delegate that can be
 * replaced. Failure, connect and disconnect notifications and outgoing TimedEvent sends are passed
 * on to it. While setDelegate has supplied no delegate, or has cleared it with null, every relayed
 * call is dropped. The boost callbacks object is held only weakly. The DataEntry protocol is
 * derived once from the physical device and returned unchanged by getProtocol.
 */
package app.boost;

import android.bluetooth.BluetoothDevice;

import com.google.common.base.Preconditions;

import device.PhysicalDevice;

import java.lang.ref.WeakReference;

import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.SessionCallbacks;

import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;

import com.gallarex.btbattery.bluetooth.impl.BleCallbacks;

public final class BleBoostSession extends BleCallbacks implements SessionCallbacks {

    private final DataEntry protocol;
    /**
     * Weak, so this session does not keep the BoostSessionCallbacks alive; get can return null
     * once that object has been collected.
     */
    private final WeakReference callbacksRef;

    private SessionCallbacks delegate;

    BleBoostSession(
            BoostSessionCallbacks callbacks,
            PhysicalDevice device
    ) {
        this.callbacksRef = new WeakReference<>(callbacks);
        this.protocol = DataEntry.PhysEntry.fromPhys(device);
    }

    /**
     * Throws NullPointerException with the given message instead of returning null when the weakly
     * held callbacks have been collected.
     */
    private BoostSessionCallbacks requireCallbacks() {
        return (BoostSessionCallbacks) Preconditions.checkNotNull(
                (BoostSessionCallbacks) this.callbacksRef.get(),
                "BLE callbacks are alive while the session is not"
        );
    }

    @Override
    public void onFailure(BluetoothSession session, ConnectionFailure failure) {
        // Reads the field once so the null check and the call use the same delegate even if
        // setDelegate replaces it in between.
        SessionCallbacks delegate = this.delegate;
        if (delegate != null) {
            delegate.onFailure(session, failure);
        }

    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        super.onDeviceConnected(device);
        this.onDisconnected(this.requireCallbacks());
    }

    @Override
    public void sendAll(TimedEvent... events) {
        EventSink delegate = this.delegate;
        if (delegate != null) {
            delegate.sendAll(events);
        }

    }

    @Override
    public void onConnected(BluetoothSession session) {
        SessionCallbacks delegate = this.delegate;
        if (delegate != null) {
            delegate.onConnected(session);
        }

    }

    @Override
    public void onDisconnected(BluetoothSession session) {
        SessionCallbacks delegate = this.delegate;
        if (delegate != null) {
            delegate.onDisconnected(session);
        }

    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public DataEntry getProtocol() {
        return this.protocol;
    }

    public void setDelegate(SessionCallbacks delegate) {
        this.delegate = delegate;
    }

    @Override
    public void send(TimedEvent eventPtr) {
        EventSink delegate = this.delegate;
        if (delegate != null) {
            delegate.send(eventPtr);
        }

    }

    /**
     * After the superclass handling, the callbacks object itself is passed as the BluetoothSession
     * to the delegate's onDisconnected.
     */
    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        super.onDeviceDisconnected(device);
        this.onDisconnected(this.requireCallbacks());
    }
}
