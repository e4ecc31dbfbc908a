/*
 * Decodes device response payloads from a ByteBuffer into typed listener callbacks, with one parse
 * method per response family, each switching on a numeric code. Each parse method checks that the
 * bytes it needs are present before reading. On success it calls its listener and returns true. On
 * short, malformed or unknown input it returns false without calling the listener, though bytes
 * read before the failure stay consumed. The kind byte is passed to every callback unchanged.
 * FrameAssembler joins multi-part notifications carrying code 14, and it keeps its announced count
 * between calls.
 */
package app.protocol.message;

import com.gallarex.btbattery.bluetooth.impl.MacAddresses;

import app.reflect.ElectricValues;
import app.reflect.SignalStrength;
import app.reflect.Temperature;

import device.PhysicalDeviceType;

import java.time.LocalTime;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import app.bluetooth.switcher.SwitcherSessionConfig.SwitcherActionEntry;
import com.google.common.base.Charsets;
import no.nordicsemi.android.ble.data.DataMerger;
import no.nordicsemi.android.ble.data.DataStream;

public final class PacketParser {

    // Reads a length-prefixed string without advancing past its bytes
    private String readString(ByteBuffer buffer) {
        if (buffer.remaining() < 1) return null;
        byte length = buffer.get();
        // A negative length (length byte 0x80 or above) or one longer than the bytes left rejects
        // the string; for example, length byte 5 with only 3 bytes left returns null.
        if (length < 0 || length > buffer.remaining()) return null;
        if (length == 0) return "";
        // Decodes straight from the backing array at the current position, so the buffer must be
        // array-backed; every caller here returns right after this read.
        return new String(buffer.array(), buffer.arrayOffset() + buffer.position(), length, Charsets.UTF_8);
    }

    /**
     * True only for codes 1 through 5; parsePayload routes on it, and
     * PayloadEncoder.isCommonAttribute delegates here so both sides use the same set.
     */
    public static boolean isKnownCode(byte code) {
        return code == 1 || code == 2 || code == 3 || code == 4 || code == 5;
    }

    /**
     * Remapping function handed to Map.compute by parseWeekData code 11; the key is not used.
     */
    public static List collectEntries(SwitcherActionEntry entry, Integer code, List list) {
        return appendEntry(entry, code, list);
    }

    private static List appendEntry(SwitcherActionEntry entry, Integer code, List list) {
        // The first entry for a key finds no list, so a new one is made; later entries append to
        // that same list, which compute then stores back.
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(entry);
        return list;
    }

    /**
     * Returns a fresh FrameAssembler on each call, so callers never share a pending count.
     */
    public DataMerger createFrameAssembler() {
        return new FrameAssembler();
    }

    /**
     * Callbacks for parseWeekData: a flag array from code 10 and entries grouped by day index from
     * code 11.
     */
    public interface WeekListener {
        void onWeekFlags(byte kind, boolean[] data);
        void onWeekSchedule(byte kind, Map<Integer, List<SwitcherActionEntry>> data);
    }

    /**
     * Callbacks for parseSchedule codes 10 to 14; the three ElectricValues callbacks all receive
     * the same 12-byte layout.
     */
    public interface ScheduleListener {
        void onModeChanged(byte kind, int mode);
        void onScheduleUpdate(byte kind, ScheduleEntry entry);
        void onThreshold(byte kind, ElectricValues data);
        void onRange(byte kind, ElectricValues data);
        void onLimit(byte kind, ElectricValues data);

        /**
         * Decoded code-11 state; as parseSchedule builds it, startTime and endTime are set only
         * when mode is 1 and are null otherwise.
         */
        final class ScheduleEntry {

            public final boolean enabled;
            public final int dayMask;
            public final Temperature batteryTemperature;
            public final int mode;
            public final LocalTime startTime;
            public final LocalTime endTime;

            private ScheduleEntry(boolean enabled, int dayMask, Temperature batteryTemperature, int mode, LocalTime startTime, LocalTime endTime) {
                // The temperature is required and a null one fails at once with
                // NullPointerException, while either time may be null.
                if (batteryTemperature == null) {
                    throw new NullPointerException("batteryTemperature is marked non-null but is null");
                }
                this.enabled = enabled;
                this.dayMask = dayMask;
                this.batteryTemperature = batteryTemperature;
                this.mode = mode;
                this.startTime = startTime;
                this.endTime = endTime;
            }

            public static ScheduleEntry create(boolean enabled, int dayMask, Temperature batteryTemperature, int mode, LocalTime startTime, LocalTime endTime) {
                return new ScheduleEntry(enabled, dayMask, batteryTemperature, mode, startTime, endTime);
            }
        }
    }

    public interface ConfigListener {
        void onConfigUpdate(byte kind, ConfigData data);

        /**
         * Holds parseConfig code 10 values; level is derived from the stage byte and the
         * quick-charge bit rather than read directly.
         */
        final class ConfigData {

            public final int uptime;
            public final int mode;
            public final int level;
            public final int count;
            public final int interval;
            public final boolean enabled;
            public final boolean inverted;

            private ConfigData(int uptime, int mode, int level, int count, int interval, boolean enabled, boolean inverted) {
                this.uptime = uptime;
                this.mode = mode;
                this.level = level;
                this.count = count;
                this.interval = interval;
                this.enabled = enabled;
                this.inverted = inverted;
            }

            public static ConfigData create(int uptime, int mode, int level, int count, int interval, boolean enabled, boolean inverted) {
                return new ConfigData(uptime, mode, level, count, interval, enabled, inverted);
            }
        }
    }

    /**
     * Receives the buffer positioned after the code byte, split by whether isKnownCode accepts
     * that code.
     */
    public interface PayloadHandler {
        void onRecognizedPayload(byte kind, int code, ByteBuffer buffer);
        void onUnrecognizedPayload(byte kind, int code, ByteBuffer buffer);
    }

    /**
     * Callbacks for parseMeasurement, one per code from 10 to 14.
     */
    public interface MeasurementListener {
        void onBatteryState(byte kind, int state, int value1, int value2, int value3, boolean v1, boolean v2);
        void onCellVoltages(byte kind, int v1, int v2, int v3, int v4);
        void onCurrent(byte kind, Temperature temperature);
        void onTemperatures(byte kind, Temperature temperature, Temperature temperature2, Temperature temperature3, Temperature temperature4);
        void onModeSchedule(byte kind, int mode, Map<Integer, Integer> map);
    }

    /**
     * Callbacks for parseStatus codes 1 to 5; onUnknownStatus reports a code-4 payload whose
     * device type byte has no mapping.
     */
    public interface StatusListener {
        void onSerialNumber(byte kind, String serial);
        void onModelName(byte kind, String modelName);
        void onSignalLevel(byte kind, SignalStrength signal);
        void onUnknownStatus(byte kind);
        void onTimestamp(byte kind, long timestamp);
        void onDeviceType(byte kind, String address, PhysicalDeviceType type);
    }

    /**
     * Callbacks for parseCharge; code 12 fires both onPrimaryValue and onSecondaryValue.
     */
    public interface ChargeListener {
        void onPrimaryValue(byte kind, int value);
        void onSecondaryValue(byte kind, int value);
        void onChargeSchedule(byte kind, int flags, List<ChargeSlot> slots);
        void onChargeSummary(byte kind, int totalCycles, int batteryPercent, Temperature maxTemperature, int charging, int value);
    }

    // Collects a multi-part response with code 14 until all announced 3-byte entries have arrived
    private static class FrameAssembler implements DataMerger {

        /**
         * Number of 3-byte entries the first chunk announced in byte 3; zero means no multi-part
         * response is pending.
         */
        private int expectedLength;

        @Override
        public boolean merge(DataStream frame, byte[] data, int _unused) {
            // A null notification ends the merge with nothing written.
            if (data == null) {
                return true;
            }
            // A packet shorter than 4 bytes, or with another code in byte 2, is passed through
            // whole when nothing is pending; while a response is pending, it is not written and
            // only clears the count.
            if (data.length < 4 || data[2] != 14) {
                if (expectedLength == 0) {
                    frame.write(data);
                    return true;
                }
                expectedLength = 0;
                return true;
            }
            // A body after the 4-byte header that is not a whole number of 3-byte entries ends the
            // merge unwritten; an empty body is allowed.
            if (data.length - 4 > 0 && (data.length - 4) % 3 != 0) {
                return true;
            }
            int available;
            // An empty stream marks the first chunk: it keeps its header and sets the count from
            // byte 3, read unsigned so 0x80 gives 128, and a count of zero completes at once.
            if (frame.size() == 0) {
                expectedLength = data[3] & 0xFF;
                frame.write(data);
                if (expectedLength == 0) {
                    return true;
                }
            } else {
                // Later chunks are written starting at offset 4, past their own header.
                frame.write(data, 0x4, data.length);
            }
            available = frame.size() - 4;
            // Complete when frame.size() minus the 4 header bytes is exactly count times 3. For
            // example, a count of 5 needs 19. Resetting the count lets the next chunk start fresh.
            if (available % 3 == 0 && expectedLength == available / 3) {
                expectedLength = 0;
                return true;
            }
            // Too few entries so far; returning false makes the merger wait for the next packet.
            return false;
        }
    }

    /**
     * Each code has a fixed minimum size checked before any read; trailing extra bytes are
     * ignored, except in code 14, where they must form whole entries.
     */
    public boolean parseMeasurement(byte kind, int code, ByteBuffer buffer, MeasurementListener listener) {
        if (!buffer.hasRemaining()) {
            return false;
        }
        switch (code) {
            case 10: {
                // 15 bytes: a state byte, three ints and a 16-bit flag word, of which only bits 0
                // and 1 are read.
                if (buffer.remaining() < 15) {
                    return false;
                }
                byte batteryState = buffer.get();
                int value1 = buffer.getInt();
                int value2 = buffer.getInt();
                int value3 = buffer.getInt();
                short flags = buffer.getShort();
                listener.onBatteryState(kind, batteryState, value1, value2, value3, (flags & 0x1) != 0, (flags & 0x2) != 0);
                return true;
            }
            case 11: {
                if (buffer.remaining() < 16) {
                    return false;
                }
                int n0 = buffer.getInt();
                int n1 = buffer.getInt();
                int n2 = buffer.getInt();
                int n3 = buffer.getInt();
                listener.onCellVoltages(kind, n0, n1, n2, n3);
                return true;
            }
            case 12: {
                if (buffer.remaining() < 4) {
                    return false;
                }
                // The int holds hundredths of a kelvin, so 30000 becomes 300.0 K before
                // Temperature.fromKelvin.
                float centi = buffer.getInt() * 0.01f;
                Temperature temperature = Temperature.fromKelvin(centi);
                listener.onCurrent(kind, temperature);
                return true;
            }
            case 13: {
                if (buffer.remaining() < 16) {
                    return false;
                }
                // Four ints in hundredths of a kelvin, 16 bytes in all, scaled as in code 12.
                Temperature t0 = Temperature.fromKelvin(buffer.getInt() * 0.01f);
                Temperature t1 = Temperature.fromKelvin(buffer.getInt() * 0.01f);
                Temperature t2 = Temperature.fromKelvin(buffer.getInt() * 0.01f);
                Temperature t3 = Temperature.fromKelvin(buffer.getInt() * 0.01f);
                listener.onTemperatures(kind, t0, t1, t2, t3);
                return true;
            }
            case 14: {
                if (buffer.remaining() < 1) {
                    return false;
                }
                // The mode byte is read unsigned (0 to 255) and stays consumed even if the check
                // below rejects the rest.
                int mode = buffer.get() & 0xFF;
                // The rest must be whole 3-byte entries, so 6 bytes left gives two entries and 7
                // is rejected; zero bytes left is accepted and yields an empty map.
                if (buffer.remaining() > 0 && buffer.remaining() % 0x3 != 0) {
                    return false;
                }
                Map<Integer, Integer> schedule = new HashMap<>();
                while (buffer.remaining() >= 0x3) {
                    int hour = buffer.get() & 0xFF;
                    // Each entry is an hour byte and an unsigned 16-bit value; a repeated hour
                    // replaces the earlier value.
                    int minute = buffer.getShort() & 0xFFFF;
                    schedule.put(hour, minute);
                }
                listener.onModeSchedule(kind, mode, schedule);
                return true;
            }
            default:
                return false;
        }
    }

    public boolean parseStatus(byte kind, int code, ByteBuffer buffer, StatusListener listener) {
        if (!buffer.hasRemaining()) {
            return false;
        }
        switch (code) {
            case 1:
            {
                // readString returns null on a bad length byte, which rejects the payload; an
                // empty string is accepted.
                String modelName = readString(buffer);
                if (modelName == null) {
                    return false;
                }
                listener.onModelName(kind, modelName);
                return true;
            }
            case 2:
            {
                String serial = readString(buffer);
                if (serial == null) {
                    return false;
                }
                listener.onSerialNumber(kind, serial);
                return true;
            }
            case 3:
            if (buffer.remaining() < 1) {
                return false;
            }
            byte signal = buffer.get();
            SignalStrength signalStrength;
            // Wire codes 0 to 4 map to the five strengths, the same codes
            // PayloadEncoder.encodeSignal writes; any other code rejects the payload.
            switch (signal) {
                case 0x00:
                    signalStrength = SignalStrength.NoSignal;
                    break;
                case 0x04:
                    signalStrength = SignalStrength.StrongSignal;
                    break;
                case 0x02:
                    signalStrength = SignalStrength.LowSignal;
                    break;
                case 0x01:
                    signalStrength = SignalStrength.WeakSignal;
                    break;
                case 0x03:
                    signalStrength = SignalStrength.HighSignal;
                    break;
                default:
                    return false;
            }
            listener.onSignalLevel(kind, signalStrength);
            return true;
            case 5: {
                if (buffer.remaining() < 8) {
                    return false;
                }
                // Eight bytes read as one long in the buffer's byte order.
                long timestamp = buffer.getLong();
                listener.onTimestamp(kind, timestamp);
                return true;
            }
            case 4:
                // At least the length byte and the type byte must be present.
                if (buffer.remaining() < 2) {
                    return false;
                }
                // The length covers the address bytes and the trailing type byte
                byte macLength = buffer.get();
                // For example, a length of 7 needs 7 bytes left, read as 6 address bytes plus the
                // type byte; a length of 1 gives an empty address.
                if (macLength < 1 || macLength > buffer.remaining()) {
                    return false;
                }
                byte[] macBytes = new byte[macLength - 1];
                buffer.get(macBytes);
                String address;
                try {
                    address = MacAddresses.formatMacAddress(macBytes);
                } catch (Exception e) {
                    return false;
                }
                byte typeVal = buffer.get();
                PhysicalDeviceType deviceType;
                // Type codes 0 to 6 follow the same order as the list
                // PayloadEncoder.encodeHardwareId indexes into.
                switch (typeVal) {
                    case 0: deviceType = PhysicalDeviceType.ValbeVex; break;
                    case 1: deviceType = PhysicalDeviceType.SmartLiBms; break;
                    case 2: deviceType = PhysicalDeviceType.Peldevik; break;
                    case 3: deviceType = PhysicalDeviceType.BlackPeldevik; break;
                    case 4: deviceType = PhysicalDeviceType.Voltmeter; break;
                    case 5: deviceType = PhysicalDeviceType.SmartSwitcher; break;
                    case 6: deviceType = PhysicalDeviceType.PeldevikBoost; break;
                    default:
                        // An unmapped type still counts as handled: the listener gets
                        // onUnknownStatus, the address is dropped and the method returns true.
                        listener.onUnknownStatus(kind);
                        return true;
                }
                listener.onDeviceType(kind, address, deviceType);
                return true;
            default:
                return false;
        }
    }

    public boolean parseSchedule(byte kind, int code, ByteBuffer buffer, ScheduleListener listener) {
        if (!buffer.hasRemaining()) return false;
        switch (code) {
            case 10: {
                if (buffer.remaining() < 1) return false;
                // Read as a signed byte, so 0xFF arrives as -1.
                int mode = buffer.get();
                listener.onModeChanged(kind, mode);
                return true;
            }
            case 11: {
                // Five bytes: an enabled byte (any nonzero value is true), a signed day mask,
                // unsigned 16-bit hundredths of a kelvin, then the mode type byte.
                if (buffer.remaining() < 5) return false;
                boolean enabled = buffer.get() != 0;
                int dayMask = buffer.get();
                // The unsigned read gives a range of 0 to 655.35 K; for example, 30000 gives 300.0
                // K.
                float temp = (buffer.getShort() & 0xFFFF) / 100.0f;
                Temperature temperature = Temperature.fromKelvin(temp);
                int type = buffer.get();
                // Any type other than 1 is stored as mode 0 with no times, which is what
                // PayloadEncoder.encodeSchedule's single zero byte produces.
                if (type != 1) {
                    listener.onScheduleUpdate(kind, ScheduleListener.ScheduleEntry.create(enabled, dayMask, temperature, 0, null, null));
                    return true;
                }
                // Mode 1 needs six more bytes: start hour, minute and second, then end hour,
                // minute and second; LocalTime.of throws DateTimeException for values out of
                // range, and it is not caught here.
                if (buffer.remaining() < 6) return false;
                LocalTime start = LocalTime.of(buffer.get(), buffer.get(), buffer.get());
                LocalTime end = LocalTime.of(buffer.get(), buffer.get(), buffer.get());
                listener.onScheduleUpdate(kind, ScheduleListener.ScheduleEntry.create(enabled, dayMask, temperature, 1, start, end));
                return true;
            }
            case 12: {
                // Codes 12 to 14 share one 12-byte layout (amperage, voltage, power) and differ
                // only in the callback.
                if (buffer.remaining() < 12) return false;
                int amp = buffer.getInt();
                int volt = buffer.getInt();
                int pwr = buffer.getInt();
                ElectricValues values = ElectricValues.create(amp, volt, pwr);
                listener.onThreshold(kind, values);
                return true;
            }
            case 13: {
                if (buffer.remaining() < 12) return false;
                int amp = buffer.getInt();
                int volt = buffer.getInt();
                int pwr = buffer.getInt();
                ElectricValues values = ElectricValues.create(amp, volt, pwr);
                listener.onRange(kind, values);
                return true;
            }
            case 14: {
                if (buffer.remaining() < 12) return false;
                int amp = buffer.getInt();
                int volt = buffer.getInt();
                int pwr = buffer.getInt();
                ElectricValues values = ElectricValues.create(amp, volt, pwr);
                listener.onLimit(kind, values);
                return true;
            }
        }
        return false;
    }

    public boolean parseCharge(byte kind, int code, ByteBuffer buffer, ChargeListener listener) {
        if (!buffer.hasRemaining()) return false;
        switch (code) {
            case 10: {
                // 15 bytes: two ints, unsigned 16-bit hundredths of a kelvin, a signed charging
                // byte and a final int, the layout PayloadEncoder.encodeStatus writes.
                if (buffer.remaining() < 15) return false;
                int totalCycles = buffer.getInt();
                int batteryPercent = buffer.getInt();
                float temp = (buffer.getShort() & 0xFFFF) / 100.0f;
                Temperature temperature = Temperature.fromKelvin(temp);
                int charging = buffer.get();
                int value = buffer.getInt();
                listener.onChargeSummary(kind, totalCycles, batteryPercent, temperature, charging, value);
                return true;
            }
            case 11: {
                if (buffer.remaining() < 4) return false;
                int flags = buffer.getInt();
                // The listener gets the raw flags together with the slots ScheduleDayCodec builds
                // from them.
                List<ChargeSlot> slots = ScheduleDayCodec.decode(flags);
                listener.onChargeSchedule(kind, flags, slots);
                return true;
            }
            case 12: {
                if (buffer.remaining() < 2) return false;
                // Two signed bytes; the callbacks fire in order, primary first.
                int primary = buffer.get();
                int secondary = buffer.get();
                listener.onPrimaryValue(kind, primary);
                listener.onSecondaryValue(kind, secondary);
                return true;
            }
        }
        return false;
    }

    public boolean parsePayload(byte kind, ByteBuffer buffer, PayloadHandler handler) {
        // Only an empty buffer returns false; any code byte, known or not, is handed on and true
        // is returned.
        if (buffer.remaining() < 1) return false;
        // The code is a signed byte, so 0xFF reaches the handler as -1; the buffer is passed on
        // positioned after it.
        byte code = buffer.get();
        if (isKnownCode(code)) {
            handler.onRecognizedPayload(kind, code, buffer);
        } else {
            handler.onUnrecognizedPayload(kind, code, buffer);
        }
        return true;
    }

    public boolean parseWeekData(byte kind, int code, ByteBuffer buffer, WeekListener listener) {
        // There is no empty-buffer check, so an empty payload yields an empty flag array or an
        // empty map and returns true.
        switch (code) {
            case 10: {
                // One flag per remaining byte; 0xFF is true, 0x00 is false, and any other byte
                // rejects the whole payload with no callback.
                boolean[] flags = new boolean[buffer.remaining()];
                int index = 0;
                while (buffer.hasRemaining()) {
                    byte val = buffer.get();
                    if (val == (byte) 0xFF) {
                        flags[index] = true;
                    } else if (val == 0) {
                        flags[index] = false;
                    } else {
                        return false;
                    }
                    index++;
                }
                listener.onWeekFlags(kind, flags);
                return true;
            }
            case 11: {
                Map<Integer, List<SwitcherActionEntry>> schedule = new HashMap<>();
                while (buffer.hasRemaining()) {
                    // Entries are 3 bytes each; a trailing 1 or 2 bytes rejects the payload and
                    // discards the entries already decoded.
                    if (buffer.remaining() < 3) return false;
                    // Packed byte: bits 0-1 month, bits 2-3 action, bits 4-7 day; for example,
                    // 0x25 gives month 1, action 1, day 2, the same packing
                    // PayloadEncoder.encodeScheduleMap writes.
                    int packed = buffer.get() & 0xFF;
                    int month = packed & 0x3;
                    int action = (packed >> 2) & 0x3;
                    int day = (packed >> 4) & 0xF;
                    int hour = buffer.get() & 0xFF;
                    int minute = buffer.get() & 0xFF;

                    // Day indexes above 3 and times outside 0:00 to 23:59 reject the payload,
                    // which keeps LocalTime.of below from throwing.
                    if (day > 3) return false;
                    if (hour > 23 || minute > 59) return false;

                    LocalTime time = LocalTime.of(hour, minute);
                    SwitcherActionEntry entry = new SwitcherActionEntry(action, month, time);
                    BiFunction<Integer, List<SwitcherActionEntry>, List<SwitcherActionEntry>> mapper = (key, list) -> collectEntries(entry, key, list);
                    // compute groups entries by day, keeping arrival order within each day and
                    // creating a day's list on first use.
                    schedule.compute(day, mapper);
                }
                listener.onWeekSchedule(kind, schedule);
                return true;
            }
            default:
                return false;
        }
    }

    public boolean parseConfig(byte kind, int code, ByteBuffer buffer, ConfigListener listener) {
        if (!buffer.hasRemaining()) {
            return false;
        }
        switch (code) {
            case 10: {
                // 10 bytes: an int, then mode, charge stage, cycle count and cycle length bytes,
                // then a 16-bit flag word using bits 0, 1 and 3.
                if (buffer.remaining() < 10) {
                    return false;
                }
                // This int becomes ConfigData's uptime field.
                int timestamp = buffer.getInt();
                byte modeByte = buffer.get();
                byte chargeStage = buffer.get();
                // The cycle count and cycle length are signed bytes, so values from 0x80 up arrive
                // negative.
                byte cycles = buffer.get();
                byte cycleLength = buffer.get();
                short flagBits = buffer.getShort();
                boolean enabled = (flagBits & 0x1) != 0;
                boolean inverted = (flagBits & 0x2) != 0;
                boolean quickCharge = (flagBits & 0x8) != 0;
                int configMode = modeByte;
                int stage = chargeStage;
                int quick = quickCharge ? 1 : 0;
                // Folds stage and the quick bit into a level from 0 to 4: stage 1 gives 1, or 2
                // with bit 3; stage 2 gives 3, or 4 with bit 3; any other stage gives 0. For
                // example, PayloadEncoder.encodeSettings with cellCount 4 sends stage 2 and bit 3,
                // which reads back as level 4.
                int level = stage == 2 ? (quick != 0 ? 4 : 3) : (stage == 1 ? (quick != 0 ? 2 : 1) : 0);
                listener.onConfigUpdate(kind, ConfigListener.ConfigData.create(timestamp, configMode, level, cycles, cycleLength, enabled, inverted));
                return true;
            }
        }
        return false;
    }
}
