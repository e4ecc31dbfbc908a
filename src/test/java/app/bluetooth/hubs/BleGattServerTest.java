/*
 * Builds a BleGattServer from name-answering fakes with one hosted battery and plays a hub client
 * against it by calling the GATT server callback from Robolectric's shadow directly. What the
 * server puts on the client's characteristic copies is decoded with the hub client's FrameDecoder,
 * PacketParser and MessageParser. connectClient enables response notifications and requests the
 * device table, then waits until the server holds a client connection with the battery; the tests
 * then write attribute reads and a subscription request. The shared amperage and the captured
 * profile listener let a test change the reading and announce it.
 */
package app.bluetooth.hubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.gallarex.btbattery.bluetooth.impl.GattUtils;
import com.gallarex.btbattery.services.SubscriptionHolder;

import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.battery4.StatsSource;
import app.braromex.ControllerService;
import app.codec.DeviceLink;
import app.connection.SessionRegistry;
import app.device4.ProfileStore;
import app.devices5.DeviceRepository;
import app.observers.StateMachine;
import app.observers.TextSource;
import app.protocol.message.MessageParser;
import app.protocol.message.PacketParser;
import app.reflect.DeviceState;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import app.voltmeter3.ProfileService;
import bluetooth.gatt.GattUuids;
import component.ConnectionType;
import component.FeatureFlags;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.events.DeviceEventSource;
import device.registry.DeviceRegistry;
import frame.codec.IntPayload;
import frame.codec.MessageEncoder;
import message.FrameDecoder;
import protocol.CommandBuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Flowable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import testsupport.HubServerStack;
import testsupport.Fakes;
import testsupport.Looping;

/**
 * The phone as a multiplexer hub: a client connects to the app's GATT server (on Robolectric's
 * Bluetooth shadows), asks for the device table and reads a hosted battery's status, which the
 * hub client's own frame decoder and PacketParser read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BleGattServerTest {

    /**
     * Read by the fake reading's getPeak on every call, so a test can change the amperage after
     * the server has taken its first snapshot.
     */
    private final AtomicInteger amperage = new AtomicInteger(-1500);
    private BleGattServer server;
    private BluetoothGattServerCallback stack;
    private BluetoothGattService devices;
    private BluetoothDevice client;
    /**
     * The listener the server registers with the profile store, captured so a test can call
     * onChanged itself.
     */
    private ProfileStore.ProfileListener readingListener;

    /**
     * A fake that runs the interface's own default methods, so the names the server calls reach
     * the getters the answer gives.
     */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Fakes.Answer answer) {
        // plain answers abstract methods by name; the outer proxy runs default methods with itself
        // as this, so their inner calls come back through it to plain.
        T plain = Fakes.proxy(type, answer);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) ->
                method.isDefault() ? InvocationHandler.invokeDefault(self, method, args) : method.invoke(plain, args));
    }

    @After
    public void stopServer() {
        // Null when a test failed before connectClient built the server.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Starts the hub server with one hosted battery, connects a client that asks for the device
     * table (which also fills the server's snapshots for it) and returns the battery's handle.
     */
    private byte connectClient() {
        Application context = RuntimeEnvironment.getApplication();
        // At SDK 35 these Bluetooth permissions must be granted at run time; the shadow
        // application grants them.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        // Reports the shadow adapter as enabled.
        shadowOf(manager.getAdapter()).setEnabled(true);

        BatteryDevice battery = BatteryDevice.builder().identifier("battery-1").friendlyName("Van battery")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(1L))
                        .deviceAddress("AA:BB:CC:DD:EE:01").type(PhysicalDeviceType.ValbeVex).build())
                .build();
        // The reading as the battery manager's StatsSource gives it: voltage under getTemperature,
        // amperage under getPeak, full-charge capacity under getErrors and full less remaining
        // (95000 - 41000) under getLevel.
        StatsSource reading = fake(StatsSource.class, (name, args) -> {
            switch (name) {
                case "getLinkKind": return ConnectionType.Bluetooth;
                case "getPrimarySignal": return SignalStrength.HighSignal;
                // 87 is the state of charge expected first in the battery-state and event
                // assertions.
                case "getOptionalCode": return OptionalInt.of(87);
                case "getTemperature": return 13200;
                // Reads the shared counter, -1500 at first and -2000 after the event test sets it.
                case "getPeak": return amperage.get();
                case "getCount": return 340;
                case "isCharging": return true;
                case "getErrors": return 95000;
                // This 54000 against getErrors' 95000 is why the attribute-11 read reports 41000
                // remaining.
                case "getLevel": return 54000;
                case "getTotal": return 100000;
                case "getCycleCount": return 12;
                case "getHistory": return new int[0];
                case "getReading": return Temperature.fromKelvin(300f);
                case "getUptime": return 1_700_000_000_000L;
                default: return null;
            }
        });
        // The only session the server can list is the one battery.
        SessionRegistry sessions = fake(SessionRegistry.class,
                (name, args) -> name.equals("allSessions") ? Collections.singletonList(battery) : null);
        // Any id looked up resolves to the same battery.
        BatteryStore batteries = fake(BatteryStore.class,
                (name, args) -> name.equals("findDeviceInProfile") ? Optional.of(battery) : null);
        // Captures the server's listener and returns the same reading for any openStream id.
        ProfileStore readings = fake(ProfileStore.class, (name, args) -> {
            if (name.equals("addListener")) {
                readingListener = (ProfileStore.ProfileListener) args[0];
            }
            return name.equals("openStream") ? reading : null;
        });
        StateMachine adapterState = fake(StateMachine.class, (name, args) -> name.equals("getState") ? 1 : null);
        // getSubject never emits, so the server sees no settings change during the test.
        DeviceState settings = fake(DeviceState.class, (name, args) -> {
            switch (name) {
                case "getSubject": return Flowable.never();
                case "getLabel": return "Hub phone";
                default: return null;
            }
        });
        server = new BleGattServer(context, sessions, fake(FeatureFlags.class, null),
                fake(SubscriptionHolder.class, null), batteries, readings,
                fake(ControllerService.class, null), fake(DeviceLink.class, null), fake(ProfileService.class, null),
                fake(DeviceRegistry.class, null), fake(DeviceRepository.class, null),
                fake(DeviceEventSource.class, null), adapterState, fake(TextSource.class, null), manager, settings,
                new Handler(Looper.getMainLooper()));

        server.start();
        BluetoothGattServer gattServer = HubServerStack.answerServices(server);
        // The shadow's callback is the server's own BluetoothGattServerCallback; calling it plays
        // client events without a radio.
        stack = shadowOf(gattServer).getGattServerCallback();
        BluetoothGattService hub = gattServer.getService(GattUuids.SERVICE_HUB);
        // Requests and responses for hosted devices go through the devices service; the hub
        // service carries the control characteristic.
        devices = gattServer.getService(GattUuids.SERVICE_DEVICES);

        client = manager.getAdapter().getRemoteDevice("11:22:33:44:55:66");
        // A connection event for the client, as the GATT stack would report it, comes first.
        stack.onConnectionStateChange(client, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BluetoothGattCharacteristic responses = devices.getCharacteristic(GattUuids.CHAR_DEVICE_RESPONSE);
        // Enables notifications on the response characteristic's client configuration descriptor,
        // so responses can be pushed to this client.
        stack.onDescriptorWriteRequest(client, 1, responses.getDescriptor(GattUtils.CLIENT_CHARACTERISTIC_CONFIG_UUID),
                false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The control write that asks for the device table, with an encoded count of 0.
        stack.onCharacteristicWriteRequest(client, 2, hub.getCharacteristic(GattUuids.CHAR_HUB_CONTROL), false, true,
                0, new MessageEncoder().encodeCount(new IntPayload(0)));
        // Read-only: the server's own thread creates the client, and clientFor would create one here too.
        java.util.Map<BluetoothDevice, BleGattServer.ClientConnection> clients = ReflectionHelpers.getField(server, "clients");
        // Waits until the server's own thread has made the client's connection and filled its
        // battery snapshot.
        Looping.until(() -> clients.containsKey(client)
                && !BleGattServer.ClientConnection.batteriesOf(clients.get(client)).isEmpty());
        // The handle the server gave the battery, which every later request names.
        return BleGattServer.getServiceList(server).getHandle(battery);
    }

    @Test
    public void hubClientReadsAHostedBatterysStatus() {
        byte handle = connectClient();

        // Attribute 10 decodes as onBatteryState: state of charge 87, amperage -1500, voltage
        // 13200, getCount 340, charging true, then false.
        assertArrayEquals(new Object[] {"onBatteryState", 87, -1500, 13200, 340, true, false},
                read(handle, (byte) 10).toArray());
        // Attribute 11: remaining 41000, total 100000, 12 cycles and full-charge 95000.
        assertArrayEquals(new Object[] {"onCellVoltages", 41000, 100000, 12, 95000}, read(handle, (byte) 11).toArray());
    }

    @Test
    public void unansweredReadGetsAnErrorAndAnAmperageChangeGoesOutInTheRemainingTimeEvent() {
        byte handle = connectClient();
        // No low-temperature settings are stored, so the limits attribute has no answer.
        assertArrayEquals(new Object[] {"unsupported", handle}, read(handle, (byte) 13).toArray());

        // A request naming the battery's handle; the next line waits until the client's
        // subscriptions hold battery-1.
        write(new CommandBuilder().buildMessage(handle, new byte[] {2}));
        Looping.until(() -> BleGattServer.ClientConnection.subscriptionsOf(server.clientFor(client)).containsKey("battery-1"));
        amperage.set(-2000);
        // The server hears of the change only through the captured listener; -2000 is then what
        // getPeak returns.
        readingListener.onChanged("battery-1");
        // Waits until the server puts any value on the client's events characteristic.
        Looping.until(() -> valueOf(GattUuids.CHAR_DEVICE_EVENTS) != null);

        List<Object> call = new ArrayList<>();
        MessageParser.FrameHandler events = recorder(MessageParser.FrameHandler.class, call);
        // The event frame must name the battery's handle and parse as one MessageParser callback.
        assertTrue(new FrameDecoder().decodeFrame(valueOf(GattUuids.CHAR_DEVICE_EVENTS), (featureId, code, payload) -> {
            assertEquals(handle, featureId);
            assertTrue(new MessageParser().parseFrameMessage(featureId, code, payload, events));
        }));
        // onWindow carries the new amperage -2000 beside state of charge 87, voltage 13200 and
        // 340.
        assertArrayEquals(new Object[] {"onWindow", 87, 13200, -2000, 340}, call.toArray());
    }

    /**
     * Requests go on the devices service's request characteristic, as a write that asks for a
     * response at offset 0.
     */
    private void write(byte[] request) {
        stack.onCharacteristicWriteRequest(client, 3, devices.getCharacteristic(GattUuids.CHAR_DEVICE_REQUEST), false,
                true, 0, request);
    }

    /**
     * Records each callback as its name and arguments, without the handle.
     */
    private static <T> T recorder(Class<T> type, List<Object> call) {
        // Argument 0 is the handle, so recording starts at 1.
        return Fakes.proxy(type, (name, args) -> {
            call.add(name);
            for (int i = 1; i < args.length; i++) {
                call.add(args[i]);
            }
            return null;
        });
    }

    /**
     * The last value the server put on this client's copy of a characteristic.
     */
    private byte[] valueOf(UUID characteristic) {
        // Reads the client's copies rather than the shared service, so only values sent to this
        // client count; null when none has a value.
        return server.clientFor(client).getCharacteristics().values().stream()
                .filter(copy -> copy.getUuid().equals(characteristic))
                .map(BluetoothGattCharacteristic::getValue).filter(Objects::nonNull).findFirst().orElse(null);
    }

    /**
     * Writes the hub client's read request and returns what the client's frame decoder and
     * PacketParser make of the server's response: the callback's name and arguments, without the
     * handle, or "unsupported" and the handle for an error reply.
     */
    private List<Object> read(byte handle, byte attribute) {
        // The previous response array; the wait below compares by reference, so a new response
        // with the same bytes still ends it.
        byte[] before = valueOf(GattUuids.CHAR_DEVICE_RESPONSE);
        write(new CommandBuilder().buildAttributeRequest(handle, attribute));
        Looping.until(() -> valueOf(GattUuids.CHAR_DEVICE_RESPONSE) != null
                && valueOf(GattUuids.CHAR_DEVICE_RESPONSE) != before);

        List<Object> call = new ArrayList<>();
        PacketParser.MeasurementListener listener = recorder(PacketParser.MeasurementListener.class, call);
        // Responses use the short frame form; onCommand consumes the payload's first byte and
        // passes it, with the rest, to parseMeasurement.
        assertTrue(new FrameDecoder().decodeShortFrame(valueOf(GattUuids.CHAR_DEVICE_RESPONSE),
                new FrameDecoder.CommandCallback() {
                    @Override
                    public void onUnknown(byte commandId, ByteBuffer payload) {
                    }

                    @Override
                    public void onCommand(byte featureId, ByteBuffer payload) {
                        assertEquals(handle, featureId);
                        assertTrue(new PacketParser().parseMeasurement(featureId, payload.get(), payload, listener));
                    }

                    @Override
                    public void onUnsupported(byte commandId, ByteBuffer payload) {
                        // An error reply is recorded as unsupported plus its first payload byte,
                        // which the test expects to be the handle.
                        call.add("unsupported");
                        call.add(payload.get());
                    }
                }));
        return call;
    }
}
