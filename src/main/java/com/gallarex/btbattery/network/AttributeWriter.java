/*
 * Fills device attribute records from one map of attribute names to loosely typed values, and
 * records whether any expected attribute was left unset. Each visit method builds the set of ids
 * its record kind expects and runs a consumer over every map entry, sharing one id holder, the
 * record and that set. The static apply overloads send an entry to the write method for its record
 * type. That method turns the name into a numeric id through the converter, and a per-record
 * switch converts the value and calls the typed setter. Only a successful write removes the id
 * from the set, and hasMissing holds the result of the most recent pass.
 */
package com.gallarex.btbattery.network;

import logging.Logger2;
import app.device.attributes.ExtendedRecord;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.RecordVisitor;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;
import attributeids.ExtendedAttributeIds;
import attributeids.MoonrayAttributeIds;
import attributeids.PirRecordIds;
import attributeids.SmartBatAttributeIds;
import attributeids.SmartLiAttributeIds;
import attributeids.SwitcherAttributeIds;
import attributeids.VoltmeterAttributeIds;
import app.reflect.SignalStrength;
import app.reflect.Temperature;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Acts as the visitor for seven record kinds and writes the same map into whichever record it is
 * handed. A writer can visit more than one record, but each visit overwrites hasMissing, so the
 * flag only describes the latest record.
 */
public final class AttributeWriter implements RecordVisitor
{
    /**
     * True only for a boxed Integer. A Long or String element fails the SmartLi id 3 array check
     * before any conversion is tried.
     */
    private static boolean isIntegerElement(final Object value) { return value instanceof Integer; }
    /**
     * Same test as isIntegerElement, used by SmartBat id 12. For example, a list holding 4 and 7L
     * is rejected because 7L is a Long.
     */
    private static boolean isIntegerValue(final Object value) { return value instanceof Integer; }

    /**
     * Raw map of attribute name to value, kept as the same reference the constructor received.
     * Each visit reads the map's contents at the time of that visit.
     */
    private final Map attributes;
    /**
     * Created once per writer by the constructor and used for every name lookup and value
     * conversion in every visit.
     */
    private final AttributeConverter converter;
    /**
     * Set at the end of each visit. It is true when at least one id from that record kind's id
     * list was never removed by a successful write.
     */
    private boolean hasMissing;

    /**
     * Static entry point with one overload per record type. Overload resolution on the record's
     * static type picks the write method, so an entry for a switcher record is checked only
     * against the switcher id table. The indexHolder and remaining set come from the visit method
     * and are shared by every entry of one pass.
     */
    public static void apply(final AttributeWriter writer, final int[] indexHolder,
                      final SwitcherAttributes record, final Set remaining,
                      final String attributeName, final Object attributeValue)
    {
        writer.writeSwitcher(indexHolder, record, remaining, attributeName, attributeValue);
    }

    public static void apply(final AttributeWriter writer, final int[] indexHolder,
                      final SmartLiAttributes record, final Set remaining,
                      final String attributeName, final Object attributeValue)
    {
        // SmartLi entries resolve their names through lookupValbeVexAttribute inside writeSmartLi.
        writer.writeSmartLi(indexHolder, record, remaining, attributeName, attributeValue);
    }

    public static void apply(final AttributeWriter writer, final int[] indexHolder,
                      final VoltmeterAttributes record, final Set remaining,
                      final String attributeName, final Object attributeValue)
    {
        writer.writeVoltmeter(indexHolder, record, remaining, attributeName, attributeValue);
    }

    public static void apply(final AttributeWriter writer, final int[] indexHolder,
                      final PeldevikAttributes record, final Set remaining,
                      final String attributeName, final Object attributeValue)
    {
        // Peldevik entries resolve through lookupLoadControllerAttribute and use the largest id
        // table, writePeldevikAttribute.
        writer.writePeldevik(indexHolder, record, remaining, attributeName, attributeValue);
    }

    public static void apply(final AttributeWriter writer, final int[] indexHolder,
                      final PirRecord record, final Set remaining,
                      final String attributeName, final Object attributeValue)
    {
        writer.writePir(indexHolder, record, remaining, attributeName, attributeValue);
    }

    public static void apply(final AttributeWriter writer, final int[] indexHolder,
                      final SmartBatAttributes record, final Set remaining,
                      final String attributeName, final Object attributeValue)
    {
        writer.writeSmartBat(indexHolder, record, remaining, attributeName, attributeValue);
    }

    public static void apply(final AttributeWriter writer, final int[] indexHolder,
                      final ExtendedRecord record, final Set remaining,
                      final String attributeName, final Object attributeValue)
    {
        writer.writeExtended(indexHolder, record, remaining, attributeName, attributeValue);
    }

    /**
     * Converts and stores one PIR value by id and returns true only when a setter ran. Each case
     * asks the converter for a typed value and treats a null result as a rejected value: it logs
     * and returns false, leaving the record unchanged and the id still counted as missing. An id
     * other than 1, 2 or 3 throws IllegalStateException. Nothing here catches it, so the exception
     * ends the whole forEach pass before hasMissing is assigned.
     */
    private boolean writePirAttribute(final PirRecord record, final int attributeId, final Object value)
    {
        switch (attributeId)
        {
            case 1:
                {
                    // Id 1 is the signal level in every record kind in this class, and it is
                    // stored through setRecord rather than a primitive setter.
                    final SignalStrength signal = converter.toSignalLevel(value);
                    if (signal != null)
                    {
                        record.setRecord(attributeId, signal);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires signal but was: %s (%s)", attributeId, value.getClass(), value);
                    return false;
                }

            case 2:
                {
                    final Integer share = converter.toInteger(value);
                    if (share != null)
                    {
                        record.setInt(attributeId, share);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires integer/long but was: %s (%s)", attributeId, value.getClass(), value);
                    return false;
                }

            case 3:
                {
                    // Id 3 is kept as a long through toLong. It is not narrowed to int like id 2.
                    final Long responseTime = converter.toLong(value);
                    if (responseTime != null)
                    {
                        record.setLong(attributeId, responseTime);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires long but was: %s (%s)", attributeId, value.getClass(), value);
                    return false;
                }

            default:
                 throw new IllegalStateException("Unexpected value: " + attributeId);
        }
    }

    /**
     * Resolves the name first. An unknown name is logged and skipped without touching remaining,
     * so it neither counts as written nor changes the missing state. The parameter named
     * attributeId is the shared holder array, not an id.
     */
    private void writePir(final int[] attributeId, final PirRecord record, final Set remaining, final String attributeName, final Object attributeValue)
    {
        if (!converter.lookupMovementAttribute(attributeName, attributeId))
        {
            Logger2.tag("data_parser").log("Unknown attribute: %s", attributeName);
            return;
        }

        // The holder is reused for every entry of the pass. Reading slot 0 right after a
        // successful lookup ensures the id belongs to this entry and not the previous one.
        final int id = attributeId[0];
        // remove receives the int boxed to an Integer, which matches the boxed ids the visit
        // method put in the set. For example, if the set held 1, 2 and 3 and id 2 is written, it
        // then holds 1 and 3. A failed write leaves the set unchanged.
        if (writePirAttribute(record, id, attributeValue))
            remaining.remove(id);
    }

    /**
     * Voltmeter table for ids 1 to 9. Like the other tables, it returns false on a value the
     * converter rejects and throws IllegalStateException for any other id.
     */
    private boolean writeVoltmeterAttribute(final VoltmeterAttributes record, final int attributeId, final Object value)
    {
        switch (attributeId)
        {
            case 1:
            {
                final SignalStrength signal = converter.toSignalLevel(value);
                if (signal != null)
                {
                    record.setRecord(attributeId, signal);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires signal but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }
            // Ids 2 and 7 share plain integer conversion. Any value toInteger turns into a
            // non-null Integer is stored through setInt.
            case 2:
            case 7:
            {
                final Integer integer = converter.toInteger(value);
                if (integer != null)
                {
                    record.setInt(attributeId, integer);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires integer/long but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }
            case 3:
            {
                // Id 3 goes through toBoostModeValue instead of toInteger, and a null result from
                // it counts as a rejected value.
                final Integer boost = converter.toBoostModeValue(value);
                if (boost != null)
                {
                    record.setInt(attributeId, boost);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires battery type but was: %s", attributeId, value);
                return false;
            }
            case 4:
            {
                // Id 4 is converted by toRelayModeValue and stored as an int code.
                final Integer relayType = converter.toRelayModeValue(value);
                if (relayType != null)
                {
                    record.setInt(attributeId, relayType);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires capacity but was: %s", attributeId, value);
                return false;
            }
            case 5:
            case 8:
            {
                // Ids 5 and 8 accept only a real Boolean instance. Neither a String such as "true"
                // nor a number is converted; both are rejected.
                if (value instanceof Boolean)
                {
                    final boolean bValue = (Boolean)value;
                    record.setBoolean(attributeId, bValue);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires boolean value but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
             }
            case 6:
            {
                // Id 6 uses toChargingStateValue. Only its non-null result is written.
                final Integer chargingState = converter.toChargingStateValue(value);
                if (chargingState != null)
                {
                    record.setInt(attributeId, chargingState);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires charging state but was: %s", attributeId, value);
                return false;
            }

            case 9:
            {
                // For id 9, null is a valid value that clears the text and still counts as
                // written. Any other value must be a String.
                if (value == null)
                {
                    record.setText(attributeId, null);
                    return true;
                }

                if (value instanceof String)
                {
                    record.setText(attributeId, (String)value);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires string value but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
             }

            default:
                throw new IllegalStateException("Unexpected value: " + attributeId);
        }
    }

    /**
     * Switcher table for ids 1 to 12. Apart from the signal, booleans and text, the ids come in
     * pairs: each even id from 4 to 10 takes a capacity-converted int, and the odd id after it
     * takes a LocalTime.
     */
    private boolean writeSwitcherAttribute(final SwitcherAttributes record, final int attributeId, final Object value)
    {
        switch (attributeId)
        {
            case 1:
                {
                    final SignalStrength signal = converter.toSignalLevel(value);
                    if (signal != null)
                    {
                        record.setRecord(attributeId, signal);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires signal but was: %s (%s)", attributeId, value.getClass(), value);
                    return false;
                }
            case 2:
            case 3:
            {
                // Ids 2 and 3 require an actual Boolean. There is no parsing of other types.
                if (value instanceof Boolean)
                {
                    final boolean bValue = (Boolean)value;
                    record.setBoolean(attributeId, bValue);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires boolean value but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
             }
            case 4:
            case 6:
            case 8:
            case 10:
            {
                // Ids 4, 6, 8 and 10 go through toCapacityValue and are stored with setInt. A null
                // result is logged as a rejected action.
                final Integer action = converter.toCapacityValue(value);
                if (action != null)
                {
                    record.setInt(attributeId, action);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires action but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }
            case 5:
            case 7:
            case 9:
            case 11:
            {
                // Ids 5, 7, 9 and 11 need a non-null LocalTime from toLocalTime, stored through
                // setLocalTime.
                final LocalTime time = converter.toLocalTime(value);
                if (time != null)
                {
                    record.setLocalTime(attributeId, time);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires local time but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 12:
                {
                    // For id 12, null clears the text and counts as written, the same as the text
                    // ids in the other tables.
                    if (value == null)
                    {
                        record.setText(attributeId, null);
                        return true;
                    }

                    if (value instanceof String)
                    {
                        record.setText(attributeId, (String)value);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires string value but was: %s (%s)", attributeId, value.getClass(), value);
                    return false;
                 }

            default:
                throw new IllegalStateException("Unexpected value: " + attributeId);
        }
    }

    /**
     * SmartLi table for ids 1 to 19. It mixes scalar integers, an integer array, a temperature
     * array, single temperatures, booleans and a nullable text.
     */
    private boolean writeSmartLiAttribute(final SmartLiAttributes record, final int attributeId, final Object value)
    {
        switch (attributeId)
        {
            case 1:
                {
                    final SignalStrength signal = converter.toSignalLevel(value);
                    if (signal != null)
                    {
                        record.setRecord(attributeId, signal);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires signal but was: %s (%s)", attributeId, value.getClass(), value);
                    return false;
                }
            // Nine ids, listed out of order, all take the same toInteger path. Their order in the
            // case list has no effect.
            case 11:
            case 2:
            case 6:
            case 7:
            case 8:
            case 4:
            case 12:
            case 13:
            case 14:
            {
                final Integer integer = converter.toInteger(value);
                if (integer != null)
                {
                    record.setInt(attributeId, integer);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires integer/long but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 3:
            {
                // Id 3 must be a Collection. Any other type, including an array, is rejected.
                if (value instanceof Collection)
                {
                    final Collection<?> collection = (Collection<?>)value;
                    // allMatch on an empty collection is true, so an empty list passes and leads
                    // to an empty int array being stored.
                    if (collection.stream().allMatch(AttributeWriter::isIntegerElement))
                    {
                        // Each element is already an Integer. It still goes through toInteger, and
                        // the result is collected into a new list.
                        List<Integer> responses = collection.stream().map(converter::toInteger).collect(Collectors.toList());
                        // A single null conversion rejects the whole array, so nothing partial is
                        // ever stored.
                        if (responses.stream().anyMatch(Objects::isNull))
                        {
                            Logger2.tag("data_parser").log("Attribute %d requires array with values", attributeId);
                            return false;
                        }

                        // Unboxes in order. For example, a list holding 4, 7 and 9 becomes
                        // int[]{4, 7, 9}, and the record then receives that array for id 3.
                        int[] values = responses.stream().mapToInt(Integer::intValue).toArray();
                        record.setIntArray(attributeId, values);
                        return true;
                    }
                    else
                    {
                        Logger2.tag("data_parser").log("Attribute %d requires Integer array", attributeId);
                        return false;
                    }
                }

                Logger2.tag("data_parser").log("Attribute %d requires Integer array but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 5:
            {
                // Id 5 hands the whole collection to toSensorArray. A null return rejects it
                // without inspecting individual elements here.
                if (value instanceof Collection)
                {
                    Collection<?> collection = (Collection<?>)value;
                    final Temperature[] temperatures = converter.toSensorArray(collection);
                    if (temperatures != null)
                    {
                        record.setReadings(attributeId, temperatures);
                        return true;
                    }
                    else
                    {
                        Logger2.tag("data_parser").log("Attribute %d requires temperature but was different", attributeId);
                        return false;
                    }
                }

                Logger2.tag("data_parser").log("Attribute %d requires array but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 9:
            case 10:
            {
                // Ids 9 and 10 accept only Boolean instances.
                if (value instanceof Boolean)
                {
                    final boolean bValue = (Boolean)value;
                    record.setBoolean(attributeId, bValue);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires boolean but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
             }

            case 15:
            case 16:
            case 17:
            case 18:
            {
                // Ids 15 to 18 each take one Temperature from toSensorValue, stored through
                // setReading, unlike the array stored through setReadings for id 5.
                final Temperature temperature = converter.toSensorValue(value);
                if (temperature != null)
                {
                    record.setReading(attributeId, temperature);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires temperature but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 19:
                {
                    // Id 19 accepts null as a clear, or else a String.
                    if (value == null)
                    {
                        record.setText(attributeId, null);
                        return true;
                    }

                    if (value instanceof String)
                    {
                        record.setText(attributeId, (String)value);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires string value but was: %s (%s)", attributeId, value.getClass(), value);
                    return false;
                 }

            default:
                throw new IllegalStateException("Unexpected value: " + attributeId);
        }
    }

    /**
     * Same lookup-then-write steps as writePir, but names are resolved through
     * lookupValbeVexAttribute. A SmartLi name is therefore only recognised if that lookup knows
     * it.
     */
    private void writeSmartLi(final int[] attributeId, final SmartLiAttributes record, final Set remaining, final String attributeName, final Object attributeValue)
    {
        if (!converter.lookupValbeVexAttribute(attributeName, attributeId))
        {
            Logger2.tag("data_parser").log("Unknown attribute: %s", attributeName);
            return;
        }

        // Read only after the lookup succeeded, because the holder is shared across the pass.
        final int id = attributeId[0];
        if (writeSmartLiAttribute(record, id, attributeValue))
            remaining.remove(id);
    }

    /**
     * Resolves SmartBat names through lookupBatteryAttribute, then writes. Only a true result from
     * the write removes the id from remaining.
     */
    private void writeSmartBat(final int[] attributeId, final SmartBatAttributes record, final Set remaining, final String attributeName, final Object attributeValue)
    {
        if (!converter.lookupBatteryAttribute(attributeName, attributeId))
        {
            Logger2.tag("data_parser").log("Unknown attribute: %s", attributeName);
            return;
        }

        final int id = attributeId[0];
        if (writeSmartBatAttribute(record, id, attributeValue))
            remaining.remove(id);
    }

    /**
     * SmartBat table for ids 1 to 12: signal, integers, one temperature, nullable text and an
     * integer array.
     */
    private boolean writeSmartBatAttribute(final SmartBatAttributes record, final int attributeId, final Object value)
    {
        switch (attributeId)
        {
            case 1:
            {
                final SignalStrength signal = converter.toSignalLevel(value);
                if (signal != null)
                {
                    record.setRecord(attributeId, signal);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires signal but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }
            // Ids 7, 3 and 5 here, and 8, 10, 2, 9 and 6 in the next group, use the same toInteger
            // conversion and setInt call, so any of these ids accepts the same values.
            case 7:
            case 3:
            case 5:
            {
                final Integer integer = converter.toInteger(value);
                if (integer != null)
                {
                    record.setInt(attributeId, integer);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires integer/long but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }
            case 8:
            case 10:
            case 2:
            case 9:
            case 6:
            {
                final Integer integer = converter.toInteger(value);
                if (integer != null)
                {
                    record.setInt(attributeId, integer);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires integer/long but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 4:
            {
                // Id 4 takes a single Temperature from toSensorValue and stores it through
                // setReading.
                final Temperature temperature = converter.toSensorValue(value);
                if (temperature != null)
                {
                    record.setReading(attributeId, temperature);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires temperature but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 11:
            {
                // For id 11, null clears the text and counts as written.
                if (value == null)
                {
                    record.setText(attributeId, null);
                    return true;
                }

                if (value instanceof String)
                {
                    record.setText(attributeId, (String)value);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires string value but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 12:
            {
                // Id 12 follows the same steps as SmartLi id 3: the value must be a Collection of
                // Integer instances, each must convert, and an empty collection stores an empty
                // array.
                if (value instanceof Collection)
                {
                    final Collection<?> collection = (Collection<?>)value;
                    if (collection.stream().allMatch(AttributeWriter::isIntegerValue))
                    {
                        final List<Integer> responses = collection.stream().map(converter::toInteger).collect(Collectors.toList());

                        // Any null conversion rejects the whole list and leaves the record's array
                        // unchanged.
                        if (responses.stream().anyMatch(Objects::isNull))
                        {
                            Logger2.tag("data_parser").log("Attribute %d requires array with values", attributeId);
                            return false;
                        }

                        int[] values = responses.stream().mapToInt(Integer::intValue).toArray();
                        record.setIntArray(attributeId, values);
                        return true;
                    }
                    else
                    {
                        Logger2.tag("data_parser").log("Attribute %d requires Integer array", attributeId);
                        return false;
                    }
                }

                Logger2.tag("data_parser").log("Attribute %d requires Integer array but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            default:
                throw new IllegalStateException("Unexpected value: " + attributeId);
        }
    }

    /**
     * Resolves Extended names through lookupControllerAttribute. An unknown name is logged and
     * ignored, and remaining stays as it was.
     */
    private void writeExtended(final int[] attributeId, final ExtendedRecord record, final Set remaining, final String attributeName, final Object attributeValue)
    {
        if (!converter.lookupControllerAttribute(attributeName, attributeId))
        {
            Logger2.tag("data_parser").log("Unknown attribute: %s", attributeName);
            return;
        }

        final int id = attributeId[0];
        if (writeExtendedAttribute(record, id, attributeValue))
            remaining.remove(id);
    }

    /**
     * Extended table for ids 1 to 22. A rejected value leaves the id in remaining, and an id
     * outside the table throws.
     */
    private boolean writeExtendedAttribute(final ExtendedRecord record, final int attributeId, final Object value)
    {
        switch (attributeId)
        {
            case 1:
                {
                    final SignalStrength signal = converter.toSignalLevel(value);
                    if (signal != null)
                    {
                        record.setRecord(attributeId, signal);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires signal but was: %s (%s)", attributeId, value.getClass(), value);
                    return false;
                }

            case 2:
                {
                    // Id 2 goes through toZeroBasedIndexValue, and only a non-null result is
                    // stored with setInt.
                    final Integer state = converter.toZeroBasedIndexValue(value);
                    if (state != null)
                    {
                        record.setInt(attributeId, state);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires charging state but was: %s", attributeId, value);
                    return false;
                }
            case 3:
            case 4:
            case 5:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 18:
            {
                // Twelve ids from 3 to 18, not contiguous, share plain toInteger conversion.
                final Integer integer = converter.toInteger(value);
                if (integer != null)
                {
                    record.setInt(attributeId, integer);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires integer/long but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 6:
            {
                final Temperature temperature = converter.toSensorValue(value);
                if (temperature != null)
                {
                    // Id 6 stores its Temperature through setReadingValue, the setter Peldevik id
                    // 29 uses, not setReading. Unlike id 29, there is no null branch here.
                    record.setReadingValue(attributeId, temperature);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires temperature but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 8:
            {
                // Id 8 keeps the full long from toLong.
                final Long responseTime = converter.toLong(value);
                if (responseTime != null)
                {
                    record.setLong(attributeId, responseTime);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires long but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 17:
            case 16:
            {
                // Ids 16 and 17 need a non-null Duration from toDuration. Their order in the case
                // list is irrelevant.
                final Duration duration = converter.toDuration(value);
                if (duration != null)
                {
                    record.setDuration(attributeId, duration);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires duration but was: %s", attributeId, value);
                return false;
            }

            case 19:
                {
                    // Id 19 is converted by toChargingStatusValue even though the variable is
                    // named batteryType. The stored int is whatever that converter returns.
                    final Integer batteryType = converter.toChargingStatusValue(value);
                    if (batteryType != null)
                    {
                        record.setInt(attributeId, batteryType);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires battery type but was: %s", attributeId, value);
                    return false;
                }

            case 20:
                {
                    // Id 20 is mapped by toRatedVoltageCode to an int code.
                    final Integer ratedVoltage = converter.toRatedVoltageCode(value);
                    if (ratedVoltage != null)
                    {
                        record.setInt(attributeId, ratedVoltage);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires voltage type but was: %s", attributeId, value);
                    return false;
                 }

            case 21:
                {
                    // Id 21 accepts only a String and stores it through setString. Unlike id 22,
                    // it has no null branch and does not use setText.
                    if (value instanceof String)
                    {
                        record.setString(attributeId, (String)value);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires string value but was: %s (%s)", attributeId, value.getClass(), value);
                    return false;
                 }

            case 22:
                {
                    // Id 22 treats null as a clear and counts it as written.
                    if (value == null)
                    {
                        record.setText(attributeId, null);
                        return true;
                    }

                    if (value instanceof String)
                    {
                        record.setText(attributeId, (String)value);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires string value but was: %s (%s)", attributeId, value.getClass(), value);
                    return false;
                 }

            default:
                throw new IllegalStateException("Unexpected value: " + attributeId);
        }
    }

    /**
     * Voltmeter names resolve through lookupBatteryCapacityAttribute. The id read from slot 0 is
     * the one that lookup reported.
     */
    private void writeVoltmeter(final int[] attributeId, final VoltmeterAttributes record, final Set remaining, final String attributeName, final Object attributeValue)
    {
        if (!converter.lookupBatteryCapacityAttribute(attributeName, attributeId))
        {
            Logger2.tag("data_parser").log("Unknown attribute: %s", attributeName);
            return;
        }

        final int id = attributeId[0];
        if (writeVoltmeterAttribute(record, id, attributeValue))
            remaining.remove(id);
    }

    /**
     * Switcher names resolve through lookupSwitcherAttribute. An unknown name is logged and the
     * entry is dropped.
     */
    private void writeSwitcher(final int[] attributeId, final SwitcherAttributes record, final Set remaining, final String attributeName, final Object attributeValue)
    {
        if (!converter.lookupSwitcherAttribute(attributeName, attributeId))
        {
            Logger2.tag("data_parser").log("Unknown attribute: %s", attributeName);
            return;
        }

        final int id = attributeId[0];
        if (writeSwitcherAttribute(record, id, attributeValue))
            remaining.remove(id);
    }

    /**
     * Peldevik names resolve through lookupLoadControllerAttribute, then go to
     * writePeldevikAttribute.
     */
    private void writePeldevik(final int[] attributeId, final PeldevikAttributes record, final Set remaining, final String attributeName, final Object attributeValue)
    {
        if (!converter.lookupLoadControllerAttribute(attributeName, attributeId))
        {
            Logger2.tag("data_parser").log("Unknown attribute: %s", attributeName);
            return;
        }

        final int id = attributeId[0];
        if (writePeldevikAttribute(record, id, attributeValue))
            remaining.remove(id);
    }

    /**
     * Peldevik table with ids from 1 to 48. Most ids convert and store a value. Ids 45 to 47 are
     * accepted with no conversion, and ids 29, 37, 41 and 48 also accept null as a clear.
     */
    private boolean writePeldevikAttribute(final PeldevikAttributes record, final int attributeId, final Object value)
    {
        switch (attributeId)
        {
            case 10:
            case 11:
            case 12:
            case 33:
            case 34:
            case 35:
            case 23:
            case 36:
            case 5:
            case 39:
            case 7:
            case 38:
            case 8:
            case 9:
            case 27:
            case 28:
            case 40:
            case 30:
            case 31:
            case 32:
            case 4:
            case 6:
            {
                // Twenty-two ids, listed in mixed order, share toInteger and setInt.
                final Integer integer = converter.toInteger(value);
                if (integer != null)
                {
                    record.setInt(attributeId, integer);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires integer/long but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 44:
            {
                // Ids 13 to 20 and 44 keep the full long from toLong and are stored through
                // setLong.
                final Long longValue = converter.toLong(value);
                if (longValue != null)
                {
                    record.setLong(attributeId, longValue);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires long but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 22:
            {
                // Id 22 is mapped by toBatteryTypeValue. Id 21, just below, is mapped by
                // toVoltageTypeValue.
                final Integer batteryType = converter.toBatteryTypeValue(value);
                if (batteryType != null)
                {
                    record.setInt(attributeId, batteryType);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires battery type but was: %s", attributeId, value);
                return false;
            }

            case 21:
            {
                final Integer voltageType = converter.toVoltageTypeValue(value);
                if (voltageType != null)
                {
                    record.setInt(attributeId, voltageType);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires voltage type but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
             }

            case 1:
            {
                // Id 1 is the signal level, stored through setRecord as in every other table.
                final SignalStrength signal = converter.toSignalLevel(value);
                if (signal != null)
                {
                    record.setRecord(attributeId, signal);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires signal but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 2:
            {
                // Id 2 goes through toLoadModeValue even though the variable is named
                // chargingState.
                final Integer chargingState = converter.toLoadModeValue(value);
                if (chargingState != null)
                {
                    record.setInt(attributeId, chargingState);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires charging state but was: %s", attributeId, value);
                return false;
            }

            case 24:
            {
                // Id 24 goes through toLoadPortValue even though the variable is named loadMode.
                final Integer loadMode = converter.toLoadPortValue(value);
                if (loadMode != null)
                {
                    record.setInt(attributeId, loadMode);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires load mode but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 25:
            case 26:
            {
                // Ids 25 and 26 need a non-null LocalTime.
                final LocalTime time = converter.toLocalTime(value);
                if (time != null)
                {
                    record.setLocalTime(attributeId, time);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires local time but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 29:
            {
                if (value == null)
                {
                    // Null clears the reading through setReadingValue. Id 43 uses setReading and
                    // has no null branch.
                    record.setReadingValue(attributeId, null);
                    return true;
                }

                // A non-null value must convert to a Temperature. A null result from toSensorValue
                // is a rejected value, not a clear.
                final Temperature temperature = converter.toSensorValue(value);
                if (temperature != null)
                {
                    record.setReadingValue(attributeId, temperature);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires temperature but was: %s", attributeId, value);
                return false;
            }

            case 3:
            {
                // Id 3 accepts only a Boolean. The unboxed value is passed to setBoolean.
                if (value instanceof Boolean)
                {
                    record.setBoolean(attributeId, (Boolean)value);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires boolean value but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            case 48:
                {
                    // Id 48 treats null as a clear and otherwise requires a String.
                    if (value == null)
                    {
                        record.setText(attributeId, null);
                        return true;
                    }

                    if (value instanceof String)
                    {
                        record.setText(attributeId, (String)value);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires string value but was: %s (%s)", attributeId, value.getClass(), value);
                    return false;
                 }

            // Accepted without being stored
            case 45:
            case 46:
            case 47:
                // Returning true still removes 45, 46 or 47 from the remaining set, so these ids
                // count as present whatever value arrives, even null.
                return true;

            case 37:
                {
                    // Id 37 is the only integer id with a null branch. Null clears it through
                    // setInteger, while the large integer group above uses setInt.
                    if (value == null)
                    {
                        record.setInteger(attributeId, null);
                        return true;
                    }

                    final Integer integer = converter.toInteger(value);
                    if (integer != null)
                    {
                        record.setInteger(attributeId, integer);
                        return true;
                    }

                    Logger2.tag("data_parser").log("Attribute %d requires integer/long but was: %s (%s)", attributeId, value.getClass(), value);
                    return false;
                 }

            case 42:
            {
                // Id 42 needs a non-null Duration and stores it through setDuration.
                final Duration duration = converter.toDuration(value);
                if (duration != null)
                {
                    record.setDuration(attributeId, duration);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires duration but was: %s", attributeId, value);
                return false;
            }

            case 41:
            {
                if (value == null)
                {
                    // Null is accepted and clears the timeout. Id 42 stores a non-null Duration
                    // through setDuration and has no null branch.
                    record.setTimeout(attributeId, null);
                    return true;
                }

                // A non-null value must convert. A null result from toDuration is rejected, not
                // treated as a clear.
                final Duration duration = converter.toDuration(value);
                if (duration != null)
                {
                    record.setTimeout(attributeId, duration);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires duration but was: %s", attributeId, value);
                return false;
            }

            case 43:
            {
                // Id 43 has no null branch. It stores through setReading, where id 29 uses
                // setReadingValue.
                final Temperature temperature = converter.toSensorValue(value);
                if (temperature != null)
                {
                    record.setReading(attributeId, temperature);
                    return true;
                }

                Logger2.tag("data_parser").log("Attribute %d requires temperature but was: %s (%s)", attributeId, value.getClass(), value);
                return false;
            }

            default:
                throw new IllegalStateException("Unexpected value: " + attributeId);
        }
    }

    @Override
    public void visitSwitcher(final SwitcherAttributes record)
    {
        // One holder for the whole pass. Each lookup writes slot 0, and the write method reads it
        // straight after.
        final int[] attributeId = new int[1];
        // Boxes this record kind's expected ids into a set. Duplicates in the ids array collapse
        // into one entry.
        final Set remaining = Arrays.stream(SwitcherAttributeIds.ids).boxed().collect(Collectors.toSet());
        // forEach visits each map entry once. Because the consumer holds the shared set, each
        // successful write shrinks it during the pass.
        attributes.forEach(new BooleanFieldConsumer(this, attributeId, record, remaining));
        // For example, with expected ids 1, 2 and 3 and a map where only 1 and 3 are written
        // successfully, remaining ends as {2} and hasMissing is true. An empty map leaves every
        // id, so the flag is true unless the id list is empty.
        hasMissing = !remaining.isEmpty();
    }

    @Override
    public void visitVoltmeter(final VoltmeterAttributes record)
    {
        final int[] attributeId = new int[1];
        // Expected ids for the voltmeter come from VoltmeterAttributeIds. A map entry whose name
        // fails lookup neither adds to nor removes from this set.
        final Set remaining = Arrays.stream(VoltmeterAttributeIds.ids).boxed().collect(Collectors.toSet());
        attributes.forEach(new LongFieldConsumer(this, attributeId, record, remaining));
        hasMissing = !remaining.isEmpty();
    }

    @Override
    public void visitPeldevik(final PeldevikAttributes record)
    {
        final int[] attributeId = new int[1];
        // The Peldevik record's expected ids come from MoonrayAttributeIds. Ids 45 to 47 are
        // removed as soon as they appear, whatever their value.
        final Set remaining = Arrays.stream(MoonrayAttributeIds.ids).boxed().collect(Collectors.toSet());
        attributes.forEach(new IntFieldConsumer(this, attributeId, record, remaining));
        // Extra map entries for other record kinds are logged as unknown and cannot lower the
        // flag. Only writes that succeed for expected ids can do that.
        hasMissing = !remaining.isEmpty();
    }

    @Override
    public void visitSmartBat(final SmartBatAttributes record)
    {
        final int[] attributeId = new int[1];
        // Expected ids for the SmartBat record come from SmartBatAttributeIds.
        final Set remaining = Arrays.stream(SmartBatAttributeIds.ids).boxed().collect(Collectors.toSet());
        attributes.forEach(new DoubleFieldConsumer(this, attributeId, record, remaining));
        hasMissing = !remaining.isEmpty();
    }

    @Override
    public void visitSmartLi(final SmartLiAttributes record)
    {
        final int[] attributeId = new int[1];
        // Expected ids for the SmartLi record come from SmartLiAttributeIds.
        final Set remaining = Arrays.stream(SmartLiAttributeIds.ids).boxed().collect(Collectors.toSet());
        attributes.forEach(new EnumFieldConsumer(this, attributeId, record, remaining));
        hasMissing = !remaining.isEmpty();
    }

    @Override
    public void visitExtended(final ExtendedRecord record)
    {
        final int[] attributeId = new int[1];
        // Expected ids for the Extended record come from ExtendedAttributeIds.
        final Set remaining = Arrays.stream(ExtendedAttributeIds.ids).boxed().collect(Collectors.toSet());
        attributes.forEach(new StringFieldConsumer(this, attributeId, record, remaining));
        // Assigned only if forEach completes. An IllegalStateException from an unexpected id
        // leaves the record partly written and hasMissing holding its previous value.
        hasMissing = !remaining.isEmpty();
    }

    @Override
    public void visitPir(final PirRecord record)
    {
        final int[] attributeId = new int[1];
        // Expected ids for the PIR record come from PirRecordIds. Ids 1 to 3 are the only ones
        // writePirAttribute accepts.
        final Set remaining = Arrays.stream(PirRecordIds.ids).boxed().collect(Collectors.toSet());
        attributes.forEach(new ScalarFieldConsumer(this, attributeId, record, remaining));
        hasMissing = !remaining.isEmpty();
    }

    /**
     * Keeps the given map and creates a fresh converter. hasMissing starts false until the first
     * visit assigns it.
     */
    public AttributeWriter(final Map attributes)
    {
        this.attributes = attributes;
        converter = new AttributeConverter();
    }
}
