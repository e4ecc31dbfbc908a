/*
 * Manages a BLE connection to a voltmeter and turns its encrypted notifications into voltage and
 * signal events. The GATT callback first finds the notify characteristic, then initialize builds
 * an encrypting and a decrypting AES cipher and subscribes to notifications, and onManagerReady
 * attaches a handler that decodes each notification, forwards the voltage and queues an RSSI read.
 * Results and connection changes reach the listener through the CallbackForwarder installed in the
 * constructor, which setListener reconfigures. characteristic and decoder must be set before
 * onManagerReady uses them.
 */
package app.voltmeter2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import util.Preconditions;
import no.nordicsemi.android.ble.callback.RssiCallback;
import no.nordicsemi.android.ble.data.Data;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.SessionCallbacks;
import app.observers.StateMachine;
import logging.Logger2;
import app.voltmeter2.DecoderFactory.VoltageFrameDecoder;

import com.gallarex.btbattery.bluetooth.impl.BleSession;
import com.gallarex.btbattery.bluetooth.impl.GattUtils;

import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import no.nordicsemi.android.ble.BleManager;

public final class VoltmeterDevice extends BleSession implements VoltmeterListener, BleConstants {

    /**
     * Fixed key used for both ciphers built by newAesCipher.
     */
    private static final byte[] kAesKey = new byte[] {
            (byte) 'K',
            (byte) 'E',
            (byte) 'Y',
            (byte) '_',
            (byte) 'P',
            (byte) 'L',
            (byte) 'A',
            (byte) 'C',
            (byte) 'E',
            (byte) 'H',
            (byte) 'O',
            (byte) 'L',
            (byte) 'D',
            (byte) 'E',
            (byte) 'R',
            (byte) '_'
    };
    private static final long oneSecondMillis = TimeUnit.SECONDS.toMillis(1);

    /**
     * Set by findCharacteristic and cleared when services are invalidated.
     */
    private BluetoothGattCharacteristic characteristic;
    /**
     * Built lazily by getGattCallback and dropped by close, so a later connection gets a fresh
     * instance.
     */
    private GattCallbacks gattCallbacks;
    private CipherWrapper encryptor;
    private DecoderFactory decoder;

    public VoltmeterDevice(
            final Context ctx,
            final String aVoltmeterAddr,
            final PhysicalDevice phys,
            final StateMachine observers) {
        super(ctx, aVoltmeterAddr, phys.deviceAddress(), observers);
        // Only devices of Voltmeter type are accepted.
        Preconditions.checkArgument(phys.type() == PhysicalDeviceType.Voltmeter);
        // The inherited callbacks field is cast back to CallbackForwarder elsewhere in this class,
        // so it must stay one.
        callbacks = new CallbackForwarder(this, phys);
    }

    private Cipher newAesCipher(final int aMode) {
        try {
            SecretKeySpec key = new SecretKeySpec(kAesKey, "AES");
            // ECB without padding needs input in whole 16-byte blocks; otherwise doFinal throws a
            // GeneralSecurityException, which the decoder treats as an invalid frame.
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(aMode, key);
            return c;
        } catch (GeneralSecurityException e) {
            // Cipher setup failures become unchecked so callers need not handle them.
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Reports any disconnect to the current listener as a failure, through the forwarder.
     */
    @Override
    protected void notifyDisconnected(final ConnectionFailure aFailure) {
        ((CallbackForwarder) this.callbacks).onFailure(this, aFailure);
    }

    @Override
    public void setListener(final SessionCallbacks aSink) {
        ((CallbackForwarder) this.callbacks).setDelegate(aSink);
    }

    @Override
    public void close() {
        super.close();
        this.gattCallbacks = null;
    }

    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        if (gattCallbacks == null) {
            gattCallbacks = new GattCallbacks();
        }
        return gattCallbacks;
    }

    @Override
    public void stop() {
        // When not connected nothing happens, and the listener is kept.
        if (!isConnected()) {
            return;
        }
        super.stop();
        // Clearing the listener afterwards turns any later forwarder callback into a no-op.
        setListener(null);
    }

    private final class GattCallbacks extends BleManager.BleManagerGattCallback {

        @Override
        protected void initialize() {
            super.initialize();
            // Initialize...
            encryptor = new CipherWrapper(newAesCipher(Cipher.ENCRYPT_MODE));
            decoder = new DecoderFactory(newAesCipher(Cipher.DECRYPT_MODE));

            // Subscribe to notifications...
            enableNotifications(characteristic).enqueue();
        }

        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            // On failure the GATT services are dumped under the ble_voltmeter tag for diagnosis.
            boolean z = findCharacteristic(gatt);
            if (!z) {
                GattUtils.dumpGattServices("ble_voltmeter", gatt);
            }
            return z;
        }

        private boolean findCharacteristic(final BluetoothGatt gatt) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service == null) {
                return false;
            }
            BluetoothGattCharacteristic c = service.getCharacteristic(CHARACTERISTIC_UUID);
            if (c == null) {
                return false;
            }
            // Should be at least NOTIFY
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                // A characteristic without notify cannot deliver readings, so the device counts as
                // unsupported.
                return false;
            }
            characteristic = c;
            return true;
        }

        @Override
        protected void onServicesInvalidated() {
            characteristic = null;
        }

        @Override
        protected void onManagerReady() {
            super.onManagerReady();

            // One decoder is shared by all notifications until the manager becomes ready again.
            final VoltageFrameDecoder frameDecoder = decoder.createDecoder();
            setNotificationCallback(characteristic)
                    .with((dev, val) -> {
                        onNotify(frameDecoder, dev, val);
                    });
        }

        private void onNotify(
                final VoltageFrameDecoder aDecoder,
                final BluetoothDevice device,
                final Data aValue) {
            // Parse the value
            aDecoder.onDataReceived(device, aValue);
            // Forward the voltage to the listener
            if (aDecoder.isValid()) {
                ((CallbackForwarder) callbacks).onVoltage(aDecoder.getVoltage());
            } else {
                // Values that fail decryption or parsing are only logged; no voltage event is
                // sent.
                Logger2.tag("ble_voltmeter")
                        .log("[%s] Invalid data: %s", device.getAddress(), aValue);
            }

            // An RSSI read follows every notification, and its result reaches the listener as a
            // signal event through onRssiRead.
            readRssi()
                    .with(((RssiCallback) callbacks))
                    .enqueue();
        }

    }
}
