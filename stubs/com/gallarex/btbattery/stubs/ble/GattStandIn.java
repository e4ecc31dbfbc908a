/*
 * Test stand-in for a BLE device: the shared plumbing that puts one device on Robolectric's
 * Bluetooth shadows. A real device can't be had here, so each subclass plays one device kind of the
 * app (SmartBat, SmartLi, Peldevik, PeldevikBoost, switcher, Zalrevel PIR, voltmeter, hub): it keeps
 * the device's state in fields and computes each answer from it, and the app's own sessions frame,
 * send, parse and act.
 *
 * How it joins the shadows: switchOn() turns the adapter on (with the system's state broadcast, as
 * adapter() does), grants the Bluetooth permissions, names (and for a hub bonds) the device and
 * sets a GATT connection interceptor on its ShadowBluetoothDevice. When the app (Nordic's
 * BleManager) calls connectGatt, the interceptor offers the subclass's services on the
 * ShadowBluetoothGatt, puts a relay between the shadow and the app's callback, and reports the link
 * as connected. The shadow itself answers discovery, CCCD writes, MTU and RSSI; the relay hands
 * each write (and read) to the subclass, whose answers come back as notifications. Every callback
 * reaches the app on the main looper one connection interval (of looper time) later, as a device's
 * would: Nordic runs its delays on java.util.Timer threads, which the shadow then answers on, and
 * the relay brings the app's side back onto the looper that the tests drive. advertise() hands a
 * scan result with the device's name, service UUID, service data and manufacturer data to the
 * shadow scanner.
 *
 * stubs/ is a main source root and Robolectric is a test dependency, so the shadows are reached by
 * reflection (shadow(), call()); at test time they stand on the same class path.
 */
package com.gallarex.btbattery.stubs.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class GattStandIn {

    protected static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    protected static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    protected static final int WRITE_NO_RESPONSE = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
    protected static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    /** What each callback and answer takes, in looper time: about one connection interval. */
    private static final long LATENCY_MS = 15;
    private static final String BASE_UUID = "-0000-1000-8000-00805f9b34fb";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final String name;
    /** The signal the device is heard at, for RSSI reads and scan results. */
    public int rssi = -60;
    /** While false the device takes writes but answers nothing, as one out of range would. */
    public boolean answering = true;
    /** The next this many notifications go out with their last-but-one byte (a frame's checksum) changed. */
    public int garble;
    /** How many characteristic writes have reached the device. */
    public int writes;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    protected GattStandIn(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** The manufacturer id and data the device advertises; none unless a subclass says so. */
    protected int manufacturerId() {
        return -1;
    }

    protected byte[] manufacturerData() {
        return new byte[0];
    }

    /** The 16-bit service UUID (Bluetooth base) whose data the device advertises; none unless a subclass says so. */
    protected int serviceDataUuid() {
        return -1;
    }

    protected byte[] serviceData() {
        return new byte[0];
    }

    /** The service UUID the device advertises: its first service unless a subclass says other. */
    protected UUID advertisedService() {
        return services.get(0).getUuid();
    }

    /** Whether the phone holds a bond with the device (a hub is paired before use). */
    protected boolean bonded() {
        return false;
    }

    /** A write that reached the device; the answer, if any, goes out with notify(). */
    protected abstract void onWrite(UUID characteristic, byte[] value);

    /** The value a read of the characteristic returns; null leaves the characteristic's value. */
    protected byte[] onRead(UUID characteristic) {
        return null;
    }

    protected final BluetoothGattService service(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    protected final BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The shadow GATT answers reads only of a characteristic that holds a value.
        characteristic.setValue(new byte[0]);
        if ((properties & (NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** Makes the device reachable: adapter on, permissions granted, connections answered. */
    public GattStandIn switchOn() {
        Context context = (Context) call(null, "org.robolectric.RuntimeEnvironment", "getApplication");
        call(shadow(context), null, "grantPermissions", (Object) new String[] {Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION});
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter(true);
        Object device = shadow(adapter.getRemoteDevice(address));
        call(device, null, "setName", name);
        call(device, null, "setBondState", bonded() ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        Class<?> interceptor = load("org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor");
        call(device, null, "setGattConnectionInterceptor", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {interceptor}, (proxy, method, args) -> {
                    if (method.getName().equals("onNewGattConnection")) {
                        attach((BluetoothGatt) args[0]);
                    }
                    return null;
                }));
        return this;
    }

    /** Turns the phone's adapter on or off and tells the app, as the system's state broadcast does. */
    public static void adapter(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean was = adapter.isEnabled();
        call(shadow(adapter), null, "setEnabled", on);
        Context context = (Context) call(null, "org.robolectric.RuntimeEnvironment", "getApplication");
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, was ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** Advertises once: a scan result with the name and manufacturer data, on the shadow scanner. */
    public void advertise() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        record.write(text.length + 1);
        record.write(0x09);
        record.write(text, 0, text.length);
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(advertisedService().getLeastSignificantBits()).putLong(advertisedService().getMostSignificantBits());
        if (advertisedService().toString().endsWith(BASE_UUID)) {
            // A 16-bit UUID on the Bluetooth base: the complete list of 16-bit service UUIDs.
            record.write(3);
            record.write(0x03);
            record.write(uuid.array(), 12, 2);
        } else {
            record.write(17);
            record.write(0x07);
            record.write(uuid.array(), 0, 16);
        }
        if (serviceDataUuid() >= 0) {
            byte[] data = serviceData();
            record.write(data.length + 3);
            record.write(0x16);
            record.write(serviceDataUuid() & 0xFF);
            record.write(serviceDataUuid() >> 8);
            record.write(data, 0, data.length);
        }
        if (manufacturerId() >= 0) {
            byte[] data = manufacturerData();
            record.write(data.length + 3);
            record.write(0xFF);
            record.write(manufacturerId() & 0xFF);
            record.write(manufacturerId() >> 8);
            record.write(data, 0, data.length);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address),
                ScanRecord.parseFromBytes(record.toByteArray()), rssi, System.nanoTime());
        // The shadow scanner hands its results to scans that start later; scans already running
        // hear the device now.
        Object scanner = shadow(adapter.getBluetoothLeScanner());
        call(scanner, null, "addScanResult", result);
        for (Object callback : (Iterable<?>) call(scanner, null, "getScanCallbacks")) {
            ((ScanCallback) callback).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Whether the app holds a GATT link to the device now. */
    public boolean isLinked() {
        return gatt != null && (Boolean) call(shadow(gatt), null, "isConnected");
    }

    /** The link drops, as when the device goes out of range. */
    public void dropLink() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** Sends a notification of the characteristic to the app, after what runs now. */
    protected final void notify(UUID characteristic, byte[] value) {
        BluetoothGatt link = gatt;
        if (link == null || !answering) {
            return;
        }
        if (garble > 0 && value.length > 1) {
            garble--;
            value[value.length - 2] ^= 0x5A;
        }
        later(() -> {
            BluetoothGattCharacteristic target = find(characteristic);
            target.setValue(value);
            app.onCharacteristicChanged(link, target, value);
        });
    }

    /** Runs on the main looper one link latency from now, as an answer over the air would. */
    private void later(Runnable task) {
        handler.postDelayed(task, LATENCY_MS);
    }

    private BluetoothGattCharacteristic find(UUID uuid) {
        for (BluetoothGattService service : services) {
            if (service.getCharacteristic(uuid) != null) {
                return service.getCharacteristic(uuid);
            }
        }
        throw new IllegalArgumentException("No characteristic " + uuid);
    }

    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        Object shadow = shadow(newGatt);
        app = (BluetoothGattCallback) call(shadow, null, "getGattCallback");
        call(shadow, null, "setGattCallback", new Relay());
        call(shadow, null, "setRssi", rssi);
        for (BluetoothGattService service : services) {
            call(shadow, null, "addDiscoverableService", service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (characteristic.getDescriptor(CCCD) != null) {
                    call(shadow, null, "allowCharacteristicNotification", characteristic);
                }
            }
        }
        // The app stores the GATT when connectGatt returns; the link comes up after that.
        handler.post(newGatt::connect);
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, GattStandIn.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Robolectric is not on the class path", e);
        }
    }

    private static Object shadow(Object real) {
        return call(null, "org.robolectric.shadow.api.Shadow", "extract", real);
    }

    /** Calls the public method of that name and argument count on target (or, static, on type). */
    private static Object call(Object target, String type, String method, Object... args) {
        Class<?> owner = target != null ? target.getClass() : load(type);
        for (Method candidate : owner.getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                try {
                    return candidate.invoke(target, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
        throw new IllegalStateException("No " + method + " on " + owner);
    }

    /**
     * Between the shadow GATT and the app's callback: writes and reads go to the device, and every
     * callback reaches the app on the main looper. Nordic's BleManager runs its delays (service
     * discovery, sleep, timeouts) on java.util.Timer threads, which the shadow GATT then answers on;
     * posting brings the app's side back onto the looper that the tests drive.
     */
    private final class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            later(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            later(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            writes++;
            later(() -> app.onCharacteristicWrite(g, characteristic, status));
            onWrite(characteristic.getUuid(), value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            byte[] answer = onRead(characteristic.getUuid());
            byte[] read = answer != null ? answer : value;
            characteristic.setValue(read);
            later(() -> app.onCharacteristicRead(g, characteristic, read, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            later(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            later(() -> app.onDescriptorRead(g, descriptor, status, value));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            later(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            later(() -> app.onReadRemoteRssi(g, rssi, status));
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            later(() -> app.onPhyUpdate(g, txPhy, rxPhy, status));
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            later(() -> app.onPhyRead(g, txPhy, rxPhy, status));
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            later(() -> app.onReliableWriteCompleted(g, status));
        }
    }
}
