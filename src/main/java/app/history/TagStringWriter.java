/*
 * Turns device attribute records into flat triples of field id, value-type code and text, and
 * hands them to a subclass to store. Each visit method walks a fixed id list for its record kind
 * and skips ids the record doesn't hold. For each remaining id it maps the id to a field id
 * through ProtocolMappings, converts the value to text and calls emitField once. TagValueParser
 * reads the same triples back into records, so the text formats used here must match what its
 * parse helpers expect: milliseconds, Kelvin floats, 0/1 flags and comma lists. The class keeps no
 * state of its own between visits.
 */
package app.history;

import app.reflect.Temperature;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import app.device.attributes.ExtendedRecord;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.RecordVisitor;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;

import switcher.annotations.ConfigKeys;
import switcher.annotations.LAttributeIds;
import switcher.annotations.NAttributeIds;
import switcher.annotations.OAttributeIds;
import switcher.annotations.PAttributeIds;
import switcher.annotations.SwitchModes;
import switcher.annotations.SwitchTypes;

/**
 * Abstract because the sink, emitField, is left to subclasses. visitExtended is the only visit
 * method that isn't final, so a subclass can replace that one mapping but no other.
 */
public abstract class TagStringWriter implements RecordVisitor {
    // Value types: 1 int, 2 reading, 3 boolean as 0/1, 4 long or milliseconds,
    // 5 comma-separated ints, 6 text, 7 comma-separated readings.
    protected abstract void emitField(int fieldId, int valueType, String rawValue);

    /**
     * Joins with commas and no spaces, e.g. {3, 7, 12} becomes "3,7,12". An empty array gives an
     * empty string.
     */
    private String joinInts(int[] values) {
        return Arrays.stream(values)
                .mapToObj(String::valueOf)
                .collect(Collectors.joining(","));
    }

    /**
     * Each reading passes through ToolbarBinding and then ConnectivityUtils before joining.
     * Collectors.joining needs CharSequence elements, so the second mapping must yield text. The
     * result is the comma list that parseTemperatureList splits on the parser side.
     */
    private String joinFloats(Temperature[] values) {
        return Arrays.stream(values)
                .map(new ToolbarBinding())
                .map(new ConnectivityUtils())
                .collect(Collectors.joining(","));
    }

    /**
     * Flags are written as 1 or 0 under value type 3, so the parser side can read them with an int
     * parse.
     */
    private int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Writes whole milliseconds only, because toMillis drops sub-millisecond parts: 1.5 s gives
     * "1500" and 0.0004 s gives "0". toMillis throws ArithmeticException if the count doesn't fit
     * in a long.
     */
    private String durationToMillis(Duration value) {
        return String.valueOf(value.toMillis());
    }

    @Override
    public final void visitSwitcher(SwitcherAttributes target) {
        // Ids are visited in the order of PAttributeIds.VALUES, so emitField receives fields in
        // that order. An id in that list with no case below reaches default and throws
        // IllegalStateException instead of being dropped.
        for (int schemaId : PAttributeIds.VALUES) {
            if (!target.hasAttribute(schemaId)) {
                continue;
            }

            // The field id is computed before the switch, so the mapping is called even for an id
            // that then falls to default.
            int fieldId = ProtocolMappings.switcherAttributeIndex(schemaId);
            switch (schemaId) {
                case 1 -> emitField(
                        fieldId,
                        1,
                        String.valueOf(ProtocolMappings.signalToCode(target.getRecord(schemaId))));
                // Ids 2 and 3 are flags, written as "1" or "0" under type 3.
                case 2, 3 -> emitField(
                        fieldId,
                        3,
                        String.valueOf(boolToInt(target.getBoolean(schemaId))));
                case 4, 6, 8, 10 -> emitField(
                        fieldId,
                        1,
                        String.valueOf(target.getInt(schemaId)));
                // A time of day goes out as milliseconds since midnight. For example 01:30 is
                // 5,400,000,000,000 ns, and dividing by 1,000,000 gives 5,400,000. Sub-millisecond
                // parts are truncated, and applyTimeValues multiplies back by the same factor.
                case 5, 7, 9, 11 -> emitField(
                        fieldId,
                        4,
                        String.valueOf(target.getLocalTime(schemaId).toNanoOfDay() / 1000000L));
                // The text is emitted as returned; the key is the literal 12 rather than schemaId.
                case 12 -> emitField(
                        fieldId,
                        6,
                        target.getText(12));
                default -> throw new IllegalStateException("Unexpected value: " + schemaId);
            }
        }
    }

    @Override
    public final void visitVoltmeter(VoltmeterAttributes target) {
        // Same pattern as visitSwitcher, but keyed by SwitchModes.VALUES and mapped to field ids
        // through validateStep.
        for (int slot : SwitchModes.VALUES) {
            if (!target.hasAttribute(slot)) {
                continue;
            }

            int fieldId = ProtocolMappings.validateStep(slot);
            switch (slot) {
                case 1 -> emitField(
                        fieldId,
                        1,
                        String.valueOf(ProtocolMappings.signalToCode(target.getRecord(slot))));
                // Slots 5 and 8 are written as 0/1 flags. applyIndexedValues reads them back with
                // parseLooseBoolean.
                case 5, 8 -> emitField(
                        fieldId,
                        3,
                        String.valueOf(boolToInt(target.getBoolean(slot))));
                case 2, 3, 4, 6, 7 -> emitField(
                        fieldId,
                        1,
                        String.valueOf(target.getInt(slot)));
                case 9 -> emitField(
                        fieldId,
                        6,
                        target.getText(9));
                default -> throw new IllegalStateException("Unexpected value: " + slot);
            }
        }
    }

    @Override
    public final void visitPeldevik(PeldevikAttributes target) {
        for (int slot : ConfigKeys.VALUES) {
            if (!target.hasAttribute(slot)) {
                continue;
            }

            int fieldId = ProtocolMappings.checkPeldevikAttributeIndex(slot);
            // value starts as null and type as 6, and each branch sets both. Only the branches for
            // 29, 37 and 41 can leave value null, and emitField is then still called with null
            // under that branch's type.
            String value = null;
            int type = 6;
            switch (slot) {
                case 1 -> {
                    value = String.valueOf(ProtocolMappings.signalToCode(target.getRecord(1)));
                    type = 1;
                }
                case 3 -> {
                    value = String.valueOf(boolToInt(target.getBoolean(slot)));
                    type = 3;
                }
                case 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 21, 23, 24, 27, 28,
                     30, 31, 32, 33, 34, 35, 36, 38, 39, 40 -> {
                    value = String.valueOf(target.getInt(slot));
                    type = 1;
                }
                case 13, 14, 15, 16, 17, 18, 19, 20, 44 -> {
                    value = String.valueOf(target.getLong(slot));
                    type = 4;
                }
                case 22 -> {
                    // Stores a code derived from the int rather than the int itself.
                    // applyMetaValues case 22 turns it back with batteryTypeFromCode.
                    value = String.valueOf(ProtocolMappings.batteryCodeFromType(target.getInt(slot)));
                    type = 1;
                }
                case 25, 26 -> {
                    value = String.valueOf(target.getLocalTime(slot).toNanoOfDay() / 1000000L);
                    type = 4;
                }
                case 29 -> {
                    // The reading may be absent. In that case value stays null but type 2 is still
                    // emitted, and applyMetaValues case 29 accepts that null.
                    Temperature reading = target.getReadingValue(slot);
                    if (reading != null) {
                        value = String.valueOf(reading.getKelvin());
                    }
                    type = 2;
                }
                case 37 -> {
                    // The boxed rate may be null. It is then emitted as a null value of type 1,
                    // which applyMetaValues case 37 stores back as null.
                    Integer rate = target.getInteger(slot);
                    if (rate != null) {
                        value = String.valueOf(rate);
                    }
                    type = 1;
                }
                case 41 -> {
                    // The timeout may be null. It is then emitted as a null type 4 value, and
                    // applyMetaValues case 41 passes that null on.
                    Duration timeout = target.getTimeout(slot);
                    if (timeout != null) {
                        value = durationToMillis(timeout);
                    }
                    type = 4;
                }
                case 42 -> {
                    value = durationToMillis(target.getDuration(slot));
                    type = 4;
                }
                case 43 -> {
                    // Readings are written as their Kelvin float, the form parseThermal reads.
                    value = String.valueOf(target.getReading(slot).getKelvin());
                    type = 2;
                }
                case 45, 46, 47 -> {
                    value = target.getString(slot);
                    type = 6;
                }
                case 48 -> {
                    value = target.getText(slot);
                    type = 6;
                }
                default -> throw new IllegalStateException("Unexpected value: " + slot);
            }
            // Emitting once after the switch gives exactly one emitField call per present slot,
            // whichever branch set value and type.
            emitField(fieldId, type, value);
        }
    }

    @Override
    public final void visitSmartBat(SmartBatAttributes target) {
        for (int slot : NAttributeIds.VALUES) {
            if (!target.hasAttribute(slot)) {
                continue;
            }

            int fieldId = ProtocolMappings.smartBatAttributeId(slot);
            String value = null;
            // The starting type of 1 is always overwritten, because every branch that doesn't
            // throw sets type itself.
            int type = 1;
            switch (slot) {
                case 1 -> {
                    value = String.valueOf(ProtocolMappings.signalToCode(target.getRecord(slot)));
                    type = 1;
                }
                case 4 -> {
                    value = String.valueOf(target.getReading(4).getKelvin());
                    type = 2;
                }
                case 2, 3, 5, 6, 7, 8, 9, 10 -> {
                    value = String.valueOf(target.getInt(slot));
                    type = 1;
                }
                case 11 -> {
                    value = target.getText(11);
                    type = 6;
                }
                case 12 -> {
                    // The int array becomes a type 5 comma list such as "3,7,12", which
                    // applyRangeValues case 12 splits back.
                    value = joinInts(target.getIntArray(slot));
                    type = 5;
                }
                default -> throw new IllegalStateException("Unexpected value: " + slot);
            }
            emitField(fieldId, type, value);
        }
    }

    @Override
    public final void visitSmartLi(SmartLiAttributes target) {
        for (int schemaId : OAttributeIds.VALUES) {
            if (!target.hasAttribute(schemaId)) {
                continue;
            }

            int fieldId = ProtocolMappings.smartLiAttributeIndex(schemaId);
            String value = null;
            int type = 1;
            switch (schemaId) {
                case 1 -> {
                    value = String.valueOf(ProtocolMappings.signalToCode(target.getRecord(schemaId)));
                    type = 1;
                }
                case 3 -> {
                    value = joinInts(target.getIntArray(schemaId));
                    type = 5;
                }
                case 5 -> {
                    // Slot 5 is always written as a type 7 list, even when it holds one reading.
                    // applyListValues also accepts a single type 2 reading for that field.
                    value = joinFloats(target.getReadings(schemaId));
                    type = 7;
                }
                case 2, 4, 6, 7, 8, 11, 12, 13, 14 -> {
                    value = String.valueOf(target.getInt(schemaId));
                    type = 1;
                }
                case 19 -> {
                    value = target.getText(19);
                    type = 6;
                }
                case 9, 10 -> {
                    value = String.valueOf(boolToInt(target.getBoolean(schemaId)));
                    type = 3;
                }
                case 15, 16, 17, 18 -> {
                    // Slots 15 to 18 are single readings written as Kelvin text.
                    value = String.valueOf(target.getReading(schemaId).getKelvin());
                    type = 2;
                }
                default -> throw new IllegalStateException("Unexpected value: " + schemaId);
            }
            emitField(fieldId, type, value);
        }
    }

    @Override
    public void visitExtended(ExtendedRecord target) {
        for (int slot : LAttributeIds.VALUES) {
            if (!target.hasAttribute(slot)) {
                continue;
            }

            // Field ids for this record come from peldevikBoostSlimAttributeIndex; the parser side
            // uses peldevikBoostSlimAttributeId.
            int fieldId = ProtocolMappings.peldevikBoostSlimAttributeIndex(slot);
            String value = null;
            int type = 6;
            switch (slot) {
                case 1 -> {
                    value = String.valueOf(ProtocolMappings.signalToCode(target.getRecord(slot)));
                    type = 1;
                }
                case 2, 3, 4, 5, 7, 9, 10, 11, 12, 13, 14, 15, 18, 19, 20 -> {
                    value = String.valueOf(target.getInt(slot));
                    type = 1;
                }
                case 6 -> {
                    // This reading is written in Celsius, unlike the Kelvin readings of the other
                    // visits. The parser side reads its Extended reading with fromCelsius.
                    value = String.valueOf(target.getReading(slot).toCelsius());
                    type = 2;
                }
                case 8 -> {
                    value = String.valueOf(target.getLong(slot));
                    type = 4;
                }
                case 16, 17 -> {
                    // Slots 16 and 17 are durations written as whole milliseconds through
                    // durationToMillis.
                    value = durationToMillis(target.getDuration(slot));
                    type = 4;
                }
                case 21 -> {
                    value = target.getString(slot);
                    type = 6;
                }
                case 22 -> {
                    value = target.getText(slot);
                    type = 6;
                }
                default -> throw new IllegalStateException("Unexpected value: " + slot);
            }
            emitField(fieldId, type, value);
        }
    }

    @Override
    public final void visitPir(PirRecord target) {
        for (int slot : SwitchTypes.VALUES) {
            if (!target.hasAttribute(slot)) {
                continue;
            }

            // PIR field ids come from normalizeMode, and the parser side keys PIR records through
            // normalizeLevel.
            int fieldId = ProtocolMappings.normalizeMode(slot);
            String value = null;
            int type = 1;
            switch (slot) {
                case 1 -> {
                    value = String.valueOf(ProtocolMappings.signalToCode(target.getRecord(slot)));
                    type = 1;
                }
                case 2 -> {
                    value = String.valueOf(target.getInt(slot));
                    type = 1;
                }
                case 3 -> {
                    // The long is written as plain decimal text under type 4, with no unit
                    // conversion.
                    value = String.valueOf(target.getLong(slot));
                    type = 4;
                }
                default -> throw new IllegalStateException("Unexpected value: " + slot);
            }
            emitField(fieldId, type, value);
        }
    }
}
