/*
 * Test stand-in for a BLE device: a multiplexer hub (already bonded) that relays its child devices.
 * Main service 9f220000: the version (0005: "INFO", protocol, hardware, a 32-bit software number,
 * little-endian), hub requests (0003) and hub answers (0002), an indication channel (0001). The
 * device service 9f330000: requests for one child (0002: operation, child handle, arguments),
 * answers (0001) and events (0003). The name service 9f440000 holds the hub's name (0001).
 * Asked for its table (0x29, or 0x09 with the version the app knows) the hub sends one entry per
 * child (0x11, handle, category, length, logical id) and then its table version (0x09); a known
 * version gets the version alone; 0x19 FF/00 starts and stops its search for devices. A child read (operation 1) answers 0xF0, handle, attribute and
 * the value: 1 the model name, 2 the device's name, 3 the signal, 4 the address and type, and a
 * battery's 10 its status (state of charge, current, voltage, remaining time) and 12 its temperature
 * (hundredths of a kelvin); others answer 0xF1 (unsupported). Subscriptions (2) and their removal
 * (5) are kept per handle; a subscribed battery's change of status goes out as its event 2 (0003:
 * handle, 2, state of charge, voltage, current, remaining time). A hub with a server id advertises it as service data of 9f11.
 */
package com.gallarex.btbattery.stubs.ble;

import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HubStandIn extends GattStandIn {

    private static final String BASE = "-8797-4f94-85a5-76c7bccb7575";
    public static final UUID INDICATION = UUID.fromString("9f220001" + BASE);
    public static final UUID HUB_ANSWERS = UUID.fromString("9f220002" + BASE);
    public static final UUID HUB_REQUESTS = UUID.fromString("9f220003" + BASE);
    public static final UUID VERSION = UUID.fromString("9f220005" + BASE);
    public static final UUID CHILD_ANSWERS = UUID.fromString("9f330001" + BASE);
    public static final UUID CHILD_REQUESTS = UUID.fromString("9f330002" + BASE);
    public static final UUID CHILD_EVENTS = UUID.fromString("9f330003" + BASE);
    public static final UUID NAME = UUID.fromString("9f440001" + BASE);

    /** One device the hub relays. */
    public static final class Child {
        public final int handle;
        public final String logicalId;
        /** The hub's category code: 32 battery, 33 voltmeter, 34 controller, 35 switcher. */
        public final int category;
        public final String address;
        /** The physical type code: 0 SmartBat, 1 SmartLi, 2 Peldevik, 3 BlackPeldevik, 4 voltmeter, 5 switcher, 6 boost. */
        public final int type;
        public String model = "relayed";
        /** The name the hub holds for the device (attribute 2); none while null. */
        public String name;
        /** A battery's status (attribute 10): state of charge, current, voltage, remaining minutes. */
        public int stateOfCharge = 76;
        public int milliamps = -1500;
        public int millivolts = 13250;
        public int remainingMinutes = 540;
        /** A battery's temperature (attribute 12), in hundredths of a kelvin: 21.5 °C. */
        public int centikelvin = 29465;

        public Child(int handle, String logicalId, int category, String address, int type) {
            this.handle = handle;
            this.logicalId = logicalId;
            this.category = category;
            this.address = address;
            this.type = type;
        }
    }

    public int protocol = 2;
    public int hardware = 1;
    public int software = 1043;
    public String hubName;
    public final List<Child> children = new ArrayList<>();
    /** Changes with every change of the children; a new hub starts at 1. */
    public int tableVersion = 1;
    /** The event codes each child handle is subscribed to. */
    public final Map<Integer, byte[]> subscriptions = new HashMap<>();
    public int signal = 4;
    /** Whether the hub looks for new devices to relay (request 0x19, FF on and 00 off). */
    public boolean scanning;
    /** The hub's id on the server, advertised as service data of 9f11; none while null. */
    public String hubId;

    public HubStandIn(String address, String name) {
        super(address, name);
        hubName = name;
        BluetoothGattService main = service(UUID.fromString("9f220000" + BASE));
        characteristic(main, INDICATION, READ | android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE);
        characteristic(main, HUB_ANSWERS, READ | NOTIFY);
        characteristic(main, HUB_REQUESTS, WRITE);
        characteristic(main, VERSION, READ);
        BluetoothGattService devices = service(UUID.fromString("9f330000" + BASE));
        characteristic(devices, CHILD_ANSWERS, READ | NOTIFY);
        characteristic(devices, CHILD_REQUESTS, WRITE);
        characteristic(devices, CHILD_EVENTS, NOTIFY);
        characteristic(service(UUID.fromString("9f440000" + BASE)), NAME, READ);
    }

    @Override
    protected int serviceDataUuid() {
        return hubId == null ? -1 : 0x9f11;
    }

    @Override
    protected byte[] serviceData() {
        return hubId.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected boolean bonded() {
        return true;
    }

    @Override
    protected byte[] onRead(UUID characteristic) {
        if (VERSION.equals(characteristic)) {
            return ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).put("INFO".getBytes(StandardCharsets.US_ASCII))
                    .put((byte) protocol).put((byte) hardware).putInt(software).array();
        }
        return NAME.equals(characteristic) ? hubName.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (HUB_REQUESTS.equals(characteristic) && value.length > 0) {
            boolean known = value[0] == 0x09 && value.length == 5
                    && ByteBuffer.wrap(value, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() == tableVersion;
            if (value[0] == 0x29 || value[0] == 0x09) {
                if (!known) {
                    for (Child child : children) {
                        byte[] id = child.logicalId.getBytes(StandardCharsets.UTF_8);
                        ByteArrayOutputStream entry = new ByteArrayOutputStream();
                        entry.write(0x11);
                        entry.write(child.handle);
                        entry.write(child.category);
                        entry.write(id.length);
                        entry.write(id, 0, id.length);
                        notify(HUB_ANSWERS, entry.toByteArray());
                    }
                }
                notify(HUB_ANSWERS, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x09).putInt(tableVersion).array());
            } else if (value[0] == 0x19 && value.length == 2) {
                scanning = value[1] == (byte) 0xFF;
            }
        } else if (CHILD_REQUESTS.equals(characteristic) && value.length >= 2) {
            Child child = child(value[1]);
            switch (value[0]) {
                case 1:
                    read(child, value.length > 2 ? value[2] : -1);
                    break;
                case 2:
                    subscriptions.put((int) value[1], Arrays.copyOfRange(value, 2, value.length));
                    break;
                case 5:
                    subscriptions.remove((int) value[1]);
                    break;
                default:
                    notify(CHILD_ANSWERS, new byte[] {(byte) 0xF1});
            }
        }
    }

    private void read(Child child, int attribute) {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(0xF0);
        answer.write(child == null ? 0 : child.handle);
        answer.write(attribute);
        if (child != null && attribute == 1) {
            byte[] model = child.model.getBytes(StandardCharsets.UTF_8);
            answer.write(model.length);
            answer.write(model, 0, model.length);
        } else if (child != null && attribute == 2 && child.name != null) {
            byte[] name = child.name.getBytes(StandardCharsets.UTF_8);
            answer.write(name.length);
            answer.write(name, 0, name.length);
        } else if (child != null && attribute == 10 && child.category == 32) {
            // As the app's own hub server writes it (PayloadEncoder.encodeBatteryStatus), no flags set.
            answer.writeBytes(ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN).put((byte) child.stateOfCharge)
                    .putInt(child.milliamps).putInt(child.millivolts).putInt(child.remainingMinutes).putShort((short) 0).array());
        } else if (child != null && attribute == 12 && child.category == 32) {
            // As the app's own hub server writes it (PayloadEncoder.encodeTemperature).
            answer.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(child.centikelvin).array());
        } else if (child != null && attribute == 3) {
            answer.write(signal);
        } else if (child != null && attribute == 4) {
            answer.write(7);
            for (String part : child.address.split(":")) {
                answer.write(Integer.parseInt(part, 16));
            }
            answer.write(child.type);
        } else {
            notify(CHILD_ANSWERS, new byte[] {(byte) 0xF1});
            return;
        }
        notify(CHILD_ANSWERS, answer.toByteArray());
    }

    /**
     * Tells the app of the battery child's status as it is now, as the app's own hub server sends a
     * change (event 2, BaseDeviceEntity.encodeRemainingTime), when the app subscribed it to that event.
     */
    public void statusChanged(Child child) {
        for (byte code : subscriptions.getOrDefault(child.handle, new byte[0])) {
            if (code == 2 && child.category == 32) {
                notify(CHILD_EVENTS, ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN).put((byte) child.handle).put(code)
                        .put((byte) child.stateOfCharge).putInt(child.millivolts).putInt(child.milliamps)
                        .putInt(child.remainingMinutes).array());
            }
        }
    }

    private Child child(int handle) {
        return children.stream().filter(c -> c.handle == handle).findFirst().orElse(null);
    }
}
