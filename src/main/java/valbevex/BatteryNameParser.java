/*
 * Extracts the serial and the battery type from an advertised device name using the shared name
 * pattern; a name counts as valid only when it yields type A or B.
 */
package valbevex;

import util.StringUtils;

import java.util.Optional;

import java.util.regex.Matcher;

public abstract class BatteryNameParser {
  public static Boolean isKnownType(BatteryType type) {
    return isTypeKnown(type);
  }

  /**
   * Returns group 1, the type letter plus digits, so "SmartBat-A0012" gives "A0012". Empty names
   * and names that do not match the pattern give empty.
   */
  public static Optional<String> parseSerial(String name) {
    if (StringUtils.isEmpty(name)) {
      return Optional.empty();
    }
    Matcher matcher = BleConstants.namePattern.matcher(name);
    if (!matcher.matches()) {
      return Optional.empty();
    }
    return Optional.of(matcher.group(1));
  }

  public static Optional<BatteryType> parseType(String name) {
    if (StringUtils.isEmpty(name)) {
      return Optional.empty();
    }
    Matcher matcher = BleConstants.namePattern.matcher(name);
    if (!matcher.matches()) {
      return Optional.empty();
    }
    String typeLetter = matcher.group(2);
    // Only an upper-case "A" or "B" maps to a type; any other letter the pattern accepts gives
    // empty.
    switch (typeLetter) {
      case "A":
        return Optional.of(BatteryType.TypeA);
      case "B":
        return Optional.of(BatteryType.TypeB);
      default:
        return Optional.empty();
    }
  }

  public static boolean isValidName(String name) {
    Optional<BatteryType> type = parseType(name);
    return (Boolean) type.map(BatteryNameParser::isKnownType).orElse(Boolean.FALSE);
  }

  private static Boolean isTypeKnown(BatteryType type) {
    return type == BatteryType.TypeA || type == BatteryType.TypeB;
  }
}
