/*
 * Relays BLE connection events and app events from the switcher session to one replaceable
 * listener, holding the session only weakly. Link loss and disconnection both report
 * onDisconnected, and device readiness reports onConnected. Every send or callback does nothing
 * while no listener is set. Events are stamped with the device's profile entry and the wall-clock
 * time in milliseconds.
 */
package app.bluetooth.switcher;

import android.bluetooth.BluetoothDevice;

import app.ble.event.SignalEvent;

import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.SessionCallbacks;

import com.google.common.base.Verify;

import com.gallarex.btbattery.bluetooth.impl.BleCallbacks;

import device.PhysicalDevice;

import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

import java.lang.ref.WeakReference;

import app.reflect.SignalStrength;

import app.events3.ToggleEvent;

final class SwitcherCallbacks extends BleCallbacks implements SessionCallbacks {
    /**
     * Held weakly so these callbacks don't keep the session alive; getOwner fails once the session
     * has been collected.
     */
    private final WeakReference<SmartSwitcher> ownerRef;
    private final DataEntry profile;

    /**
     * Null until setDelegate is called; SmartSwitcherDevice.stop sets it back to null, after which
     * all forwarding stops.
     */
    private SessionCallbacks delegate;

    SwitcherCallbacks(final SmartSwitcher owner, final PhysicalDevice phys) {
        super();

        this.ownerRef = new WeakReference<>(owner);
        this.profile = DataEntry.PhysEntry.fromPhys(phys);
    }

    @Override
    public void onLinkLossOccurred(final BluetoothDevice device) {
        super.onLinkLossOccurred(device);

        // Link loss is reported exactly like a normal disconnect, so the listener cannot tell the
        // two apart through this path.
        onDisconnected(getOwner());
    }

    @Override
    public void onDeviceReady(final BluetoothDevice device) {
        super.onDeviceReady(device);

        onConnected(getOwner());
    }

    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {
        super.onDeviceDisconnected(device);

        onDisconnected(getOwner());
    }

    @Override
    public void onFailure(final BluetoothSession owner, final ConnectionFailure reason) {
        if (delegate != null) {
            delegate.onFailure(owner, reason);
        }
    }

    @Override
    public void onConnected(final BluetoothSession owner) {
        if (delegate != null) {
            delegate.onConnected(owner);
        }
    }

    @Override
    public void onDisconnected(final BluetoothSession owner) {
        if (delegate != null) {
            delegate.onDisconnected(owner);
        }
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public DataEntry getProfile() {
        return profile;
    }

    public void sendStatus(final SignalStrength status) {
        send(new SignalEvent(profile, now(), status));
    }

    public void sendSwitch(final int which, final boolean value) {
        send(new ToggleEvent(profile, now(), which, value));
    }

    public void setDelegate(final SessionCallbacks v) {
        delegate = v;
    }

    @Override
    public void sendAll(final TimedEvent... events) {
        if (delegate != null) {
            delegate.sendAll(events);
        }
    }

    @Override
    public void send(final TimedEvent event) {
        if (delegate != null) {
            delegate.send(event);
        }
    }

    /**
     * Verify throws VerifyException with this message if the session was garbage-collected while
     * GATT callbacks are still arriving.
     */
    private SmartSwitcher getOwner() {
        return (SmartSwitcher) Verify.verifyNotNull(ownerRef.get(), "BLE callbacks are alive while the session is not");
    }
}
