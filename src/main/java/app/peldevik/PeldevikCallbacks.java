package app.peldevik;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.SessionCallbacks;

import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

import com.gallarex.btbattery.bluetooth.impl.BleCallbacks;

import com.google.common.base.Preconditions;

import device.PhysicalDevice;

import java.lang.ref.WeakReference;

/**
 * Forwards session events to a delegate. Until setDelegate is called, events are dropped silently.
 */
public final class PeldevikCallbacks extends BleCallbacks implements SessionCallbacks {

    private final DataEntry monitor;

    /**
     * Held weakly so these callbacks do not keep the session alive.
     */
    private final WeakReference sessionRef;
    private SessionCallbacks delegate;

    PeldevikCallbacks(BatteryDevice peldevikSession, PhysicalDevice physicalDevice) {
        this.sessionRef = new WeakReference(peldevikSession);

        // Built once from the physical device at construction; getMonitor always returns this same
        // instance.
        this.monitor = DataEntry.PhysEntry.fromPhys(physicalDevice);
    }

    @Override
    public void onConnected(BluetoothSession session) {
        if (delegate != null) {
            delegate.onConnected(session);
        }
    }

    @Override
    public void onFailure(BluetoothSession session, ConnectionFailure failure) {
        if (delegate != null) {
            delegate.onFailure(session, failure);
        }
    }

    @Override
    public void onDisconnected(BluetoothSession session) {
        if (delegate != null) {
            delegate.onDisconnected(session);
        }
    }

    @Override
    public void send(TimedEvent event) {
        if (delegate != null) {
            delegate.send(event);
        }
    }

    @Override
    public void sendAll(TimedEvent... events) {
        if (delegate != null) {
            delegate.sendAll(events);
        }
    }

    /**
     * sessionRef.get() returns null once the session has been collected. That null goes to
     * Preconditions.checkNotNull with the message below.
     */
    private BatteryDevice requireSession() {
        return Preconditions.checkNotNull((BatteryDevice) this.sessionRef.get(), "BLE callbacks are alive while the session is not");
    }

    /**
     * Wall-clock milliseconds. Not monotonic, so it can jump if the system clock changes.
     */
    public long getTimestamp() {
        return System.currentTimeMillis();
    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
        // The base class handles the event before the delegate hears of it. The link is up but the
        // session has not read its settings yet, so the delegate hears of it as not connected (as
        // the Boost session tells it); onDeviceReady reports the connection.
        super.onDeviceConnected(bluetoothDevice);
        onDisconnected(requireSession());
    }

    public DataEntry getMonitor() {
        return this.monitor;
    }

    @Override
    public void onDeviceReady(BluetoothDevice bluetoothDevice) {
        super.onDeviceReady(bluetoothDevice);
        onConnected(requireSession());
    }

    public void setDelegate(SessionCallbacks delegate) {
        this.delegate = delegate;
    }
}
