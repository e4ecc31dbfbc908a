/*
 * Checks BatteryDevice's SmartBat framing without a radio: requests and replies are ASCII text
 * XORed byte by byte with a key taken from the device name. Tests build devices through device,
 * cipher the expected frames with xor, and feed ciphered replies as Data to notifiers from
 * createParser or newCellRequest. isPending turns true only when a reply was accepted, and read
 * asserts that before taking the reading. The type letter in the name, A or B, changes the key and
 * also how a reply header is read. BatteryNameParser decides which names qualify.
 */
package battery.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;

import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import no.nordicsemi.android.ble.data.Data;
import readings.Reading;
import valbevex.BatteryNameParser;
import valbevex.MeasurementType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SmartBat protocol: requests ciphered with the key from the device name, replies read by
 * the parser of the battery's type.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartBatProtocolTest {

    /**
     * A device from Robolectric's default adapter, needed as the sender argument of
     * onDataReceived; device also takes its address from it.
     */
    private static final BluetoothDevice DEVICE =
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

    // "1234" is 04D2: weights 2 + 1 + 8 + 4, plus 5 for type A or 8 for type B.
    private static final int KEY_A1234 = 20;
    /**
     * The same digit weights as KEY_A1234, 15 in all, plus 8 for type B.
     */
    private static final int KEY_B1234 = 23;

    @Test
    public void requestIsTheRegisterCommandCipheredWithTheNameKey() {
        // The letter A and the digits 1234 in the name give KEY_A1234.
        BatteryDevice battery = new BatteryDevice(device("SmartBat-A1234"));

        assertArrayEquals(xor("+RAA0802", KEY_A1234), battery.encodeRequest(MeasurementType.Voltage));
        // The same measurement on a type B battery gives different request text as well as a
        // different key.
        assertArrayEquals(xor("+R160902", KEY_B1234),
                new BatteryDevice(device("SmartBat-B1234")).encodeRequest(MeasurementType.Voltage));
    }

    @Test
    public void replyIsReadByTheParserOfTheBatteryType() {
        Reading voltage = read(new BatteryDevice(device("SmartBat-A1234")), "+RD,083412", KEY_A1234);
        assertEquals(MeasurementType.Voltage, voltage.getType());
        // After the header 08, the bytes 34 then 12 are read low byte first, giving 0x1234.
        assertEquals(0x1234, voltage.getValue());

        // The same header is the temperature on a type B battery, in hundredths of a kelvin.
        Reading temperature = read(new BatteryDevice(device("SmartBat-B1234")), "+RD,08A30B", KEY_B1234);
        assertEquals(MeasurementType.Temperature, temperature.getType());
        // Here A3 0B, read low byte first, is 0x0BA3 or 2979, and the expected value is ten times
        // that.
        assertEquals(29790, temperature.getValue());

        Reading amperage = read(new BatteryDevice(device("SmartBat-A1234")), "+RD,10FEFF", KEY_A1234);
        assertEquals(MeasurementType.Amperage, amperage.getType());
        // FE FF, read low byte first, is 0xFFFE, which is -2 as a signed 16-bit number, and the
        // expected value is again ten times that.
        assertEquals(-20, amperage.getValue());
    }

    @Test
    public void errorAndUnknownRepliesFailTheRead() {
        BatteryDevice battery = new BatteryDevice(device("SmartBat-A1234"));

        BatteryDevice.ReadingNotifier error = battery.createParser();
        error.onDataReceived(DEVICE, new Data(xor("+RD,ERR", KEY_A1234)));
        // An ERR body is refused and leaves no reading behind.
        assertFalse(error.isPending());
        assertNull(error.getReading());

        BatteryDevice.ReadingNotifier unknown = battery.createParser();
        unknown.onDataReceived(DEVICE, new Data(xor("+RD,993412", KEY_A1234)));
        // The header 99 matches no measurement, so this reply is refused too.
        assertFalse(unknown.isPending());
    }

    @Test
    public void cellReplyGivesMillivoltsOnlyForItsOwnCell() {
        BatteryDevice battery = new BatteryDevice(device("SmartBat-B1234"));

        assertArrayEquals(xor("+R163C02", KEY_B1234), battery.encodeCellRequest(0));
        BatteryDevice.ValueNotifier cell0 = battery.newCellRequest(0);
        // The header 3C is the one the cell request carries; E8 0C, read low byte first, is
        // 0x0CE8, or 3304 millivolts.
        cell0.onDataReceived(DEVICE, new Data(xor("+RD,3CE80C", KEY_B1234)));
        assertTrue(cell0.isPending());
        assertEquals(3304, cell0.getValue());

        BatteryDevice.ValueNotifier cell1 = battery.newCellRequest(1);
        cell1.onDataReceived(DEVICE, new Data(xor("+RD,3CE80C", KEY_B1234)));
        // The notifier for cell 1 refuses the same reply, so each notifier accepts only its own
        // cell.
        assertFalse(cell1.isPending());
    }

    @Test
    public void onlyUpperCaseTypesAOrBNeedTheLicence() {
        assertTrue(BatteryNameParser.isValidName("SmartBat-B0123"));
        // Type C is refused, and so are a lower-case name and a name with only three digits.
        assertFalse(BatteryNameParser.isValidName("SmartBat-C0123"));
        assertFalse(BatteryNameParser.isValidName("smartbat-b0123"));
        assertFalse(BatteryNameParser.isValidName("SmartBat-B012"));
        // A name that is not a SmartBat name yields a device that reports as not connected.
        assertFalse(new BatteryDevice(device("Battery")).isConnected());
    }

    private static Reading read(BatteryDevice battery, String reply, int key) {
        BatteryDevice.ReadingNotifier parser = battery.createParser();
        parser.onDataReceived(DEVICE, new Data(xor(reply, key)));
        assertTrue(parser.isPending());
        return parser.getReading();
    }

    private static byte[] xor(String text, int key) {
        // XOR with the same key both ciphers and deciphers, so this one helper builds the requests
        // to compare and the replies to feed in; the cast keeps only the low 8 bits of the result.
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key);
        }
        return bytes;
    }

    private static PhysicalDevice device(String name) {
        // A minimal device with no identifier, the ValbeVex type and DEVICE's address; only the
        // name varies.
        return new PhysicalDevice() {
            @Override
            public DeviceIdentifier identifier() {
                return null;
            }

            @Override
            public PhysicalDeviceType type() {
                return PhysicalDeviceType.ValbeVex;
            }

            @Override
            public String deviceAddress() {
                return DEVICE.getAddress();
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }
}
