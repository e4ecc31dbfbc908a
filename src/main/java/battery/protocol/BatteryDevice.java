/*
 * Builds XOR-masked ASCII request commands for a Bluetooth LE battery and turns its masked replies
 * into readings. The constructor parses the device name once. That name yields a protocol type and
 * an XorCipher keyed from the same name. The type selects which command table and which reply
 * parser apply. Replies reach a notifier's onDataReceived, which unmasks them, decodes them as
 * ASCII and splits them into a six-character header and a hex payload. The payload then goes to a
 * subclass hook, and a rejected reply is routed to onInvalidDataReceived. All four request and
 * parser factories require isConnected() first.
 */
package battery.protocol;

import android.bluetooth.BluetoothDevice;

import device.PhysicalDevice;

import java.util.Objects;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import readings.CapacityProductReading;
import readings.ByteReading;
import readings.CountReading;
import readings.ProductReading;
import readings.ProductValueReading;
import readings.Reading;
import readings.ScaledWordReading;
import readings.TenthsReading;
import readings.WordReading;
import readings.WordValueReading;

import valbevex.BatteryNameParser;
import valbevex.BatteryType;
import valbevex.MeasurementType;

import util.HexUtils;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.ReadResponse;
import timber.log.Timber;

public final class BatteryDevice {

  /**
   * Public entry to the little-endian word decode; the package-private decode methods below are
   * thin delegates to the matching private parsers, used by the reading builders.
   */
  public static int decodeWord(final String hex) {
    return parseWord(hex);
  }

  static int decodeHead(final String hex) {
    return parseHead(hex);
  }

  static int decodeWordRaw(final String hex) {
    return parseWord(hex);
  }

  static int decodeTenths(final String hex) {
    return parseTenths(hex);
  }

  static int decodeScaled(final String hex) {
    return parseScaled(hex);
  }

  static int decodeProduct(final String hex) {
    return parseProduct(hex);
  }

  /**
   * Request strings per measurement for TypeA; the map is raw, so lookups cast to String, and a
   * measurement missing here makes lookupCommandA throw IllegalStateException.
   */
  private static final Map commandsA = ImmutableMap.builder()
      .put(MeasurementType.Amperage, "+RAA1002")
      .put(MeasurementType.Cycles, "+RAA2C02")
      .put(MeasurementType.DesignedCapacity, "+RAA3C03")
      .put(MeasurementType.FullChargeCapacity, "+RAA0603")
      .put(MeasurementType.RemainingCapacity, "+RAA0403")
      .put(MeasurementType.RemainingTime, "+RAA1802")
      .put(MeasurementType.StateOfCharge, "+RAA0202")
      .put(MeasurementType.Temperature, "+RAA0C02")
      .put(MeasurementType.Voltage, "+RAA0802")
      .build();

  /**
   * The same measurements for TypeB with different command strings; TypeB's per-cell requests are
   * built separately in encodeCellRequest.
   */
  private static final Map commandsB = ImmutableMap.builder()
      .put(MeasurementType.Amperage, "+R160A03")
      .put(MeasurementType.Cycles, "+R161702")
      .put(MeasurementType.DesignedCapacity, "+R161803")
      .put(MeasurementType.FullChargeCapacity, "+R161003")
      .put(MeasurementType.RemainingCapacity, "+R160F03")
      .put(MeasurementType.RemainingTime, "+R161202")
      .put(MeasurementType.StateOfCharge, "+R160D01")
      .put(MeasurementType.Temperature, "+R160802")
      .put(MeasurementType.Voltage, "+R160902")
      .build();

  /**
   * Reads only the first payload byte as two hex digits, e.g. "41..." gives 65; needs at least two
   * characters or substring throws.
   */
  private static int parseHead(final String hex) {
    return Integer.valueOf(hex.substring(0, 2), 16);
  }

  /**
   * The payload carries the low byte first, so the two digit pairs are swapped before parsing:
   * "3412" gives 0x1234 = 4660. Needs four characters, and non-hex text throws
   * NumberFormatException, which the notifiers catch.
   */
  private static int parseWord(final String hex) {
    return Integer.valueOf(hex.substring(2, 4) + hex.substring(0, 2), 16);
  }

  /**
   * Treats the word as signed 16-bit two's complement, then multiplies by ten: "FFFF" gives 65535,
   * which becomes -1 and then -10.
   */
  private static int parseTenths(final String hex) {
    int v = parseWord(hex);
    if (v >= 32768) {
      v -= 65536;
    }
    return 10 * v;
  }

  /**
   * Signed word times the third byte: "FEFF03" gives 0xFFFE = 65534, signed -2, times 3 = -6.
   * Needs six characters.
   */
  private static int parseScaled(final String hex) {
    int v = parseWord(hex);
    if (v >= 32768) {
      v -= 65536;
    }
    return v * parseTail(hex);
  }

  /**
   * Third payload byte, characters four and five, as an unsigned multiplier from 0 to 255.
   */
  private static int parseTail(final String hex) {
    return Integer.valueOf(hex.substring(4, 6), 16);
  }

  /**
   * Unsigned word times the third byte, with no sign step: "100002" gives 0x0010 = 16, times 2 =
   * 32.
   */
  private static int parseProduct(final String hex) {
    return parseWord(hex) * parseTail(hex);
  }

  /**
   * Keyed from the device name, so its key is fixed for this device; it is handed to every
   * notifier this instance creates.
   */
  private final XorCipher cipher;
  /**
   * Null when the name yields no known type; every request and parser factory checks this first.
   */
  private final BatteryType protocol;

  private String lookupCommandA(MeasurementType type) {
    final String command = (String) commandsA.get(type);

    if (command != null) {
      return command;
    }

    throw new IllegalStateException("Unexpected value: " + type);
  }

  private String lookupCommandB(MeasurementType type) {
    final String command = (String) commandsB.get(type);

    if (command != null) {
      return command;
    }

    throw new IllegalStateException("Unexpected value: " + type);
  }

  /**
   * A null name becomes an empty string before both the type parse and the cipher see it, so the
   * type and the key come from one source; a name with no type leaves protocol null.
   */
  public BatteryDevice(PhysicalDevice device) {
    String name = Strings.nullToEmpty(device.getName());
    this.protocol = BatteryNameParser.parseType(name).orElse(null);
    this.cipher = new XorCipher(name);
  }

  public boolean isTypeB() {
    return isConnected() && protocol == BatteryType.TypeB;
  }

  /**
   * Depends only on whether the name yielded a type.
   */
  public boolean isConnected() {
    return protocol != null;
  }

  /**
   * Selects the command table for the parsed type, encodes the command as ASCII and XORs every
   * byte with the cipher key. Throws IllegalStateException when no type was parsed or the
   * measurement has no command.
   */
  public byte[] encodeRequest(MeasurementType type) {
    Preconditions.checkState(isConnected());
    final String command;
    switch (protocol) {
      case TypeA: {
        command = lookupCommandA(type);
        break;
      }
      case TypeB: {
        command = lookupCommandB(type);
        break;
      }
      default: throw new IllegalStateException("Unexpected value: " + protocol);
    }
    return cipher.xorWithKey(command.getBytes(Charsets.US_ASCII));
  }

  /**
   * Cell requests exist only for TypeB and indexes 0 to 3; anything else throws
   * UnsupportedOperationException. The bytes are masked as in encodeRequest.
   */
  public byte[] encodeCellRequest(int index) {
    Preconditions.checkState(isConnected());
    switch (protocol) {
      case TypeB: {
        final String command;
        switch (index) {
          case 0: command = "+R163C02"; break;
          case 1: command = "+R163D02"; break;
          case 2: command = "+R163E02"; break;
          case 3: command = "+R163F02"; break;
          default: throw new UnsupportedOperationException("Unexpected value: " + index);
        }
        return cipher.xorWithKey(command.getBytes(Charsets.US_ASCII));
      }
      default: throw new UnsupportedOperationException("Unexpected value: " + protocol);
    }
  }

  /**
   * The returned notifier accepts a reply only if its six-character header equals the string
   * chosen here for that cell. Its payload goes through StringConverter, and the same index and
   * type limits apply as in encodeCellRequest.
   */
  public ValueNotifier newCellRequest(int index) {
    Preconditions.checkState(isConnected());
    switch (protocol) {
      case TypeB: {
        final String command;
        switch (index) {
          case 0: command = "+RD,3C"; break;
          case 1: command = "+RD,3D"; break;
          case 2: command = "+RD,3E"; break;
          case 3: command = "+RD,3F"; break;
          default: throw new UnsupportedOperationException("Unexpected value: " + index);
        }
        return new ValueNotifier(cipher, command, new StringConverter());
      }
      default: throw new UnsupportedOperationException("Unexpected value: " + protocol);
    }
  }

  /**
   * The parser class follows the protocol type, because the two types use different reply headers
   * and scaling for the same reading classes.
   */
  public ReadingNotifier createParser() {
    Preconditions.checkState(isConnected());
    switch (protocol) {
      case TypeA: return new ReadingA(cipher);
      case TypeB: return new ReadingB(cipher);
      default: throw new IllegalStateException("Unexpected value: " + protocol);
    }
  }

  public abstract static class BaseNotifier extends ReadResponse implements ProfileDataCallback {

    private final XorCipher cipher;
    /**
     * First six characters of the last reply that passed the error checks; a later reply that
     * fails before the split leaves the earlier value.
     */
    private String header;
    /**
     * Set true as soon as a notification arrives and cleared only by fail, so after an accepted
     * reply it stays true.
     */
    private boolean pending;

    protected BaseNotifier(XorCipher cipher) {
      this.cipher = cipher;
      this.pending = false;
    }

    public String getHeader() {
      return header;
    }

    public boolean isPending() {
      return pending;
    }

    /**
     * Receives the text after the header; returning false marks the notification invalid.
     */
    protected abstract boolean acceptPayload(final String hex);

    /**
     * Order matters: pending is raised before any check so fail can clear it, and header is stored
     * before acceptPayload runs because subclasses read it through getHeader.
     */
    public final void handleNotification(Data notification) {
      final String ad = getBluetoothDevice().getAddress();

      this.pending = true;

      final byte[] input = notification.getValue();
      if (input == null) {
        fail(notification);
        return;
      }
      // XOR with the same key undoes the masking, so encrypt serves here for decryption.
      final byte[] output = cipher.encrypt(input);
      Timber.tag("ble_protocol").v("[%s] Decrypted bytes: %s", ad, HexUtils.toHex(output));
      final String hex;
      final String payload;
      try {
        // A fresh decoder reports non-ASCII bytes as CharacterCodingException instead of replacing
        // them, which routes such data to fail.
        hex = Charsets.US_ASCII.newDecoder().decode(ByteBuffer.wrap(output)).toString();
        if (hex.length() < 6) {
          fail(notification);
          return;
        }
        // Upper-casing lets the header switch cases and the "ERR" test match lower-case replies
        // too.
        final String unifiedHex = hex.toUpperCase(Locale.ROOT);
        Timber.tag("ble_protocol").v("[%s] Decrypted hex data: %s", ad, unifiedHex);
        if (unifiedHex.contains("ERR") || unifiedHex.length() < 6) {
          Timber.tag("ble_protocol").w("[%s] error: %s", ad, unifiedHex);
          fail(notification);
          return;
        }
        header = unifiedHex.substring(0, 6);
        payload = unifiedHex.substring(6);
      } catch (NumberFormatException | CharacterCodingException ex) {
        fail(notification);
        return;
      }
      if (!acceptPayload(payload)) {
        fail(notification);
      }
    }

    @Override
    public void onInvalidDataReceived(BluetoothDevice device, Data notification) {
      ProfileDataCallback.super.onInvalidDataReceived(device, notification);
    }

    /**
     * Clears pending and reports the notification as invalid for the device that ReadResponse
     * stored.
     */
    public void fail(Data notification) {
      this.pending = false;
      onInvalidDataReceived(getBluetoothDevice(), notification);
    }

    /**
     * super stores the device and data in ReadResponse before parsing, so getBluetoothDevice in
     * handleNotification returns this device.
     */
    @Override 
    public final void onDataReceived(BluetoothDevice device, Data notification) {
      super.onDataReceived(device, notification);
      handleNotification(notification);
    }
  }

  public static final class ValueNotifier extends BaseNotifier {

    private final String command;
    private final Function decoder;
    /**
     * Last decoded value; a rejected reply leaves the previous one, or null if none was accepted.
     */
    private Object value;

    ValueNotifier(XorCipher cipher, String command, Function decoder) {
      super(cipher);
      this.command = command;
      this.decoder = decoder;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean acceptPayload(final String hex) {
      // A reply to a different request has another header and is rejected here, so it never sets
      // value.
      if (!Objects.equals(getHeader(), command)) {
        return false;
      }
      try {
        value = decoder.apply(hex);
        return true;
      } catch (NumberFormatException | IndexOutOfBoundsException ex) {
        return false;
      }
    }

    public Object getValue() {
      return value;
    }
  }

  public static abstract class ReadingNotifier extends BaseNotifier {

    protected Reading reading;

    public ReadingNotifier(XorCipher cipher) {
      super(cipher);
    }

    public Reading getReading() {
      return reading;
    }

    protected abstract Reading buildReading(final String header, final String payload);

    /**
     * A null from buildReading for an unknown header rejects the reply and also leaves reading
     * null. Decode exceptions from short or non-hex payloads reject it too, but keep the earlier
     * reading.
     */
    @Override
    protected final boolean acceptPayload(final String hex) {
      try {
        reading = buildReading(getHeader(), hex);
        return reading != null;
      } catch (NumberFormatException | IndexOutOfBoundsException ex) {
        return false;
      }
    }
  }

  static final class ReadingA extends ReadingNotifier {

    public ReadingA(XorCipher cipher) {
      super(cipher);
    }

    @Override
    @SuppressWarnings("fallthrough")
    protected Reading buildReading(final String header, final String payload) {
      final Reading reading;
      switch (header) {
        case "+RD,02":
          reading = ByteReading.builder()
              .value(BatteryDevice.decodeHead(payload))
              .build();
          break;
        case "+RD,08":
          reading = WordReading.builder()
              .value(BatteryDevice.decodeWordRaw(payload))
              .build();
          break;
        // Unsigned word times ten, unlike decodeTenths, which applies the sign first.
        case "+RD,0C":
          reading = ScaledWordReading.builder()
              .value(10 * BatteryDevice.decodeWordRaw(payload))
              .build();
          break;
        case "+RD,10":
          reading = TenthsReading.builder()
              .value(BatteryDevice.decodeTenths(payload))
              .build();
          break;
        case "+RD,18":
          reading = WordValueReading.builder()
              .value(BatteryDevice.decodeWordRaw(payload))
              .build();
          break;
        case "+RD,2C":
          reading = CountReading.builder()
              .value(BatteryDevice.decodeWordRaw(payload))
              .build();
          break;
        // The product cases need a six-character payload; shorter ones throw and are rejected.
        case "+RD,3C":
          reading = CapacityProductReading.builder()
              .value(BatteryDevice.decodeProduct(payload))
              .build();
          break;
        case "+RD,06":
          reading = ProductValueReading.builder()
              .value(BatteryDevice.decodeProduct(payload))
              .build();
          break;
        case "+RD,04":
          reading = ProductReading.builder()
              .value(BatteryDevice.decodeProduct(payload))
              .build();
          break;
        default:
          reading = null;
      }
      return reading;
    }
  }

  /**
   * Some headers, such as "+RD,08" and "+RD,18", appear for both types but build different reading
   * classes here than in ReadingA.
   */
  static final class ReadingB extends ReadingNotifier {

    public ReadingB(XorCipher cipher) {
      super(cipher);
    }

    @Override
    @SuppressWarnings("fallthrough")
    protected Reading buildReading(final String header, final String payload) {
      final Reading reading;
      switch (header) {
        case "+RD,0D":
          reading = ByteReading.builder()
              .value(BatteryDevice.decodeHead(payload))
              .build();
          break;
        case "+RD,09":
          reading = WordReading.builder()
              .value(BatteryDevice.decodeWordRaw(payload))
              .build();
          break;
        case "+RD,08":
          reading = ScaledWordReading.builder()
              .value(10 * BatteryDevice.decodeWordRaw(payload))
              .build();
          break;
        // Unlike TypeA, this signed value is scaled by the payload's third byte instead of a fixed
        // ten, e.g. "FEFF03" gives -6.
        case "+RD,0A":
          reading = TenthsReading.builder()
              .value(BatteryDevice.decodeScaled(payload))
              .build();
          break;
        case "+RD,12":
          reading = WordValueReading.builder()
              .value(BatteryDevice.decodeWordRaw(payload))
              .build();
          break;
        case "+RD,17":
          reading = CountReading.builder()
              .value(BatteryDevice.decodeWordRaw(payload))
              .build();
          break;
        case "+RD,18":
          reading = CapacityProductReading.builder()
              .value(BatteryDevice.decodeProduct(payload))
              .build();
          break;
        case "+RD,10":
          reading = ProductValueReading.builder()
              .value(BatteryDevice.decodeProduct(payload))
              .build();
          break;
        case "+RD,0F":
          reading = ProductReading.builder()
              .value(BatteryDevice.decodeProduct(payload))
              .build();
          break;
        default:
          reading = null;
      }
      return reading;
    }
  }
}
