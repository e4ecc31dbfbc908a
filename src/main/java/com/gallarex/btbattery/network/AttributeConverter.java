/*
 * Translates between device attribute names and the integer codes used for them, and between
 * loosely typed numbers and typed fields. Seven static bidirectional tables, one per device
 * family, are read through paired methods: lookupXAttribute turns a name into a code and
 * getXAttributeName turns a code back into a name. The switch-based methods that take an int throw
 * on any value outside their cases. The Object-taking converters accept only Integer or Long
 * (toSensorValue also Float and Double) and return null for other types; the enum-like ones also
 * return null for a number outside their cases. No instance state exists; every table is static
 * and immutable.
 */
package com.gallarex.btbattery.network;

import com.google.common.collect.ImmutableBiMap;

import app.reflect.SignalStrength;
import app.reflect.Temperature;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Objects;

import java.util.Collection;

public final class AttributeConverter {
    /**
     * Battery attribute codes. Building an ImmutableBiMap fails at class initialisation if a name
     * or a code appears twice, so each code from 1 to 12 belongs to exactly one name and the
     * inverse lookups in getAttributeKey are unambiguous.
     */
    private static final ImmutableBiMap batteryAttributes = ImmutableBiMap.builder()
            .put("amperage", 3)
            .put("cycles_count", 8)
            .put("designed_capacity", 10)
            .put("full_charge_capacity", 9)
            .put("remaining_capacity", 6)
            .put("remaining_time", 7)
            .put("signal_level", 1)
            .put("state_of_charge", 5)
            .put("temperature", 4)
            .put("voltage", 2)
            .put("hub_id", 11)
            .put("cell_voltage", 12)
            .build();

    /**
     * Codes 1 to 19, each used once. The temperature key here is "temperatures", while the battery
     * table uses "temperature", so neither name resolves in both tables.
     */
    private static final ImmutableBiMap valbeVexAttributes = ImmutableBiMap.builder()
            .put("amperage", 4)
            .put("cycles_count", 13)
            .put("designed_capacity", 11)
            .put("full_charge_capacity", 14)
            .put("remaining_capacity", 7)
            .put("signal_level", 1)
            .put("temperatures", 5)
            .put("voltage", 2)
            .put("cell_voltage", 3)
            .put("state_of_charge", 6)
            .put("remaining_time", 8)
            .put("cell_protection_under_temperature", 9)
            .put("cell_protection_under_voltage", 10)
            .put("cells_count", 12)
            .put("under_temperature_charging_block", 15)
            .put("under_temperature_charging_release", 16)
            .put("under_temperature_discharging_block", 17)
            .put("under_temperature_discharging_release", 18)
            .put("hub_id", 19)
            .build();

    /**
     * Codes 1 to 48, every number in that range used exactly once, with hub_id as the highest at
     * 48.
     */
    private static final ImmutableBiMap loadControllerAttributes = ImmutableBiMap.builder()
            .put("signal_level", 1)
            .put("battery_voltage", 7)
            .put("battery_amperage", 8)
            .put("battery_power", 9)
            .put("load_amperage", 5)
            .put("load_voltage", 4)
            .put("load_power", 6)
            .put("panel_amperage", 11)
            .put("panel_voltage", 10)
            .put("panel_power", 12)
            .put("charging_status", 2)
            .put("load_controlling_modes", 24)
            .put("battery_rated_voltage_code", 21)
            .put("load_port_state", 3)
            .put("turn_on_time_1", 25)
            .put("turn_off_time_1", 26)
            .put("total_consumed_energy", 13)
            .put("consumed_energy_this_year", 14)
            .put("consumed_energy_this_month", 15)
            .put("consumed_energy_today", 16)
            .put("total_generated_energy", 17)
            .put("generated_energy_this_year", 18)
            .put("generated_energy_this_month", 19)
            .put("generated_energy_today", 20)
            .put("battery_type", 22)
            .put("battery_capacity", 23)
            .put("low_voltage_disconnect", 27)
            .put("low_voltage_reconnect", 28)
            .put("temperature_charging_limits", 29)
            .put("temperature_compensation_coefficient", 30)
            .put("charging_limit_voltage", 31)
            .put("discharging_limit_voltage", 32)
            .put("over_voltage_reconnect", 33)
            .put("high_volt_disconnect", 34)
            .put("under_voltage_warning", 35)
            .put("under_voltage_recover", 36)
            .put("equalization_voltage", 37)
            .put("boost_voltage", 38)
            .put("float_voltage", 39)
            .put("boost_reconnect_voltage", 40)
            .put("equalize_duration", 41)
            .put("boost_duration", 42)
            .put("battery_temperature", 43)
            .put("device_time_sync_timestamp", 44)
            .put("device_model", 45)
            .put("device_manufacturer", 46)
            .put("device_version", 47)
            .put("hub_id", 48)
            .build();

    /**
     * Codes 1 to 22, each used once; several setting names are shared with the load controller
     * table but carry different codes, e.g. float_voltage is 14 here and 39 there.
     */
    private static final ImmutableBiMap controllerAttributes = ImmutableBiMap.builder()
            .put("signal_level", 1)
            .put("battery_voltage", 3)
            .put("panel_amperage", 4)
            .put("panel_voltage", 5)
            .put("charging_status", 2)
            .put("total_generated_energy", 8)
            .put("battery_type", 19)
            .put("battery_rated_voltage_code", 20)
            .put("controller_temperature", 6)
            .put("controller_failure_code", 7)
            .put("device_model", 21)
            .put("temperature_compensation_coefficient", 9)
            .put("under_voltage_recover", 10)
            .put("under_voltage_warning", 11)
            .put("equalization_voltage", 12)
            .put("boost_voltage", 13)
            .put("float_voltage", 14)
            .put("boost_reconnect_voltage", 15)
            .put("equalize_duration", 16)
            .put("boost_duration", 17)
            .put("equalize_charge_interval", 18)
            .put("hub_id", 22)
            .build();

    /**
     * Codes 1 to 12. Each action entry is followed by its time entry, e.g. switcher_1_action_1 is
     * 4 and switcher_1_action_time_1 is 5.
     */
    private static final ImmutableBiMap switcherAttributes = ImmutableBiMap.builder()
            .put("signal_level", 1)
            .put("switcher_1_state", 2)
            .put("switcher_2_state", 3)
            .put("switcher_1_action_1", 4)
            .put("switcher_1_action_2", 6)
            .put("switcher_2_action_1", 8)
            .put("switcher_2_action_2", 10)
            .put("switcher_1_action_time_1", 5)
            .put("switcher_1_action_time_2", 7)
            .put("switcher_2_action_time_1", 9)
            .put("switcher_2_action_time_2", 11)
            .put("hub_id", 12)
            .build();

    /**
     * Codes 1 to 9, each used once.
     */
    private static final ImmutableBiMap batteryCapacityAttributes = ImmutableBiMap.builder()
            .put("signal_level", 1)
            .put("voltage", 2)
            .put("battery_type", 3)
            .put("capacity", 4)
            .put("smart_soc_estimation", 5)
            .put("charging_state", 6)
            .put("soc_level", 7)
            .put("defined_state_of_charge", 8)
            .put("hub_id", 9)
            .build();

    /**
     * Only three codes and no hub_id entry, so lookupMovementAttribute("hub_id", out) returns
     * false.
     */
    private static final ImmutableBiMap movementAttributes = ImmutableBiMap.builder()
            .put("signal_level", 1)
            .put("voltage", 2)
            .put("movement_time", 3)
            .build();

    /**
     * On a hit the code is written to out[0] and true is returned; on a miss out is left untouched
     * and false is returned, so callers must check the result before reading out[0]. The caller
     * supplies an array with at least one element.
     */
    private boolean lookup(ImmutableBiMap map, String name, int[] out) {
        // The raw map returns Object; every value was put as a boxed int, so the cast holds.
        Integer value = (Integer) map.get(name);

        if (value != null) {
            out[0] = value;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the name through the inverse view, which maps codes to names; the int is boxed for the
     * lookup. Unlike lookup, an unknown code throws IllegalArgumentException instead of being
     * reported by a return value: on the movement table code 3 gives "movement_time" and code 4
     * throws.
     */
    private String getAttributeKey(ImmutableBiMap movement, int index) {
        String key = (String) movement.inverse().get(index);

        if (key == null) {
            throw new IllegalArgumentException("Key for attribute is missing: " + index);
        }

        return key;
    }

    /**
     * Each getXAttributeName reverses the matching lookupXAttribute:
     * lookupMovementAttribute("voltage", out) puts 2 in out[0], and getMovementAttributeName(2)
     * returns "voltage".
     */
    public String getMovementAttributeName(int code) {
        return getAttributeKey(movementAttributes, code);
    }

    public String getControllerAttributeName(int code) {
        return getAttributeKey(controllerAttributes, code);
    }

    public String getLoadControllerAttributeName(int code) {
        return getAttributeKey(loadControllerAttributes, code);
    }

    public String getBatteryCapacityAttributeName(int code) {
        return getAttributeKey(batteryCapacityAttributes, code);
    }

    public String getBatteryAttributeName(int code) {
        return getAttributeKey(batteryAttributes, code);
    }

    public String getValbeVexAttributeName(int code) {
        return getAttributeKey(valbeVexAttributes, code);
    }

    public String getSwitcherAttributeName(int code) {
        return getAttributeKey(switcherAttributes, code);
    }

    /**
     * Duration.toMillis drops anything below a millisecond and throws ArithmeticException if the
     * result does not fit in a long.
     */
    public long durationToMillis(Duration duration) {
        return duration.toMillis();
    }

    public long localTimeToMillis(LocalTime localTime) {
        // Truncating division of the nanoseconds since midnight. For 01:00:00.0009 that is
        // 3_600_000_900_000 ns, which gives 3_600_000 ms; the 900 µs are dropped. toLocalTime
        // reverses this at millisecond precision.
        return localTime.toNanoOfDay() / 1000000;
    }

    /**
     * Returns its input unchanged for 0 to 3 and throws IllegalArgumentException for anything
     * else, so it acts as a range check rather than a remapping.
     */
    public int toBatteryTypeIndex(int code) {
        final int index;

        switch (code) {
            case 0:
                index = 0;
                break;

            case 1:
                index = 1;
                break;

            case 2:
                index = 2;
                break;

            case 3:
                index = 3;
                break;

            default:
                throw new IllegalArgumentException("Unknown battery type: " + code);
        }

        return index;
    }

    /**
     * This is not the inverse of toBatteryTypeIndex. Indices 1, 2 and 3 map to codes 3, 1 and 2,
     * and both 0 and 4 map to code 0. So index 2 gives code 1, and toBatteryTypeIndex(1) then
     * yields 1, not 2.
     */
    public int toBatteryTypeCode(int index) {
        final int code;

        switch (index) {
            case 0:
            case 4:
                code = 0;
                break;

            case 1:
                code = 3;
                break;

            case 2:
                code = 1;
                break;

            case 3:
                code = 2;
                break;

            default:
                throw new IllegalArgumentException("Unknown battery type: " + index);
        }

        return code;
    }

    /**
     * Adds one to 0 through 6, giving 1 through 7. Anything else, including 7, throws
     * IllegalStateException. toZeroBasedIndexValue undoes this mapping.
     */
    public int toOneBasedIndex(int zeroBasedIndex) {
        final int oneBasedIndex;

        switch (zeroBasedIndex) {
            case 0:
                oneBasedIndex = 1;
                break;

            case 1:
                oneBasedIndex = 2;
                break;

            case 2:
                oneBasedIndex = 3;
                break;

            case 3:
                oneBasedIndex = 4;
                break;

            case 4:
                oneBasedIndex = 5;
                break;

            case 5:
                oneBasedIndex = 6;
                break;

            case 6:
                oneBasedIndex = 7;
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + zeroBasedIndex);
        }

        return oneBasedIndex;
    }

    /**
     * Swaps 1 and 2 and keeps 0 and 3, so applying the mapping twice returns the original value.
     * toLoadModeValue applies the same swap when parsing. Any other index throws
     * IllegalStateException.
     */
    public int toLoadModeCode(int index) {
        final int code;

        switch (index) {
            case 0:
                code = 0;
                break;

            case 1:
                code = 2;
                break;

            case 2:
                code = 1;
                break;

            case 3:
                code = 3;
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + index);
        }

        return code;
    }

    /**
     * Accepts only 0 and 3 and returns each unchanged; 1 and 2 throw like any other value.
     */
    public int toLoadPortType(int index) {
        final int type;

        switch (index) {
            case 0:
                type = 0;
                break;

            case 3:
                type = 3;
                break;

            default:
                throw new IllegalArgumentException("Unknown load port type: " + index);
        }

        return type;
    }

    /**
     * Identity over 0 to 4; anything else throws IllegalArgumentException.
     */
    public int toVoltageTypeCode(int index) {
        final int code;

        switch (index) {
            case 0:
                code = 0;
                break;

            case 1:
                code = 1;
                break;

            case 2:
                code = 2;
                break;

            case 3:
                code = 3;
                break;

            case 4:
                code = 4;
                break;

            default:
                throw new IllegalArgumentException("Unknown voltage type: " + index);
        }

        return code;
    }

    /**
     * Maps NoSignal through StrongSignal to 0 through 4, the reverse of toSignalLevel. A null
     * strength throws NullPointerException when the switch reads it. The default branch runs only
     * if SignalStrength has a constant at run time that is not listed here.
     */
    public int fromSignalLevel(SignalStrength strength) {
        final int level;

        switch (strength) {
            case NoSignal:
                level = 0;
                break;

            case WeakSignal:
                level = 1;
                break;

            case LowSignal:
                level = 2;
                break;

            case HighSignal:
                level = 3;
                break;

            case StrongSignal:
                level = 4;
                break;

            default:
                throw new IncompatibleClassChangeError();
        }

        return level;
    }

    /**
     * Identity over 0 to 3; anything else throws IllegalArgumentException.
     */
    public int toActionCode(int index) {
        final int code;

        switch (index) {
            case 0:
                code = 0;
                break;

            case 1:
                code = 1;
                break;

            case 2:
                code = 2;
                break;

            case 3:
                code = 3;
                break;

            default:
                throw new IllegalArgumentException("Unknown action: " + index);
        }

        return code;
    }

    /**
     * ABSOLUTE_ZERO is handled the same as a missing value, so callers get null for both. Any
     * other temperature is returned in kelvin.
     */
    public Float toFloatOrNull(Temperature value) {
        if (value == null) {
            return null;
        } else if (value.equals(Temperature.ABSOLUTE_ZERO)) {
            return null;
        } else {
            return value.getKelvin();
        }
    }

    /**
     * Unlike toFloatOrNull, nothing is filtered: an ABSOLUTE_ZERO entry is copied as its kelvin
     * value, and a null array or element throws NullPointerException. Output index i always holds
     * the reading from sensors[i].
     */
    public float[] toFloatArray(Temperature[] sensors) {
        final float[] array = new float[sensors.length];

        for (int i = 0; i < sensors.length; i++) {
            Temperature sensor = sensors[i];
            array[i] = sensor.getKelvin();
        }

        return array;
    }

    /**
     * Same range check as toBatteryTypeIndex: 0 to 3 pass through and anything else throws.
     */
    public int toBatteryTypeOrdinal(int code) {
        final int ordinal;

        switch (code) {
            case 0:
                ordinal = 0;
                break;

            case 1:
                ordinal = 1;
                break;

            case 2:
                ordinal = 2;
                break;

            case 3:
                ordinal = 3;
                break;

            default:
                throw new IllegalArgumentException("Unknown battery type: " + code);
        }

        return ordinal;
    }

    /**
     * Identity over 0 to 3; anything else throws IllegalArgumentException, while toCapacityValue
     * returns null for the same input.
     */
    public int toCapacityCode(int value) {
        final int code;

        switch (value) {
            case 0:
                code = 0;
                break;

            case 1:
                code = 1;
                break;

            case 2:
                code = 2;
                break;

            case 3:
                code = 3;
                break;

            default:
                throw new IllegalArgumentException("Unknown capacity: " + value);
        }

        return code;
    }

    /**
     * Identity over 0 to 4, the same range that toChargingStateValue accepts; anything else
     * throws.
     */
    public int toChargingStateCode(int value) {
        final int code;

        switch (value) {
            case 0:
                code = 0;
                break;

            case 1:
                code = 1;
                break;

            case 2:
                code = 2;
                break;

            case 3:
                code = 3;
                break;

            case 4:
                code = 4;
                break;

            default:
                throw new IllegalArgumentException("Unknown charging state: " + value);
        }

        return code;
    }

    /**
     * Each lookup method searches only its own family's table. A name may be missing from another
     * table or carry a different code there: "voltage" is 2 for movement and battery, but the
     * controller table has no such key and uses "battery_voltage" (3).
     */
    public boolean lookupMovementAttribute(String name, int[] out) {
        return lookup(movementAttributes, name, out);
    }

    public boolean lookupControllerAttribute(String name, int[] out) {
        return lookup(controllerAttributes, name, out);
    }

    public boolean lookupLoadControllerAttribute(String name, int[] out) {
        return lookup(loadControllerAttributes, name, out);
    }

    public boolean lookupBatteryAttribute(String key, int[] out) {
        return lookup(batteryAttributes, key, out);
    }

    public boolean lookupValbeVexAttribute(String name, int[] out) {
        return lookup(valbeVexAttributes, name, out);
    }

    public boolean lookupSwitcherAttribute(String name, int[] out) {
        return lookup(switcherAttributes, name, out);
    }

    public boolean lookupBatteryCapacityAttribute(String key, int[] out) {
        return lookup(batteryCapacityAttributes, key, out);
    }

    /**
     * Only Integer or Long input is converted, read as milliseconds, so 1500 gives 1.5 seconds.
     * Any other type, or null, gives null.
     */
    public Duration toDuration(Object value) {
        Long lon = toLong(value);

        if (lon == null) {
            return null;
        } else {
            return Duration.ofMillis(lon);
        }
    }

    /**
     * A Long is narrowed with intValue, which keeps only the low 32 bits, so 4_294_967_297L
     * becomes 1. A Double, String or null gives null.
     */
    public Integer toInteger(Object value) {
        final Integer integer;

        if (value instanceof Integer) {
            integer = (int) value;
        } else if (value instanceof Long) {
            integer = ((Long) value).intValue();
        } else {
            integer = null;
        }

        return integer;
    }

    /**
     * Reads the number as milliseconds since midnight, so 3_600_000 gives 01:00. A value such as
     * 86_400_000 (24 hours) or -1 gives a nano count outside the day, and LocalTime.ofNanoOfDay
     * rejects it with DateTimeException.
     */
    public LocalTime toLocalTime(Object value) {
        Long lon = toLong(value);

        if (lon == null) {
            return null;
        } else {
            return LocalTime.ofNanoOfDay(lon * 1_000_000);
        }
    }

    /**
     * An Integer is widened to long and a Long is unboxed as is. Every other type, null included,
     * gives null.
     */
    public Long toLong(Object value) {
        final Long lon;

        if (value instanceof Integer) {
            lon = Long.valueOf((int) value);
        } else if (value instanceof Long) {
            lon = (long) value;
        } else {
            lon = null;
        }

        return lon;
    }

    /**
     * Passes 0 to 3 through and returns null for any other number. toBatteryTypeIndex throws in
     * that case instead.
     */
    public Integer toBatteryTypeValue(Object value) {
        final Integer batteryType;

        Integer integer = toInteger(value);

        if (integer == null) {
            return null;
        } else {
            switch (integer) {
                case 0:
                    batteryType = 0;
                    break;

                case 1:
                    batteryType = 1;
                    break;

                case 2:
                    batteryType = 2;
                    break;

                case 3:
                    batteryType = 3;
                    break;

                default:
                    batteryType = null;

                    break;
            }
        }

        return batteryType;
    }

    /**
     * Reorders the parsed value: 1 becomes 2, 2 becomes 3, 3 becomes 1 and 0 stays 0. For example,
     * a raw 3 yields 1. Other numbers give null.
     */
    public Integer toChargingStatusValue(Object value) {
        final Integer chargingStatus;

        Integer integer = toInteger(value);

        if (integer == null) {
            return null;
        } else {
            switch (integer) {
                case 0:
                    chargingStatus = 0;
                    break;

                case 1:
                    chargingStatus = 2;
                    break;

                case 2:
                    chargingStatus = 3;
                    break;

                case 3:
                    chargingStatus = 1;
                    break;

                default:
                    chargingStatus = null;

                    break;
            }
        }

        return chargingStatus;
    }

    /**
     * Subtracts one from 1 to 7, the inverse of toOneBasedIndex. Values outside that range, such
     * as 0 or 8, give null instead of throwing.
     */
    public Integer toZeroBasedIndexValue(Object value) {
        final Integer index;

        Integer integer = toInteger(value);

        if (integer == null) {
            return null;
        } else {
            switch (integer) {
                case 1:
                    index = 0;
                    break;

                case 2:
                    index = 1;
                    break;

                case 3:
                    index = 2;
                    break;

                case 4:
                    index = 3;
                    break;

                case 5:
                    index = 4;
                    break;

                case 6:
                    index = 5;
                    break;

                case 7:
                    index = 6;
                    break;

                default:
                    index = null;
                    break;
            }
        }

        return index;
    }

    /**
     * Index 0 maps to 0xFF, and indices 1 to 4 map to 0x0C, 0x18, 0x24 and 0x30 in that order. For
     * example, 3 yields 0x24. Other numbers give null.
     */
    public Integer toRatedVoltageCode(Object value) {
        final Integer voltage;

        Integer integer = toInteger(value);

        if (integer == null) {
            return null;
        } else {
            switch (integer) {
                case 0:
                    voltage = 0xFF;
                    break;

                case 1:
                    voltage = 0x0C;
                    break;

                case 2:
                    voltage = 0x18;
                    break;

                case 3:
                    voltage = 0x24;
                    break;

                case 4:
                    voltage = 0x30;
                    break;

                default:
                    voltage = null;
                    break;
            }
        }

        return voltage;
    }

    /**
     * Applies the same 1↔2 swap as toLoadModeCode, so a mode parsed here and sent back through
     * toLoadModeCode returns to its original number.
     */
    public Integer toLoadModeValue(Object value) {
        final Integer mode;

        Integer integer = toInteger(value);

        if (integer == null) {
            return null;
        } else {
            switch (integer) {
                case 0:
                    mode = 0;
                    break;

                case 1:
                    mode = 2;
                    break;

                case 2:
                    mode = 1;
                    break;

                case 3:
                    mode = 3;
                    break;

                default:
                    mode = null;

                    break;
            }
        }

        return mode;
    }

    /**
     * Accepts only 0 and 3, like toLoadPortType, but returns null instead of throwing for anything
     * else.
     */
    public Integer toLoadPortValue(Object value) {
        final Integer loadPort;

        Integer integer = toInteger(value);

        if (integer == null) {
            return null;
        } else {
            switch (integer) {
                case 0:
                    loadPort = 0;
                    break;

                case 3:
                    loadPort = 3;
                    break;

                default:
                    loadPort = null;

                    break;
            }
        }

        return loadPort;
    }

    /**
     * Identity over 0 to 4; other numbers give null.
     */
    public Integer toVoltageTypeValue(Object value) {
        final Integer voltage;

        Integer integer = toInteger(value);

        if (integer == null) {
            return null;
        } else {
            switch (integer) {
                case 0:
                    voltage = 0;
                    break;

                case 1:
                    voltage = 1;
                    break;

                case 2:
                    voltage = 2;
                    break;

                case 3:
                    voltage = 3;
                    break;

                case 4:
                    voltage = 4;
                    break;

                default:
                    voltage = null;

                    break;
            }
        }

        return voltage;
    }

    /**
     * Maps 0 to 4 onto the five SignalStrength constants in ascending order, so 2 gives LowSignal.
     * fromSignalLevel reverses this. Other numbers or types give null.
     */
    public SignalStrength toSignalLevel(Object value) {
        final SignalStrength result;

        Integer level = toInteger(value);

        if (level == null) {
            return null;
        } else {
            switch (level) {
                case 0:
                    result = SignalStrength.NoSignal;
                    break;

                case 1:
                    result = SignalStrength.WeakSignal;
                    break;

                case 2:
                    result = SignalStrength.LowSignal;
                    break;

                case 3:
                    result = SignalStrength.HighSignal;
                    break;

                case 4:
                    result = SignalStrength.StrongSignal;
                    break;

                default:
                    result = null;

                    break;
            }
        }

        return result;
    }

    /**
     * Identity over 0 to 3; other numbers give null.
     */
    public Integer toCapacityValue(Object value) {
        final Integer capacity;

        Integer integer = toInteger(value);

        if (integer == null) {
            return null;
        } else {
            switch (integer) {
                case 0:
                    capacity = 0;
                    break;

                case 1:
                    capacity = 1;
                    break;

                case 2:
                    capacity = 2;
                    break;

                case 3:
                    capacity = 3;
                    break;

                default:
                    capacity = null;

                    break;
            }
        }

        return capacity;
    }

    /**
     * Also accepts Float and Double, which the other converters reject. The number is narrowed to
     * float and passed to Temperature.fromKelvin with no offset, so an Integer 20 becomes
     * Temperature.fromKelvin(20f). Large Long values lose precision in the float conversion. Any
     * other type gives null.
     */
    public Temperature toSensorValue(Object value) {
        final float celsius;

        if (value instanceof Integer) {
            celsius = (int) value;
        } else if (value instanceof Long) {
            celsius = ((Long) value).floatValue();
        } else if (value instanceof Float) {
            celsius = (float) value;
        } else if (value instanceof Double) {
            celsius = ((Double) value).floatValue();
        } else {
            return null;
        }

        return Temperature.fromKelvin(celsius);
    }

    /**
     * Elements for which the ApiCallMapper step gives null are dropped by the filter, which makes
     * the array shorter than the collection. An empty collection yields an empty array, not null,
     * because both sizes are zero.
     */
    public Temperature[] toSensorArray(Collection sensors) {
        Temperature[] temperatures = (Temperature[]) sensors.stream()
                .map(new ApiCallMapper(this))
                .filter(Objects::nonNull)
                .toArray(AttributeConverter::newSensorArray);

        // Any value that could not be converted invalidates the whole array
        if (temperatures.length != sensors.size()) {
            return null;
        } else {
            return temperatures;
        }
    }

    /**
     * Array generator for toArray. It makes the runtime array a Temperature[], which lets the cast
     * in toSensorArray succeed. Calling toArray with no generator would return Object[], and that
     * cast would throw ClassCastException.
     */
    private static Temperature[] newSensorArray(int size) {
        return new Temperature[size];
    }

    /**
     * Identity over 0 to 3; other numbers give null.
     */
    public Integer toBoostModeValue(Object value) {
        final Integer mode;

        Integer integer = toInteger(value);

        if (integer == null) {
            return null;
        } else {
            switch (integer) {
                case 0:
                    mode = 0;
                    break;

                case 1:
                    mode = 1;
                    break;

                case 2:
                    mode = 2;
                    break;

                case 3:
                    mode = 3;
                    break;

                default:
                    mode = null;

                    break;
            }
        }

        return mode;
    }

    /**
     * Identity over 0 to 3; other numbers give null.
     */
    public Integer toRelayModeValue(Object value) {
        final Integer relayMode;

        Integer integer = toInteger(value);

        if (integer == null) {
            return null;
        } else {
            switch (integer) {
                case 0:
                    relayMode = 0;
                    break;

                case 1:
                    relayMode = 1;
                    break;

                case 2:
                    relayMode = 2;
                    break;

                case 3:
                    relayMode = 3;
                    break;

                default:
                    relayMode = null;

                    break;
            }
        }

        return relayMode;
    }

    /**
     * Identity over 0 to 4, matching the range of toChargingStateCode; other numbers give null.
     */
    public Integer toChargingStateValue(Object value) {
        final Integer chargingState;

        Integer integer = toInteger(value);

        if (integer == null) {
            return null;
        } else {
            switch (integer) {
                case 0:
                    chargingState = 0;
                    break;

                case 1:
                    chargingState = 1;
                    break;

                case 2:
                    chargingState = 2;
                    break;

                case 3:
                    chargingState = 3;
                    break;

                case 4:
                    chargingState = 4;
                    break;

                default:
                    chargingState = null;

                    break;
            }
        }

        return chargingState;
    }
}
