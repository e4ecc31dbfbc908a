/*
 * Adapts Nordic BLE link callbacks and RSSI reads into SessionCallbacks calls on a replaceable
 * delegate. It also builds signal, voltage and timestamp events stamped with the current time and
 * an origin taken from the physical device. Link callbacks look up the owning session through a
 * weak reference and throw NullPointerException once it is gone. Every forward is dropped while no
 * delegate is set.
 */
package app.zalrevel;

import android.bluetooth.BluetoothDevice;

import app.ble.event.SignalEvent;
import app.ble.event.VoltageEvent;
import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.SessionCallbacks;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import app.reflect.SignalStrength;

import com.gallarex.btbattery.bluetooth.impl.BleCallbacks;

import device.PhysicalDevice;

import com.google.common.base.Preconditions;

import java.time.LocalDateTime;

import java.lang.ref.WeakReference;
import no.nordicsemi.android.ble.callback.RssiCallback;

public class DeviceEventBridge extends BleCallbacks implements SessionCallbacks, RssiCallback {

    private SessionCallbacks delegate;
    /**
     * Weak, so the bridge does not keep the session alive; the raw type is why requireOwner has to
     * cast.
     */
    private final WeakReference owner;
    private final DataEntry sessionOrigin;

    DeviceEventBridge(ZalrevelSession aSession, PhysicalDevice aDevice) {
        owner = new WeakReference(aSession);
        // Computed once, so every event from this bridge shares the same origin.
        sessionOrigin = DataEntry.PhysEntry.fromPhys(aDevice);
    }

    private long timestampNow() {
        return System.currentTimeMillis();
    }

    private ZalrevelSession requireOwner() {
        return (ZalrevelSession) Preconditions
                .checkNotNull(
                        (ZalrevelSession) owner.get(),
                        "BLE callbacks are alive while the session is not");
    }

    @Override
    public void onFailure(BluetoothSession aSession, ConnectionFailure aReason) {
        if (delegate != null) {
            delegate.onFailure(aSession, aReason);
        }
    }

    /**
     * A lost link reaches the delegate as an ordinary disconnect of the owning session.
     */
    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
        super.onLinkLossOccurred(device);

        onDisconnected(requireOwner());
    }

    @Override
    public void send(TimedEvent aEvent) {
        if (delegate != null) {
            delegate.send(aEvent);
        }
    }

    @Override
    public void sendAll(TimedEvent... aEvent) {
        if (delegate != null) {
            delegate.sendAll(aEvent);
        }
    }

    @Override
    public void onConnected(BluetoothSession aBluetoothSession) {
        if (delegate != null) {
            delegate.onConnected(aBluetoothSession);
        }
    }

    @Override
    public void onDisconnected(BluetoothSession aBluetoothSession) {
        if (delegate != null) {
            delegate.onDisconnected(aBluetoothSession);
        }
    }

    /**
     * The delegate sees onConnected only when Nordic reports the device ready, not when the raw
     * connection opens.
     */
    @Override
    public void onDeviceReady(BluetoothDevice device) {
        super.onDeviceReady(device);

        onConnected(requireOwner());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        super.onDeviceDisconnected(device);

        onDisconnected(requireOwner());
    }

    public void emitStatusEvent(SignalStrength value) {
        send(new SignalEvent(sessionOrigin, timestampNow(), value));
    }

    public void emitValueEvent(int value) {
        send(new VoltageEvent(sessionOrigin, timestampNow(), value));
    }

    public void emitTimestampEvent() {
        // Reads the clock twice: epoch milliseconds for the event time and a local date-time for
        // its payload.
        send(new TimestampEvent(sessionOrigin, timestampNow(), LocalDateTime.now()));
    }

    public void setDelegate(SessionCallbacks listener) {
        this.delegate = listener;
    }

    /**
     * Each RSSI read becomes a SignalEvent via SignalStrength.fromRssi.
     */
    @Override
    public void onRssiRead(BluetoothDevice aDevice, int aRSSI) {
        emitStatusEvent(SignalStrength.fromRssi(aRSSI));
    }
}
