/*
 * Derives an integer key from a battery's name and XORs its low byte into every byte of an array,
 * so one call both masks requests and unmasks replies. The key is a weighted digit sum over the
 * hex form of the serial plus a type offset, computed once and cached.
 */
package battery.protocol;

import java.util.Optional;

import java.util.Arrays;
import java.util.Locale;

import valbevex.BatteryNameParser;
import valbevex.BatteryType;

final class XorCipher {

  private final String deviceName;

  /** Weights table (index: 0-15 => 0-9, A-F). */
  private static final int[] checksumWeights = { 2, 5, 4, 3, 1, 4, 1, 6, 8, 3, 7, 2, 5, 8, 9, 3 };

  private Integer cachedKey = null;

  public XorCipher(final String deviceName) {
    this.deviceName = deviceName;
  }

  /**
   * "00FF" gives 2+2+3+3 = 10, plus 5 for TypeA = 15; characters that are not hex digits add
   * nothing.
   */
  private int weightedChecksum(BatteryType type, final String deviceIdHex) {
    int sum = 0;
    for (char c : deviceIdHex.toCharArray()) {
      int index = Character.digit(c, 16); // 0–F
      if (index >= 0 && index < checksumWeights.length) {
        sum += checksumWeights[index];
      }
    }

    // Apply type-based fixed offset
    switch (type) {
      case TypeA:
        sum += 5;
        break;
      case TypeB:
        sum += 8;
        break;
      default:
        throw new IllegalStateException("Unexpected value: " + type);
    }
    return sum;
  }

  public byte[] encrypt(final byte[] bytes) {
    return xorWithKey(bytes);
  }

  /**
   * Works on a copy, and the byte cast keeps only the low eight bits of the key.
   */
  public byte[] xorWithKey(final byte[] bytes) {
    byte[] out = Arrays.copyOf(bytes, bytes.length);
    int key = computeKey();
    for (int i = 0; i < out.length; ++i) {
      out[i] = (byte) (out[i] ^ key);
    }
    return out;
  }

  public int computeKey() {
    if (cachedKey != null) {
      return cachedKey;
    }

    Integer key = 0;

    Optional<BatteryType> maybeType = BatteryNameParser.parseType(deviceName);
    if (maybeType.isPresent()) {
      // Drops the serial's first character and parses the rest as decimal, formatted as at least
      // four hex digits: "X255" gives 255, then "00FF". Short or non-numeric serials keep key 0.
      String serial = BatteryNameParser.parseSerial(deviceName).orElse("");
      if (serial.length() > 2) {
        int serialValue;
        try {
          serialValue = Integer.parseInt(serial.substring(1), 10);
          final String deviceIdHex = String.format(Locale.ROOT, "%04X", serialValue);
          key = weightedChecksum(maybeType.get(), deviceIdHex);
        } catch (NumberFormatException ex) {
          key = 0;
        }
      }
    }

    cachedKey = key;
    return key;
  }
}
