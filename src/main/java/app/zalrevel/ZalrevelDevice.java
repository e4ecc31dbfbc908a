/*
 * Runs one Nordic BleManager session. The inner GATT callback checks and caches the required
 * characteristics, then queues notification enables, a write-and-wait handshake and, while ready
 * is set, three reads that each trigger a write. Once the device is ready, value handlers parse
 * two-byte values with fresh BleParserFactory parsers and push events and an RSSI read through the
 * DeviceEventBridge in callbacks. connectCompletable reads one value on a link that is already
 * connected. Request failures with code -5 map to timeouts; other codes map to rejections or
 * IOException.
 */
package app.zalrevel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.bluetooth.ConnectionFailure;
import app.bluetooth.NotConnectedException;
import app.bluetooth.SessionCallbacks;
import app.observers.StateMachine;

import com.gallarex.btbattery.bluetooth.impl.BleSession;
import com.gallarex.btbattery.bluetooth.impl.GattUtils;

import device.PhysicalDevice;
import device.PhysicalDeviceType;

import com.google.common.base.Charsets;
import util.Preconditions;

import java.util.Optional;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.RssiCallback;
import no.nordicsemi.android.ble.data.Data;
import timber.log.Timber;

/**
 * Session for a ZalrevelPir device. It checks the discovered characteristics, sends an auth string,
 * then runs reads and writes. All events go out through the DeviceEventBridge kept in callbacks.
 */
public class ZalrevelDevice extends BleSession implements ZalrevelSession, GattUuids {

    private static final long SHORT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(1);
    /**
     * 30000 ms, applied by connectWithDefaultTimeout whether or not aIsFlash is set.
     */
    private static final long LONG_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Filled by discoverServices and cleared by onServicesInvalidated. The field names do not
     * follow the UUID names: pir holds DATA_NOTIFY_UUID, config holds DATA_WRITE_UUID, notify
     * holds CONFIG_UUID, data holds SECONDARY_CHAR_UUID, write holds STATUS_CHARACTERISTIC_UUID
     * and control holds COMMAND_CHARACTERISTIC_UUID.
     */
    private BluetoothGattCharacteristic pirCharacteristic;
    private BluetoothGattCharacteristic configCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic dataCharacteristic;

    /**
     * Starts true. setAutoReconnect changes it only while disconnected, and onDeviceReady clears
     * it. So the read-then-write block in initialize runs on the first setup, and afterwards only
     * once setAutoReconnect(true) sets it again.
     */
    private boolean ready = true;

    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic controlCharacteristic;

    /**
     * Created in initialize; every parsing handler dereferences it, so none may run before
     * initialization.
     */
    private BleParserFactory parserFactory;
    /**
     * Built lazily by getGattCallback and dropped by close, so the next call builds a new one.
     */
    private ZalrevelGattCallback gattCallback;

    public ZalrevelDevice(Context aContext, String aAddress, PhysicalDevice aDevice, StateMachine aStateMachine) {
        super(aContext, aAddress, aDevice.deviceAddress(), aStateMachine);
        // Any device type other than ZalrevelPir is rejected before the bridge is built.
        Preconditions.checkArgument(aDevice.type() == PhysicalDeviceType.ZalrevelPir);

        // Every cast of callbacks to DeviceEventBridge or RssiCallback depends on this assignment.
        callbacks = new DeviceEventBridge(this, aDevice);
    }

    /**
     * Decodes the whole array strictly: a new CharsetDecoder reports malformed input, so bytes
     * that are not valid UTF-8 give an empty Optional instead of replacement characters. The ASCII
     * bytes of "success" give Optional.of("success"), and an empty array gives an empty string.
     */
    private static Optional decodeUtf8(byte[] aBytes) {
        ByteBuffer buffer = ByteBuffer.wrap(aBytes);
        int length = aBytes.length;
        if (buffer.remaining() < length) {
            return Optional.empty();
        }

        ByteBuffer slice = buffer.slice();
        ((Buffer) slice).limit(length);
        ((Buffer) buffer).position(buffer.position() + length);
        CharsetDecoder decoder = Charsets.UTF_8.newDecoder();
        try {
            return Optional.of(decoder.decode(slice).toString());
        } catch (CharacterCodingException e) {
            return Optional.empty();
        }
    }

    /**
     * Disconnect reasons reach the delegate as onFailure, not as onDisconnected.
     */
    @Override
    protected void notifyDisconnected(ConnectionFailure aReason) {
        ((DeviceEventBridge) callbacks).onFailure(this, aReason);
    }

    @Override
    public void setListener(SessionCallbacks aListener) {
        ((DeviceEventBridge) callbacks).setDelegate(aListener);
    }

    @Override
    public void close() {
        super.close();

        gattCallback = null;
    }

    /**
     * Deferred, so isConnected is checked at each subscription and each subscriber triggers its
     * own read.
     */
    @Override
    public Completable connectCompletable() {
        return Completable.defer(this::connectFlow);
    }

    private CompletableSource connectFlow() {
        // When isConnected() is false, the result fails with NotConnectedException for this address.
        if (!isConnected()) {
            return failNotConnected();
        } else {
            return connectWithoutTimeout();
        }
    }

    /**
     * The error comes from a supplier, so each subscription gets a new NotConnectedException.
     */
    private Completable failNotConnected() {
        return createTimeoutSignal().ignoreElement();
    }

    private Single createTimeoutSignal() {
        return Single.error(this::createTimeoutError);
    }

    private Throwable createTimeoutError() {
        return new NotConnectedException(deviceAddress, this);
    }

    /**
     * Only the read callbacks below finish the emitter; nothing here adds a timeout.
     */
    private Completable connectWithoutTimeout() {
        return Completable.create(this::awaitConfigResponse);
    }

    private void awaitConfigResponse(CompletableEmitter aEmitter) {
        // A successful read goes to handleConfigResponse; a failed one passes its status code to
        // reportFailure.
        readCharacteristic(dataCharacteristic)
                .with((aDevice, aValue) -> handleConfigResponse(aEmitter, aDevice, aValue))
                .fail((aDevice, aCode) -> reportFailure(aEmitter, aDevice, aCode))
                .enqueue();
    }

    private void handleConfigResponse(CompletableEmitter aEmitter, BluetoothDevice aDevice,
            Data aValue) {
        // A fresh parser is used per value; onDataReceived runs the parse and isValid reports the
        // outcome. For example, 0x0C 0x00 emits a voltage of 12 and completes, while a 3-byte
        // value fails the Completable with an IOException carrying code -6.
        BleParserFactory.ShortParser shortParser = parserFactory.newShortParser();
        shortParser.onDataReceived(aDevice, aValue);
        if (shortParser.isValid()) {
            ((DeviceEventBridge) callbacks).emitValueEvent(shortParser.getValue());
            aEmitter.onComplete();
        } else {
            reportFailure(aEmitter, aDevice, -6);
        }

        // Every value handler ends this way, with the bridge as the RssiCallback handler. This happens
        // whether or not the value parsed.
        readRssi()
                .with((RssiCallback) callbacks)
                .enqueue();
    }

    @Override
    public void stop() {
        // Returns before touching the listener when the session is not started, so calling stop on
        // an idle session changes nothing here.
        if (!isStarted()) {
            return;
        }

        super.stop();
        // After this the bridge drops every callback and event until a new listener is set.
        setListener(null);
    }

    @Override
    protected void connectWithDefaultTimeout(boolean aIsFlash) {
        connectWithTimeout(aIsFlash, LONG_TIMEOUT_MS);
    }

    @Override
    public void setAutoReconnect(boolean isAutoConnect) {
        // Ignored entirely while connected; a changed ready value takes effect at the next
        // initialize.
        if (isConnected()) {
            return;
        }

        ready = isAutoConnect;
        super.setAutoReconnect(isAutoConnect);
    }

    /* Delivering events */

    private void subscribeAll() {
        // Runs from onDeviceReady after notifications on notifyCharacteristic and
        // dataCharacteristic are enabled. It queues one read of dataCharacteristic, then installs
        // two notification handlers.
        subscribeControl();

        // setNotificationCallback registers at once without being enqueued; values from the
        // CONFIG_UUID characteristic go to handleControlResponse.
        setNotificationCallback(notifyCharacteristic)
                .with((device, value) -> handleControlResponse(device, value));

        setNotificationCallback(dataCharacteristic)
                .with((device, value) -> handleStatusUpdate(device, value));

    }

    private void subscribeControl() {
        readCharacteristic(dataCharacteristic)
                .with((device, value) -> handleDataUpdate(device, value))
                .enqueue();
    }

    /**
     * For example, 0x01 0x05 emits a timestamp event, while 0x81 reads as -127 and emits nothing.
     */
    private void handleControlResponse(BluetoothDevice aDevice, Data aValue) {
        if (aValue.getValue() != null) {
            ByteBuffer buffer = ByteBuffer.wrap(aValue.getValue());
            if (buffer.hasRemaining()) {
                // get() is signed, and only a first byte of exactly 1 emits. Extra bytes are
                // ignored. A null or empty value emits nothing but still reaches the readRssi() step.
                int status = buffer.get();
                if (status == 1) {
                    ((DeviceEventBridge) callbacks).emitTimestampEvent();
                }
            }
        }

        readRssi()
                .with((RssiCallback) callbacks)
                .enqueue();
    }

    /**
     * Handles dataCharacteristic notifications; an invalid value is only logged under the
     * ble_zalrevel_pir tag and never fails or disconnects the session.
     */
    private void handleStatusUpdate(BluetoothDevice device, Data aValue) {
        BleParserFactory.ShortParser shortParser = parserFactory.newShortParser();
        shortParser.onDataReceived(device, aValue);
        if (shortParser.isValid()) {
            ((DeviceEventBridge) callbacks).emitValueEvent(shortParser.getValue());
        } else {
            Timber.tag("ble_zalrevel_pir").e("Invalid data: %s", aValue);
        }

        readRssi()
                .with((RssiCallback) callbacks)
                .enqueue();
    }

    /**
     * Uses the same parsing as handleStatusUpdate, for the single read queued by subscribeControl.
     */
    private void handleDataUpdate(BluetoothDevice device, Data aValue) {
        BleParserFactory.ShortParser shortParser = parserFactory.newShortParser();
        shortParser.onDataReceived(device, aValue);
        if (shortParser.isValid()) {
            ((DeviceEventBridge) callbacks).emitValueEvent(shortParser.getValue());
        } else {
            Timber.tag("ble_zalrevel_pir").e("Invalid data: %s", aValue);
        }

        readRssi()
                .with((RssiCallback) callbacks)
                .enqueue();
    }

    /**
     * Code -5 becomes TimeoutException("[addr] Timed out"); any other code, such as -6, becomes
     * IOException("[addr] Failed: -6"). aDevice must be non-null because its address is formatted
     * into the message.
     */
    private static void reportFailure(CompletableEmitter aEmitter, BluetoothDevice aDevice, int aCode) {
        if (aCode == -5) {
            aEmitter.onError(new TimeoutException(
                    String.format(Locale.ROOT, "[%s] Timed out", aDevice.getAddress())));
        } else {
            aEmitter.onError(new IOException(
                    String.format(Locale.ROOT, "[%s] Failed: %d", aDevice.getAddress(), aCode)));
        }
    }

    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        if (gattCallback == null) {
            gattCallback = new ZalrevelGattCallback();
        }

        return gattCallback;
    }

    /**
     * Non-static, so its callbacks can assign and read the outer session's characteristic fields
     * and parserFactory.
     */
    final class ZalrevelGattCallback extends BleManager.BleManagerGattCallback {

        /**
         * Static wrapper so decodeUtf8 fits the method reference in checkAuthorization.
         */
        public static Optional decodeText(byte[] aBytes) {
            return decodeUtf8(aBytes);
        }

        /**
         * Checks three services in a fixed order and returns false at the first missing service,
         * characteristic or required property. Fields assigned before that point keep their
         * values, so a partial failure leaves some characteristics set.
         */
        private boolean discoverServices(final BluetoothGatt aService) {
            BluetoothGattService service_pir = aService.getService(DATA_CHARACTERISTIC_UUID);
            if (service_pir == null) {
                return false;
            }

            BluetoothGattCharacteristic characteristic = service_pir
                    .getCharacteristic(DATA_NOTIFY_UUID);
            if (characteristic == null) {
                return false;
            }

            // Tests only the notify property bit, so a characteristic that supports indication
            // alone fails this check.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                return false;
            }

            pirCharacteristic = characteristic;

            characteristic = service_pir.getCharacteristic(DATA_WRITE_UUID);
            if (characteristic == null) {
                return false;
            }

            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                return false;
            }

            configCharacteristic = characteristic;

            BluetoothGattService service_pri = aService.getService(PRIMARY_SERVICE_UUID);
            if (service_pri == null) {
                return false;
            }

            characteristic = service_pri.getCharacteristic(CONFIG_UUID);
            if (characteristic == null) {
                return false;
            }

            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                return false;
            }

            notifyCharacteristic = characteristic;

            characteristic = service_pri.getCharacteristic(STATUS_CHARACTERISTIC_UUID);
            if (characteristic == null) {
                return false;
            }

            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                return false;
            }

            writeCharacteristic = characteristic;

            characteristic = service_pri.getCharacteristic(COMMAND_CHARACTERISTIC_UUID);
            if (characteristic == null) {
                return false;
            }

            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
                return false;
            }

            controlCharacteristic = characteristic;

            // The last service must supply dataCharacteristic, which needs notify, before the
            // method returns true.
            BluetoothGattService service_aux = aService.getService(SECONDARY_SERVICE_UUID);
            if (service_aux == null) {
                return false;
            }

            characteristic = service_aux.getCharacteristic(SECONDARY_CHAR_UUID);
            if (characteristic == null) {
                return false;
            }

            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                return false;
            }

            dataCharacteristic = characteristic;

            return true;
        }

        @Override
        protected void initialize() {
            // Requests run in the order they are enqueued: four notification enables, the
            // handshake, the optional reads, then a 10 ms sleep.
            super.initialize();

            // Created before any parsing request is queued, since the handlers below need it.
            parserFactory = new BleParserFactory();

            ZalrevelDevice.this.enableNotifications(pirCharacteristic).enqueue();

            ZalrevelDevice.this.enableNotifications(configCharacteristic).enqueue();

            ZalrevelDevice.this.enableNotifications(controlCharacteristic).enqueue();

            ZalrevelDevice.this.enableNotifications(writeCharacteristic).enqueue();

            // The wait is armed before its trigger write is sent, so a reply arriving right after
            // the write is not missed. The reply goes to checkAuthorization and a failure code
            // goes to onAuthError.
            ZalrevelDevice.this.waitForNotification(pirCharacteristic)
                    .trigger(ZalrevelDevice.this.writeCharacteristic(pirCharacteristic, "imeeble".getBytes(Charsets.US_ASCII)))
                    .with((aDevice, aValue) -> checkAuthorization(aDevice, aValue))
                    .fail((aDevice, aCode) -> onAuthError(aDevice, aCode))
                    .enqueue();

            // Each read's value is handed to a handler that writes to a characteristic; a failed
            // read disconnects with Timeout or Rejected.
            if (ready) {
                ZalrevelDevice.this.readCharacteristic(configCharacteristic)
                        .with((aDevice, aValue) -> sendConfigRequest(aDevice, aValue))
                        .fail((aDevice, aCode) -> onReadError(aDevice, aCode))
                        .enqueue();

                ZalrevelDevice.this.readCharacteristic(writeCharacteristic)
                        .with((aDevice, aValue) -> sendStartCommand(aDevice, aValue))
                        .fail((aDevice, aCode) -> onWriteError(aDevice, aCode))
                        .enqueue();

                ZalrevelDevice.this.readCharacteristic(controlCharacteristic)
                        .with((aDevice, aValue) -> sendStopCommand(aDevice, aValue))
                        .fail((aDevice, aCode) -> onNotifyError(aDevice, aCode))
                        .enqueue();
            }

            ZalrevelDevice.this.sleep(10L).enqueue();
        }

        private void checkAuthorization(BluetoothDevice aDevice, Data aValue) {
            // Passes only when the reply decodes as UTF-8 and equals "success" exactly; a null
            // value, malformed bytes or "Success" all disconnect with Unauthorized.
            if (!Optional
                    .ofNullable(aValue.getValue())
                    .flatMap(ZalrevelGattCallback::decodeText)
                    .filter(text -> {
                        boolean result = text.equals("success");

                        return result;
                    })
                    .isPresent()) {
                disconnectWithReason(ConnectionFailure.Unauthorized);
            }
        }

        /**
         * Code -5 maps to Timeout and any other code to Rejected; onReadError, onWriteError and
         * onNotifyError below use the same mapping.
         */
        private void onAuthError(BluetoothDevice aDevice, int aCode) {
            if (aCode == -5) {
                disconnectWithReason(ConnectionFailure.Timeout);
            } else {
                disconnectWithReason(ConnectionFailure.Rejected);
            }
        }

        private void sendConfigRequest(BluetoothDevice aDevice, Data aValue) {
            // The read value must be exactly 20 bytes. BlockParser's rewritten copy is written
            // back to the same characteristic, and any other length disconnects with Rejected.
            BleParserFactory.BlockParser blockParser = parserFactory.newBlockParser();
            blockParser.onDataReceived(aDevice, aValue);
            if (blockParser.isValid()) {
                ZalrevelDevice.this.writeCharacteristic(configCharacteristic, blockParser.getBuffer().array()).enqueue();
            } else {
                disconnectWithReason(ConnectionFailure.Rejected);
            }
        }

        private void onReadError(BluetoothDevice aDevice, int aCode) {
            if (aCode == -5) {
                disconnectWithReason(ConnectionFailure.Timeout);
            } else {
                disconnectWithReason(ConnectionFailure.Rejected);
            }
        }

        private void sendStartCommand(BluetoothDevice aDevice, Data aValue) {
            // The read value is ignored; only a successful read triggers a one-byte write of 1 to
            // writeCharacteristic.
            byte[] data = new byte[1];
            data[0] = 1;

            ZalrevelDevice.this.writeCharacteristic(writeCharacteristic, data).enqueue();
        }

        private void onWriteError(BluetoothDevice aDevice, int aCode) {
            if (aCode == -5) {
                disconnectWithReason(ConnectionFailure.Timeout);
            } else {
                disconnectWithReason(ConnectionFailure.Rejected);
            }
        }

        private void sendStopCommand(BluetoothDevice aDevice, Data aValue) {
            // Likewise ignores the read value and writes a single 0 byte to controlCharacteristic.
            byte[] data = new byte[1];
            data[0] = 0;

            ZalrevelDevice.this.writeCharacteristic(controlCharacteristic, data).enqueue();
        }

        private void onNotifyError(BluetoothDevice aDevice, int aCode) {
            if (aCode == -5) {
                disconnectWithReason(ConnectionFailure.Timeout);
            } else {
                disconnectWithReason(ConnectionFailure.Rejected);
            }
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            // A false result dumps the discovered services under the ble_zalrevel_pir tag before
            // returning.
            boolean result = discoverServices(gatt);

            if (!result) {
                GattUtils.dumpGattServices("ble_zalrevel_pir", gatt);
            }

            return result;
        }

        @Override
        protected void onServicesInvalidated() {
            // Clears the characteristics found during service discovery.
            pirCharacteristic = null;
            configCharacteristic = null;
            writeCharacteristic = null;
            controlCharacteristic = null;
            notifyCharacteristic = null;
            dataCharacteristic = null;
        }

        @Override
        protected void onDeviceReady() {
            // Called once a link's initialization has completed, so the subscriptions and the
            // first voltage read go out once per link.
            super.onDeviceReady();

            // Enabled here instead of in initialize, so these two subscriptions follow the
            // handshake and setup requests.
            ZalrevelDevice.this.enableNotifications(notifyCharacteristic).enqueue();

            ZalrevelDevice.this.enableNotifications(dataCharacteristic).enqueue();

            subscribeAll();

            ready = false;
        }
    }
}
