/*
 * Reads stored triples of field id, value-type code and text back into device attribute records,
 * the reverse of what TagStringWriter emits. Each apply method handles one triple for one record
 * kind, and the field id selects a case. A case first skips a missing value through isMissing,
 * then throws IllegalStateException if the value type isn't the one that field expects. It then
 * parses the text and calls the record's setter under a key from ProtocolMappings. Field ids with
 * no case fall to an empty default and are ignored. The private helpers hold the text formats:
 * milliseconds, Kelvin floats, comma lists and 0/1 flags.
 */
package app.history;

import app.reflect.Temperature;

import app.device.attributes.ExtendedRecord;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.RecordVisitor;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Arrays;

/**
 * The apply methods are protected and final: subclasses call them with each stored triple but
 * can't change how values are parsed. isMissing is the one overridable hook.
 */
public abstract class TagValueParser implements RecordVisitor {
    /**
     * Array factory for toArray, so the stream yields Temperature[] rather than Object[].
     */
    private static Temperature[] newValueArray(int length) {
        // Only the length passed in by toArray is used, so the result array exactly fits the
        // stream's elements.
        return new Temperature[length];
    }

    private Duration parseMillis(String value) {
        // Reverses durationToMillis, e.g. "1500" gives 1.5 s. Text that isn't a whole number
        // throws NumberFormatException.
        return Duration.ofMillis(Long.parseLong(value));
    }

    private int[] parseCsvInts(String value) {
        // Splits on commas, e.g. "3,7,12" gives {3, 7, 12}. Spaces around a number make
        // Integer.parseInt throw NumberFormatException. An empty string splits into one empty
        // piece, which also throws.
        return Arrays.stream(value.split(","))
                .mapToInt(Integer::parseInt)
                .toArray();
    }

    private Temperature[] parseTemperatureList(String value) {
        // Each comma piece goes through FloatParser and then Battery, and newValueArray sizes the
        // result. For example "a,b,c" yields a three-element Temperature[] in the same order as
        // the text.
        return Arrays.stream(value.split(","))
                .map(new FloatParser())
                .map(new Battery())
                .toArray(TagValueParser::newValueArray);
    }

    private Temperature parseThermal(String value) {
        // The text is a Kelvin float, as the writer produces with getKelvin. Float.parseFloat
        // throws NumberFormatException on bad text and NullPointerException on null, so the
        // nullable cases check for null before calling this.
        return Temperature.fromKelvin(Float.parseFloat(value));
    }

    private boolean parseLooseBoolean(String value) {
        // Any non-zero integer counts as true: "0" is false, while "1" and "-3" are true. Text
        // such as "true" throws NumberFormatException instead.
        return Integer.parseInt(value) != 0;
    }

    protected boolean isMissing(String value) {
        // Only null counts as missing here. A subclass can widen this, for instance to blank text,
        // and every case that checks isMissing will then skip such values. The cases for text
        // fields and for fields 29, 37 and 41 of applyMetaValues never call it.
        return value == null;
    }

    protected final void applyKeyedValues(PirRecord record,
                                          int applyMode,
                                          int valueType,
                                          String value) {
        // applyMode both selects the case and, through normalizeLevel, gives the record key. In
        // each case the missing check comes before the type check, so a null value is skipped
        // quietly even when its type code is wrong.
        switch (applyMode) {
            case 1 -> {
                if (isMissing(value)) {
                    // Inside an arrow case block, break leaves the whole switch, so the type check
                    // and the setter below are skipped.
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // PIR field 1 holds a signal stored as an int code, which signalFromCode turns
                // back before setRecord.
                record.setRecord(
                        ProtocolMappings.normalizeLevel(applyMode),
                        ProtocolMappings.signalFromCode(Integer.parseInt(value)));
            }
            case 2 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.normalizeLevel(applyMode),
                        Integer.parseInt(value));
            }
            case 3 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 4) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Field 3 is a plain long under type 4, the reverse of visitPir writing getLong.
                record.setLong(
                        ProtocolMappings.normalizeLevel(applyMode),
                        Long.parseLong(value));
            }
            // Field ids with no case are ignored rather than rejected, so triples for unknown
            // fields pass without error.
            default -> {
            }
        }
    }

    protected final void applyLongKeyedValues(ExtendedRecord record,
                                              int applyMode,
                                              int valueType,
                                              String value) {
        // Modes here start at 0, and each is turned into the record key through
        // peldevikBoostSlimAttributeId.
        switch (applyMode) {
            case 0 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setRecord(
                        ProtocolMappings.peldevikBoostSlimAttributeId(applyMode),
                        ProtocolMappings.signalFromCode(Integer.parseInt(value)));
            }
            // All these modes hold plain ints under type 1. A value outside the int range throws
            // NumberFormatException.
            case 1, 2, 3, 4, 6, 8, 9, 10, 11, 12, 13, 14, 17, 18, 19 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.peldevikBoostSlimAttributeId(applyMode),
                        Integer.parseInt(value));
            }
            case 5 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 2) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Read as Celsius with fromCelsius, unlike the Kelvin readings of the other apply
                // methods, matching toCelsius in visitExtended.
                record.setReadingValue(
                        ProtocolMappings.peldevikBoostSlimAttributeId(applyMode),
                        Temperature.fromCelsius(Float.parseFloat(value)));
            }
            case 7 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 4) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setLong(
                        ProtocolMappings.peldevikBoostSlimAttributeId(applyMode),
                        Long.parseLong(value));
            }
            case 15, 16 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 4) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Modes 15 and 16 are durations in milliseconds, e.g. "250" gives 250 ms.
                record.setDuration(
                        ProtocolMappings.peldevikBoostSlimAttributeId(applyMode),
                        parseMillis(value));
            }
            case 20 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 6) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setString(
                        ProtocolMappings.peldevikBoostSlimAttributeId(applyMode),
                        value);
            }
            case 21 -> {
                // There is no missing check here: with type 6, a null value is passed to setText
                // as null rather than skipped.
                if (valueType != 6) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setText(
                        ProtocolMappings.peldevikBoostSlimAttributeId(applyMode),
                        value);
            }
            default -> {
            }
        }
    }

    /**
     * Field ids 1 to 48 for PeldevikAttributes. This is a classic switch, so every case must end in
     * break. Without one, execution runs into the next case's type check and setter.
     */
    protected final void applyMetaValues(PeldevikAttributes record,
                                         int applyMode,
                                         int valueType,
                                         String value) {
        switch (applyMode) {
            case 1:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // The key is the literal 1 rather than a mapped id, matching getRecord(1) in
                // visitPeldevik.
                record.setRecord(
                        1,
                        ProtocolMappings.signalFromCode(Integer.parseInt(value)));
                break;
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        Integer.parseInt(value));
                break;
            case 3:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 3) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // The flag goes through parseFlag, not parseLooseBoolean as used for SmartLi and
                // Voltmeter flags.
                record.setBoolean(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        ProtocolMappings.parseFlag(value));
                break;
            case 10, 11, 12:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        Integer.parseInt(value));
                break;
            case 13, 14, 15, 16, 17, 18, 19:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 4) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Fields 13 to 19 are longs under type 4, matching getLong in visitPeldevik.
                record.setLong(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        Long.parseLong(value));
                break;
            case 20:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 4) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setLong(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        Long.parseLong(value));
                break;
            case 21, 23, 24:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        Integer.parseInt(value));
                break;
            case 22:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // The stored int is a battery code. batteryTypeFromCode turns it back into the
                // type value that visitPeldevik converted with batteryCodeFromType.
                record.setInt(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        ProtocolMappings.batteryTypeFromCode(Integer.parseInt(value)));
                break;
            case 25, 26:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 4) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Milliseconds since midnight become nanos of day, e.g. "5400000" times 1,000,000
                // is 01:30. A negative value, or one of 86,400,000 or more, makes
                // LocalTime.ofNanoOfDay throw DateTimeException.
                record.setLocalTime(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        LocalTime.ofNanoOfDay(Long.parseLong(value) * 1000000L));
                break;
            case 27, 28:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        Integer.parseInt(value));
                break;
            case 29:
                // This case is nullable, so the type is checked even for null. A null value then
                // reaches setReadingValue as null instead of being skipped, matching visitPeldevik
                // emitting null when the reading is absent.
                if (valueType != 2) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setReadingValue(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        value != null ? parseThermal(value) : null);
                break;
            case 30, 31, 32, 33, 34, 35, 36:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        Integer.parseInt(value));
                break;
            case 37:
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // The value is boxed so that a null value can be stored as a null Integer;
                // otherwise "42" is stored as 42.
                record.setInteger(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        value != null ? Integer.valueOf(Integer.parseInt(value)) : null);
                break;
            case 38, 39, 40:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        Integer.parseInt(value));
                break;
            case 41:
                if (valueType != 4) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Nullable like field 29: a null value reaches setTimeout as null.
                record.setTimeout(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        value != null ? parseMillis(value) : null);
                break;
            case 42:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 4) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setDuration(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        parseMillis(value));
                break;
            case 43:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 2) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Unlike field 29, this reading isn't nullable: a null value is skipped by the
                // missing check above.
                record.setReading(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        parseThermal(value));
                break;
            case 44:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 4) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Field 44 is a plain long under type 4.
                record.setLong(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        Long.parseLong(value));
                break;
            case 45, 46, 47:
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 6) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setString(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        value);
                break;
            case 48:
                if (valueType != 6) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Text field 48 has no missing check, so a null value with type 6 reaches setText
                // as null.
                record.setText(
                        ProtocolMappings.checkPeldevikAttributeId(applyMode),
                        value);
                break;
            default:
                break;
        }
    }

    protected final void applyRangeValues(SmartBatAttributes record,
                                          int applyMode,
                                          int valueType,
                                          String value) {
        // SmartBat keys come from smartBatAttributeIndex, while visitSmartBat maps field ids
        // through smartBatAttributeId.
        switch (applyMode) {
            case 1 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setRecord(
                        ProtocolMappings.smartBatAttributeIndex(applyMode),
                        ProtocolMappings.signalFromCode(Integer.parseInt(value)));
            }
            case 4 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 2) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // The reading is read as a Kelvin float, the same conversion that parseThermal
                // does.
                record.setReadingValue(
                        ProtocolMappings.smartBatAttributeIndex(applyMode),
                        Temperature.fromKelvin(Float.parseFloat(value)));
            }
            case 11 -> {
                if (valueType != 6) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // There is no missing check for this text field, so a null value reaches setText.
                record.setText(
                        ProtocolMappings.smartBatAttributeIndex(applyMode),
                        value);
            }
            case 12 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 5) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // A comma list such as "3,7,12" becomes {3, 7, 12} through parseCsvInts.
                record.setIntArray(
                        ProtocolMappings.smartBatAttributeIndex(applyMode),
                        parseCsvInts(value));
            }
            case 2, 3, 5, 6, 7, 8, 9, 10 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.smartBatAttributeIndex(applyMode),
                        Integer.parseInt(value));
            }
            default -> {
            }
        }
    }

    protected final void applyListValues(SmartLiAttributes record,
                                         int applyMode,
                                         int valueType,
                                         String value) {
        switch (applyMode) {
            case 1 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // The key is the literal 1, matching visitSmartLi's single signal field.
                record.setRecord(
                        1,
                        ProtocolMappings.signalFromCode(Integer.parseInt(value)));
            }
            case 2 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.smartLiAttributeId(applyMode),
                        Integer.parseInt(value));
            }
            case 4 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.smartLiAttributeId(applyMode),
                        Integer.parseInt(value));
            }
            case 6, 7, 8 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.smartLiAttributeId(applyMode),
                        Integer.parseInt(value));
            }
            case 11, 12, 13, 14 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.smartLiAttributeId(applyMode),
                        Integer.parseInt(value));
            }
            case 3 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 5) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // The int array is read from a type 5 comma list.
                record.setIntArray(
                        ProtocolMappings.smartLiAttributeId(applyMode),
                        parseCsvInts(value));
            }
            case 5 -> {
                if (isMissing(value)) {
                    break;
                }
                // Field 5 accepts two forms. A single type 2 reading is wrapped into a one-element
                // array, while a type 7 comma list, which visitSmartLi writes, goes through
                // parseTemperatureList. Both reach setReadings as an array.
                if (valueType == 2) {
                    record.setReadings(
                            ProtocolMappings.smartLiAttributeId(applyMode),
                            new Temperature[]{parseThermal(value)});
                } else if (valueType == 7) {
                    record.setReadings(
                            ProtocolMappings.smartLiAttributeId(applyMode),
                            parseTemperatureList(value));
                } else {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
            }
            case 9, 10 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 3) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Read loosely: any non-zero int is true. The switcher and Peldevik flags go
                // through parseFlag instead.
                record.setBoolean(
                        ProtocolMappings.smartLiAttributeId(applyMode),
                        parseLooseBoolean(value));
            }
            case 15, 16, 17, 18 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 2) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Fields 15 to 18 are single Kelvin readings parsed with parseThermal.
                record.setReadingValue(
                        ProtocolMappings.smartLiAttributeId(applyMode),
                        parseThermal(value));
            }
            case 19 -> {
                if (valueType != 6) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // There is no missing check for this text field, so a null value reaches setText.
                record.setText(
                        ProtocolMappings.smartLiAttributeId(applyMode),
                        value);
            }
            default -> {
            }
        }
    }

    protected final void applyTimeValues(SwitcherAttributes record,
                                         int applyMode,
                                         int valueType,
                                         String value) {
        // Switcher fields are keyed through switcherAttributeId, while visitSwitcher maps them
        // with switcherAttributeIndex.
        switch (applyMode) {
            case 1 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setRecord(
                        ProtocolMappings.switcherAttributeId(applyMode),
                        ProtocolMappings.signalFromCode(Integer.parseInt(value)));
            }
            case 2, 3 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 3) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Switcher flags go through parseFlag, not the loose int reading.
                record.setBoolean(
                        ProtocolMappings.switcherAttributeId(applyMode),
                        ProtocolMappings.parseFlag(value));
            }
            case 5, 7, 9, 11 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 4) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // This is the same milliseconds-to-nanos conversion as Peldevik fields 25 and 26,
                // and the reverse of visitSwitcher dividing by 1,000,000.
                record.setLocalTime(
                        ProtocolMappings.switcherAttributeId(applyMode),
                        LocalTime.ofNanoOfDay(Long.parseLong(value) * 1000000L));
            }
            case 4, 6, 8, 10 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setInt(
                        ProtocolMappings.switcherAttributeId(applyMode),
                        Integer.parseInt(value));
            }
            case 12 -> {
                if (valueType != 6) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // There is no missing check here, so a null value with type 6 reaches setText.
                record.setText(
                        ProtocolMappings.switcherAttributeId(applyMode),
                        value);
            }
            default -> {
            }
        }
    }

    protected final void applyIndexedValues(VoltmeterAttributes record,
                                            int applyMode,
                                            int valueType,
                                            String value) {
        // The index is computed once before the switch, so validateLevel runs for every mode,
        // including modes that then fall to the empty default.
        int index = ProtocolMappings.validateLevel(applyMode);
        switch (applyMode) {
            case 1 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                record.setRecord(
                        index,
                        ProtocolMappings.signalFromCode(Integer.parseInt(value)));
            }
            case 5, 8 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 3) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Voltmeter flags are read loosely, so any non-zero int is true.
                record.setBoolean(
                        index,
                        parseLooseBoolean(value));
            }
            case 9 -> {
                if (valueType != 6) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // This text case has no missing check, so a null value reaches setText.
                record.setText(
                        ProtocolMappings.validateLevel(applyMode),
                        value);
            }
            case 2, 3, 4, 6, 7 -> {
                if (isMissing(value)) {
                    break;
                }
                if (valueType != 1) {
                    throw new IllegalStateException("Invalid value type: " + valueType);
                }
                // Plain int fields, stored under the index computed before the switch.
                record.setInt(
                        index,
                        Integer.parseInt(value));
            }
            default -> {
            }
        }
    }
}
