/*
 * Routes BLE library callbacks into the app's session callbacks. Connection-state callbacks from
 * the base class become onConnected or onDisconnected calls carrying the owning session, while
 * RSSI readings and voltages become timed events stamped with the current time in milliseconds and
 * attributed to a PhysEntry for the device. Everything goes to a replaceable delegate, and while
 * it is null every call is dropped.
 */
package app.voltmeter2;

import android.bluetooth.BluetoothDevice;

import com.google.common.base.Preconditions;
import no.nordicsemi.android.ble.callback.RssiCallback;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.BluetoothSession;
import app.bluetooth.SessionCallbacks;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import app.reflect.SignalStrength;

import com.gallarex.btbattery.bluetooth.impl.BleCallbacks;

import device.PhysicalDevice;

import java.lang.ref.WeakReference;

import app.ble.event.SignalEvent;
import app.ble.event.VoltageEvent;

final class CallbackForwarder extends BleCallbacks implements SessionCallbacks, RssiCallback {

    /**
     * Held weakly so this forwarder does not keep its session alive; getOwner fails once the
     * session has been collected.
     */
    private final WeakReference owner;
    private final DataEntry logEntry;
    /**
     * Also used as the EventSink in send and sendAll; the session's stop sets it to null.
     */
    private SessionCallbacks delegate;

    CallbackForwarder(final VoltmeterListener aOwner, final PhysicalDevice phys) {
        owner = new WeakReference(aOwner);
        // Every event from this forwarder uses this entry, with source 1.
        logEntry = DataEntry.PhysEntry.fromPhys(phys);
    }

    @Override
    public void onDeviceReady(final BluetoothDevice device) {
        super.onDeviceReady(device);
        onConnected(getOwner());
    }

    @Override
    public void onLinkLossOccurred(final BluetoothDevice device) {
        super.onLinkLossOccurred(device);
        onDisconnected(getOwner());
    }

    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {
        super.onDeviceDisconnected(device);
        onDisconnected(getOwner());
    }

    @Override
    public void onRssiRead(final BluetoothDevice device, final int i) {
        onData(SignalStrength.fromRssi(i));
    }

    @Override
    public void onConnected(final BluetoothSession session) {
        // Reads the field once so a concurrent setDelegate(null) between the check and the call
        // cannot cause a NullPointerException.
        SessionCallbacks peer = this.delegate;
        if (peer != null) {
            peer.onConnected(session);
        }
    }

    @Override
    public void onDisconnected(final BluetoothSession session) {
        SessionCallbacks peer = this.delegate;
        if (peer != null) {
            peer.onDisconnected(session);
        }
    }

    @Override
    public void onFailure(final BluetoothSession self, final ConnectionFailure aF) {
        SessionCallbacks peer = this.delegate;
        if (peer != null) {
            peer.onFailure(self, aF);
        }
    }

    @Override
    public void sendAll(final TimedEvent... aEvents) {
        EventSink peer = this.delegate;
        if (peer != null) {
            peer.sendAll(aEvents);
        }
    }

    @Override
    public void send(final TimedEvent aEvent) {
        EventSink peer = this.delegate;
        if (peer != null) {
            peer.send(aEvent);
        }
    }

    public void onData(final SignalStrength s) {
        send(new SignalEvent(logEntry, now(), s));
    }

    public void onVoltage(final int aVoltage) {
        send(new VoltageEvent(logEntry, now(), aVoltage));
    }

    private VoltmeterListener getOwner() {
        // Guava's checkNotNull throws NullPointerException with this message if the owner is gone.
        return Preconditions.checkNotNull(((VoltmeterListener) this.owner.get()),
                "BLE callbacks are alive while the session is not");
    }

    private long now() {
        return System.currentTimeMillis();
    }

    public void setDelegate(final SessionCallbacks aSink) {
        delegate = aSink;
    }
}
