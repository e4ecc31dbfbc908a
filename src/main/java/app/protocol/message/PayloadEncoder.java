/*
 * Builds the byte payloads that PacketParser decodes, mostly one method per layout, each writing
 * into a fresh ByteArrayDataOutput and returning its bytes. Temperatures are sent as kelvin times
 * 100, truncated to an int and written as a 32-bit or 16-bit field. The later methods are named
 * entry points for each response. Most delegate to an earlier encoder so that both sides share one
 * layout, and some reorder or splice bytes to match the field order the parser reads. No method
 * keeps state between calls.
 */
package app.protocol.message;

import com.gallarex.btbattery.bluetooth.impl.ByteArrayWriter;

import app.reflect.ElectricValues;
import app.reflect.SignalStrength;
import app.reflect.Temperature;

import device.PhysicalDeviceType;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.bluetooth.switcher.SwitcherSessionConfig.SwitcherActionEntry;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteArrayDataOutput;

public class PayloadEncoder {
    //region Encoding

    private byte[] encodeBatteryInfo(ElectricValues data) {
        // Twelve bytes, amperage, voltage and power as ints, the layout parseSchedule reads for
        // codes 12 to 14; several public methods reuse it.
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        writer.writeInt(data.amperage());
        writer.writeInt(data.voltage());
        writer.writeInt(data.power());
        return writer.toByteArray();
    }

    /**
     * Bit 0 is enabled and bit 1 inverted; bit 3 is set only when mode is 2 or 4, so a null mode
     * never sets it. parseConfig reads these same bits.
     */
    private short encodeFlags(Integer mode, boolean enabled, boolean inverted) {
        short flags = 0;
        if (enabled) {
            flags = (short) (flags | 0x01);
        }
        if (inverted) {
            flags = (short) (flags | 0x02);
        }
        if (mode != null && (mode == 0x02 || mode == 0x04)) {
            flags = (short) (flags | 0x08);
        }
        return flags;
    }

    public byte[] encodeIntPair(int first, int second) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        writer.writeInt(first);
        writer.writeInt(second);
        return writer.toByteArray();
    }

    public byte[] encodeTemperatures(Temperature temp1, Temperature temp2, Temperature temp3, Temperature temp4) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        // Kelvin times 100, truncated, so 300.0 K becomes 30000; parseMeasurement code 13
        // multiplies by 0.01 to undo it.
        int k1 = (int) (temp1.getKelvin() * 100.0f);
        int k2 = (int) (temp2.getKelvin() * 100.0f);
        int k3 = (int) (temp3.getKelvin() * 100.0f);
        int k4 = (int) (temp4.getKelvin() * 100.0f);
        writer.writeInt(k1);
        writer.writeInt(k2);
        writer.writeInt(k3);
        writer.writeInt(k4);
        return writer.toByteArray();
    }

    /**
     * 13 bytes: a type byte, then three ints.
     */
    public byte[] encodeSetting(int type, int amperage, int voltage, int power) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        writer.write((byte) type);
        writer.writeInt(amperage);
        writer.writeInt(voltage);
        writer.writeInt(power);
        return writer.toByteArray();
    }

    /**
     * Nine bytes: a type byte, then two ints.
     */
    public byte[] encodeThreeInts(int type, int k, int v) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        writer.write((byte) type);
        writer.writeInt(k);
        writer.writeInt(v);
        return writer.toByteArray();
    }

    /**
     * Seven bytes: a value byte, an int, then a 16-bit word with bit 0 for enabled and bit 1 for
     * inverted.
     */
    public byte[] encodeShortFlags(int value, int a, boolean enabled, boolean inverted) {
        int flags = 0;
        if (enabled) {
            flags |= 1;
        }
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        writer.write((byte) value);
        writer.writeInt(a);
        if (inverted) {
            flags |= 2;
        }
        writer.writeShort(flags);
        return writer.toByteArray();
    }

    public byte[] encodeTemperature(Temperature temperature) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        // Same scaling as encodeTemperatures; parseMeasurement code 12 reads it back.
        int k = (int) (temperature.getKelvin() * 100.0f);
        writer.writeInt(k);
        return writer.toByteArray();
    }

    public byte[] encodeMap(int type, Map<Integer, Integer> map) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        // write(int) keeps only the low 8 bits, so a type or key above 255 wraps; each entry is a
        // key byte plus a 16-bit value in map iteration order, the layout parseMeasurement code 14
        // expects.
        writer.write(type);
        Set<Map.Entry<Integer, Integer>> entries = map.entrySet();
        for (Map.Entry<Integer, Integer> entry : entries) {
            int k = entry.getKey();
            int v = entry.getValue();
            writer.write(k);
            writer.writeShort(v);
        }
        return writer.toByteArray();
    }

    public byte[] encodeSignal(SignalStrength signalStrength) {
        int signal = 0;
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        // The codes mirror parseStatus code 3; NoSignal, and any value without its own case, falls
        // through to 0.
        switch (signalStrength) {
            case StrongSignal:
                signal = 4;
                writer.write(signal);
                break;
            case WeakSignal:
                signal = 1;
                writer.write(signal);
                break;
            case HighSignal:
                signal = 3;
                writer.write(signal);
                break;
            case LowSignal:
                signal = 2;
                writer.write(signal);
                break;
            default:
                writer.write(signal);
        }
        return writer.toByteArray();
    }

    public byte[] encodeLong(long l) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        writer.writeLong(l);
        return writer.toByteArray();
    }

    public byte[] encodeMeasurement(int number1, Temperature temperature, ElectricValues values) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        byte type = 0;
        // Codes 1 to 3 set the type and fall through to the shared writes, while any other number
        // writes type 0; every path gives 15 bytes: a type byte, a 16-bit temperature and three
        // ints.
        switch (number1) {
            case 0x01:
            case 0x02:
            case 0x03:
                type = (byte) number1;
            default:
                writer.writeByte(type);
                int k = (int) (100.0f * temperature.getKelvin());
                writer.writeShort(k);
                writer.writeInt(values.amperage());
                writer.writeInt(values.voltage());
                writer.writeInt(values.power());
        }
        return writer.toByteArray();
    }

    public byte[] encodeInt(int n) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        writer.writeInt(n);
        return writer.toByteArray();
    }

    public byte[] encodeStatus(int voltage1, int voltage2, Temperature temperature, int flags, int deviceTypeOrdinal) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        writer.writeInt(voltage1);
        writer.writeInt(voltage2);
        // Layout int, int, 16-bit temperature, byte, int: the 15 bytes parseCharge reads for code
        // 10.
        int k = (int) (100.0f * temperature.getKelvin());
        writer.writeShort(k);
        writer.writeByte(flags);
        writer.writeInt(deviceTypeOrdinal);
        return writer.toByteArray();
    }

    public byte[] encodeByteValue(int code) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        writer.writeByte(code);
        return writer.toByteArray();
    }

    public byte[] encodeCommandByte(int command) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        writer.writeByte(command);
        return writer.toByteArray();
    }

    public byte[] encodeBatteryDetails(ElectricValues data) {
        return encodeBatteryInfo(data); // same encoding as battery report
    }

    public byte[] encodeSchedule(int i, LocalTime time, LocalTime time2) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        // Only mode 1 writes timers: the mode byte, start hour, minute and second, and end hour
        // and minute inside the branch, then the end second in the final write, 7 bytes in all.
        // Any other mode writes a single 0, which parseSchedule reads as mode 0. A null time sends
        // zeros.
        int k = 0;
        if (i == 1) {
            writer.writeByte(i);
            k = time != null ? time.getHour() : 0;
            writer.writeByte(k);
            k = time != null ? time.getMinute() : 0;
            writer.writeByte(k);
            k = time != null ? time.getSecond() : 0;
            writer.writeByte(k);
            k = time2 != null ? time2.getHour() : 0;
            writer.writeByte(k);
            k = time2 != null ? time2.getMinute() : 0;
            writer.writeByte(k);
            k = time2 != null ? time2.getSecond() : 0;
        }
        writer.writeByte(k);
        return writer.toByteArray();
    }

    public byte[] encodeBoolean(boolean z) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        // 0xFF for true and 0x00 for false, the only bytes parseWeekData code 10 accepts.
        writer.writeByte(z ? 0xFF : 0x00);
        return writer.toByteArray();
    }

    public byte[] encodeBatteryReport(ElectricValues data) {
        return encodeBatteryInfo(data); // same encoding as battery info
    }

    public byte[] encodeScheduleMap(Map schedule) {
        ByteArrayDataOutput byteWriter = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        // The raw map must have Integer day indexes as keys and lists of SwitcherActionEntry as
        // values; any other types fail with ClassCastException while iterating.
        Set<Map.Entry<Integer, List<SwitcherActionEntry>>> entries = schedule.entrySet();
        for (Map.Entry<Integer, List<SwitcherActionEntry>> entry : entries) {
            Integer key = entry.getKey();
            int weekIdx = key;
            List<SwitcherActionEntry> actionList = entry.getValue();
            List<SwitcherActionEntry> entryList = actionList;
            for (SwitcherActionEntry switcherEntry : entryList) {
                int actionTypeValue = switcherEntry.getIndex();
                int monthValue = switcherEntry.getType();
                LocalTime time = switcherEntry.getTime();
                // Inverse of parseWeekData code 11: bits 2-3 come from getIndex, bits 0-1 from
                // getType and bits 4-7 from the key, each masked so out-of-range values wrap. For
                // example, key 2, index 1 and type 1 give 0x25.
                int packedByte = ((actionTypeValue & 0x03) << 2) | ((monthValue & 0x03) << 0) | ((weekIdx & 0x0F) << 4);
                byteWriter.write(packedByte);
                // Hour and minute each go as one byte; seconds are dropped.
                byteWriter.write(time.getHour());
                byteWriter.write(time.getMinute());
            }
        }
        return byteWriter.toByteArray();
    }

    public byte[] encodeWeekFlags(boolean[] flags) {
        ByteArrayDataOutput byteWriter = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        for (boolean active : flags) {
            byteWriter.write(active ? 0xFF : 0x00);
        }
        return byteWriter.toByteArray();
    }

    public byte[] encodeFlagged(int value, int a, boolean enabled) {
        ByteArrayDataOutput byteWriter = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        byteWriter.writeByte(value);
        byteWriter.writeByte(a);
        // Four bytes: two bytes, then a flag word with only bit 0 possible, since a null mode and
        // a false inverted flag leave the other bits clear.
        short flagBits = encodeFlags(null, enabled, false);
        byteWriter.writeShort(flagBits);
        return byteWriter.toByteArray();
    }

    public byte[] encodeSettings(int targetVoltage, int temperature, int cellCount, boolean enabled, boolean inverted) {
        ByteArrayDataOutput byteWriter = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        byteWriter.writeInt(targetVoltage);
        // Written as one byte, so only the low 8 bits of temperature are kept.
        byteWriter.writeByte(temperature);

        int modeCode;
        // Stage byte: 1 for cellCount 1 or 2, 2 for 3 or 4, else 0; encodeFlags adds bit 3 for 2
        // and 4, so parseConfig recovers levels 1 to 4, and 0 for any other count.
        if (cellCount == 1 || cellCount == 2) {
            modeCode = 1;
        } else if (cellCount == 3 || cellCount == 4) {
            modeCode = 2;
        } else {
            modeCode = 0;
        }
        byteWriter.write(modeCode);

        short flags = encodeFlags(cellCount, enabled, inverted);
        // Eight bytes in total: an int, two bytes and the flag word; encodeVoltmeterStatus splices
        // in two more to reach the 10 that parseConfig needs.
        byteWriter.writeShort(flags);

        return byteWriter.toByteArray();
    }

    //endregion

    //region Hub read responses (the payloads PacketParser reads, by the names the hub server uses)

    /**
     * Attributes 1 to 5 mean the same for every device kind (model name, device name, signal,
     * hardware id, timestamp).
     */
    public static boolean isCommonAttribute(byte attribute) {
        return PacketParser.isKnownCode(attribute);
    }

    /**
     * A length byte and the UTF-8 bytes, cut so that both fit in capacity. Null is sent as "".
     */
    private byte[] encodeText(String text, int capacity) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        // Capping at capacity - 1 leaves room for the length byte, and capping at 127 keeps the
        // length byte non-negative, as readString requires.
        int length = Math.min(bytes.length, Math.min(capacity - 1, Byte.MAX_VALUE));
        // Steps back while the cut lands on a UTF-8 continuation byte (10xxxxxx), so no character
        // is split; for example, é is C3 A9, and with capacity 2 the cut at 1 hits A9 and drops to
        // 0.
        while (length > 0 && length < bytes.length && (bytes[length] & 0xC0) == 0x80) {
            length--;
        }
        writer.writeByte(length);
        writer.write(bytes, 0, length);
        return writer.toByteArray();
    }

    public byte[] encodeModelName(String name, int capacity) {
        return encodeText(name, capacity);
    }

    public byte[] encodeDeviceName(String name, int capacity) {
        return encodeText(name, capacity);
    }

    public byte[] encodeSignalLevel(SignalStrength signalStrength) {
        return encodeSignal(signalStrength);
    }

    public byte[] encodeTimestamp(long timestamp) {
        return encodeLong(timestamp);
    }

    /**
     * The length byte counts the address and the type byte; the type codes are the ones
     * parseStatus reads for code 4.
     */
    public byte[] encodeHardwareId(byte[] mac, PhysicalDeviceType type) {
        // A type's position in this list is its wire code, the same 0 to 6 order parseStatus maps
        // for code 4; an unlisted type raises IllegalArgumentException.
        int code = Arrays.asList(PhysicalDeviceType.ValbeVex, PhysicalDeviceType.SmartLiBms, PhysicalDeviceType.Peldevik,
                PhysicalDeviceType.BlackPeldevik, PhysicalDeviceType.Voltmeter, PhysicalDeviceType.SmartSwitcher,
                PhysicalDeviceType.PeldevikBoost).indexOf(type);
        Preconditions.checkArgument(code >= 0, "Unsupported device type: " + type);
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        // A 6-byte address gives a length byte of 7, which counts the trailing type byte.
        writer.writeByte(mac.length + 1);
        writer.write(mac);
        writer.writeByte(code);
        return writer.toByteArray();
    }

    /**
     * 15 bytes, the layout parseMeasurement reads for code 10.
     */
    public byte[] encodeBatteryStatus(int stateOfCharge, int amperage, int voltage, int remainingTime,
            boolean primaryFlag, boolean secondaryFlag) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        writer.writeByte(stateOfCharge);
        writer.writeInt(amperage);
        writer.writeInt(voltage);
        writer.writeInt(remainingTime);
        // A null mode keeps bit 3 clear, so only bits 0 and 1 carry the two flags.
        writer.writeShort(encodeFlags(null, primaryFlag, secondaryFlag));
        return writer.toByteArray();
    }

    /**
     * 16 bytes of four ints, the layout parseMeasurement reads for code 11.
     */
    public byte[] encodeBatteryCapacity(int capacityRemaining, int capacityDesigned, int cycles, int capacityFullCharge) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        writer.writeInt(capacityRemaining);
        writer.writeInt(capacityDesigned);
        writer.writeInt(cycles);
        writer.writeInt(capacityFullCharge);
        return writer.toByteArray();
    }

    public byte[] encodeTemperatureLimits(Temperature lowChargeLimit, Temperature lowChargeRelease,
            Temperature lowDischargeLimit, Temperature lowDischargeRelease) {
        // Same four-temperature layout that parseMeasurement reads for code 13.
        return encodeTemperatures(lowChargeLimit, lowChargeRelease, lowDischargeLimit, lowDischargeRelease);
    }

    public byte[] encodeBankVoltages(int count, Map banks) {
        // The count goes as the leading mode byte, followed by the banks as key-byte and
        // 16-bit-value entries.
        return encodeMap(count, banks);
    }

    /**
     * 10 bytes, the layout parseConfig reads for code 10. The state code travels as the stage byte
     * and bit 3, as in encodeSettings; the enabled flag is bit 0 and a nonzero warning bit 1.
     */
    public byte[] encodeVoltmeterStatus(int voltage, int stateOfCharge, int stateCode, int batteryCapacity,
            int batteryType, boolean enabled, int warningFlags) {
        // stateOfCharge lands in the byte parseConfig reads as mode, keeping only its low 8 bits.
        byte[] status = encodeSettings(voltage, stateOfCharge, stateCode, enabled, warningFlags != 0);
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        // Bytes 0-5 are the int, stateOfCharge and the stage; capacity and type go in as the
        // cycle-count and cycle-length bytes, and the 2-byte flag word from offset 6 completes the
        // 10 bytes.
        writer.write(status, 0, 6);
        writer.writeByte(batteryCapacity);
        writer.writeByte(batteryType);
        writer.write(status, 6, 2);
        return writer.toByteArray();
    }

    public byte[] encodeBatteryVoltageType(int voltageType) {
        return encodeByteValue(voltageType);
    }

    /**
     * The layout parseSchedule reads for code 11: load status, state code, temperature, then the
     * control mode with its timers as encodeSchedule writes them.
     */
    public byte[] encodePeldevikState(boolean loadStatus, int stateCode, Temperature batteryTemperature,
            int controlMode, LocalTime timerOn, LocalTime timerOff) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        // 1 or 0; parseSchedule treats any nonzero byte as true.
        writer.writeByte(loadStatus ? 1 : 0);
        writer.writeByte(stateCode);
        writer.writeShort((int) (100.0f * batteryTemperature.getKelvin()));
        // Appends encodeSchedule's 1 or 7 bytes after these 4, giving 5 or 11 bytes, which meet
        // parseSchedule's two size checks.
        writer.write(encodeSchedule(controlMode, timerOn, timerOff));
        return writer.toByteArray();
    }

    public byte[] encodeLoadElectricValues(ElectricValues values) {
        return encodeBatteryInfo(values);
    }

    public byte[] encodeBatteryElectricValues(ElectricValues values) {
        return encodeBatteryInfo(values);
    }

    public byte[] encodePanelElectricValues(ElectricValues values) {
        return encodeBatteryInfo(values);
    }

    /**
     * The temperature goes third, where parseCharge (code 10) reads it.
     */
    public byte[] encodeBoostRealtime(int batteryVoltage, int panelVoltage, int chargeCurrent, int chargingState,
            Temperature controllerTemperature) {
        // chargingState fills the flags byte and chargeCurrent the final int.
        return encodeStatus(batteryVoltage, panelVoltage, controllerTemperature, chargingState, chargeCurrent);
    }

    public byte[] encodeBoostFailures(int failures) {
        return encodeInt(failures);
    }

    public byte[] encodeBoostVoltageType(int voltageType, int voltageSetting) {
        ByteArrayDataOutput writer = ByteArrayWriter.create(Battery.BUFFER_SIZE);
        // Two bytes, the layout parseCharge reads for code 12.
        writer.writeByte(voltageType);
        writer.writeByte(voltageSetting);
        return writer.toByteArray();
    }

    /**
     * Channel k goes to flag k - 1, as in SwitcherStatus.getSwitcherStatesArray.
     */
    public byte[] encodeSwitcherState(Map states) {
        // The array length is the largest key, so keys 1 to max fill it, missing channels stay
        // false and an empty map gives an empty payload; a key below 1 raises
        // ArrayIndexOutOfBoundsException. For example, {1: true, 3: false} gives FF 00 00.
        boolean[] flags = new boolean[((Set<Integer>) states.keySet()).stream().mapToInt(Integer::intValue).max().orElse(0)];
        for (Map.Entry<Integer, Boolean> entry : ((Map<Integer, Boolean>) states).entrySet()) {
            flags[entry.getKey() - 1] = entry.getValue();
        }
        return encodeWeekFlags(flags);
    }

    public byte[] encodeSwitcherSchedule(Map schedule) {
        return encodeScheduleMap(schedule);
    }

    //endregion
}
