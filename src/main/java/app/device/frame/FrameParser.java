/*
 * Builds request messages for a device link and decodes the replies to them. Each factory method
 * returns a message object that combines a reply flag, a request from toBytes, and a matchPayload
 * override. That override checks a leading type or size byte and then reads fixed-width fields in
 * a set order. A FrameFilter made by newFilter joins incoming BLE packets into one frame. It skips
 * leading packets made only of 0xFF bytes, and it ends a frame either at the length its header
 * gives or when the last two bytes match a checksum of the rest. protocolId is copied into each
 * filter as it is built, so setProtocolId only affects filters made afterwards.
 */
package app.device.frame;

import static app.device.frame.BatteryCommandEncoder.toBytes;

import app.reflect.ElectricValues;
import app.reflect.Temperature;

import java.util.Optional;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.zip.Checksum;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import no.nordicsemi.android.ble.data.DataMerger;
import no.nordicsemi.android.ble.data.DataStream;

public final class FrameParser {
    /**
     * Header byte that frameLength compares with the first byte of a reply; only its copy inside
     * each filter is read.
     */
    private byte protocolId = (byte) 248;

    /**
     * Reads one length byte and then that many bytes, decoded as US-ASCII. The result is empty if
     * too few bytes remain or the bytes are not valid ASCII. The slice shares the buffer's content
     * but has its own limit. The source buffer is moved past the string before decoding, so the
     * next field lines up even when decoding fails.
     */
    private static Optional<String> readLengthPrefixedString(ByteBuffer buffer) {
        byte typeCode = buffer.get();
        if (buffer.remaining() < typeCode) return Optional.empty();
        ByteBuffer slice = buffer.slice();
        ((Buffer) slice).limit(typeCode);
        ((Buffer) buffer).position(buffer.position() + typeCode);
        // newDecoder reports malformed input instead of replacing it, which is why a non-ASCII
        // byte ends up in the catch below.
        CharsetDecoder itemDecoder = Charsets.US_ASCII.newDecoder();
        try {
            return Optional.of(itemDecoder.decode(slice).toString());
        } catch (CharacterCodingException e) {
            return Optional.empty();
        }
    }

    static Optional<String> readString(ByteBuffer buffer) {
        return FrameParser.readLengthPrefixedString(buffer);
    }

    /**
     * The filter keeps the protocolId current at this moment; a later setProtocolId call does not
     * reach filters already made.
     */
    public FrameFilter newFilter() {
        return new ChecksumFrameFilter(protocolId);
    }

    public void setProtocolId(byte protocolId) {
        this.protocolId = protocolId;
    }

    public RangeMessage newSerialMessage() {
        return new RangeMessage(true, toBytes(4));
    }

    public StateMessage newVersionMessage() {
        return new StateMessage(true, toBytes(4));
    }

    public IntPairMessage newStatusMessage() {
        return new IntPairMessage(true, toBytes(3));
    }

    public TemperatureMessage newInfoMessage() {
        return new TemperatureMessage(true, toBytes(3));
    }

    public ConfigMessage newModeMessage() {
        return new ConfigMessage(true, toBytes(3));
    }

    public ShortAliasMessage newPowerMessage() {
        return new ShortAliasMessage(true, toBytes(3));
    }

    public ByteMessage newFlagMessage() {
        return new ByteMessage(false, toBytes(248, 69));
    }

    public StringsMessage newDateMessage() {
        return new StringsMessage(true, toBytes(43, 14, 1, 1, 0, 0, 3));
    }

    public ShortMessage newLevelMessage() {
        return new ShortMessage(true, toBytes(3));
    }

    public ZoneMessage newSensorMessage() {
        return new ZoneMessage(true, toBytes(4));
    }

    public CounterMessage newRangeMessage() {
        return new CounterMessage(true, toBytes(4));
    }

    public TimeRangeMessage newCalibrationMessage() {
        return new TimeRangeMessage(true, toBytes(3));
    }

    /**
     * Same as newShortMessage with an expected leading value of 2.
     */
    public ShortMatchMessage newDefaultShortMessage() {
        return newShortMessage((short) 2);
    }

    public EmptyMessage newAlarmMessage() {
        return new EmptyMessage(true, toBytes(16, 144, 106, 0, 1));
    }

    public EmptyMessage newLowAlarmMessage() {
        return new EmptyMessage(true, toBytes(16, 144, 107, 0, 2));
    }

    public EmptyMessage newHighAlarmMessage() {
        return new EmptyMessage(true, toBytes(16, 145, 7, 0, 1));
    }

    public EmptyMessage newTrendMessage() {
        return new EmptyMessage(true, toBytes(16, 144, 16, 0, 2));
    }

    public EmptyMessage newStatusFlagMessage() {
        return new EmptyMessage(true, toBytes(16, 144, 0, 0, 1));
    }

    public EmptyMessage newResetMessage() {
        return new EmptyMessage(true, toBytes(16, 144, 0, 0, 15));
    }

    public EmptyMessage newLimitMessage() {
        return new EmptyMessage(true, toBytes(16, 144, 103, 0, 1));
    }

    /**
     * The code is the value the reply's first 16-bit word must equal before the second word is
     * kept.
     */
    public ShortMatchMessage newShortMessage(short code) {
        return new ShortMatchMessage(true, toBytes(5), code);
    }

    /**
     * Delegates to newFlagMessage, so both return an equivalent fresh object.
     */
    public ByteMessage newFlagMessageDefault() {
        return newFlagMessage();
    }

    public EmptyMessage newPeakMessage() {
        return new EmptyMessage(true, toBytes(16, 144, 61, 0, 1));
    }

    public EmptyMessage newMinMessage() {
        return new EmptyMessage(true, toBytes(16, 144, 19, 0, 3));
    }

    public EmptyMessage newMaxMessage() {
        return new EmptyMessage(true, toBytes(16, 144, 66, 0, 6));
    }

    /**
     * A Nordic DataMerger that can also report whether skipped all-0xFF packets were seen before
     * the frame began.
     */
    public interface FrameFilter extends DataMerger {
        boolean isBlank();
    }

    /**
     * Holds per-frame state, so one instance should serve one reply. parsed turns true at the
     * first packet that is not all 0xFF and never resets, and blank stays true once set.
     */
    private static class ChecksumFrameFilter implements FrameFilter {
        private boolean parsed = false;
        private boolean blank = false;
        private final byte header;

        private ChecksumFrameFilter(byte header) {
            this.header = header;
        }

        /**
         * Checksums the backing array from its offset up to the buffer's current position. The
         * caller must set the position to the end of the covered bytes first.
         */
        private static short computeChecksum(ByteBuffer buffer) {
            Checksum checksum = new FrameChecksum();
            checksum.update(buffer.array(), buffer.arrayOffset(), buffer.position());
            return (short) checksum.getValue();
        }

        /**
         * Compares with -1 because Java bytes are signed, and 0xFF reads back as -1. An empty
         * array counts as all ones.
         */
        private boolean isAllOnes(byte[] data) {
            for (byte item : data) {
                if (item != -1) return false;
            }
            return true;
        }

        // Expected size of a read response: 3 header bytes, the payload and a 2-byte checksum
        private Integer frameLength(byte[] data) {
            if (data.length < 3) return null;
            // A known read reply has the filter's header byte and then 3 or 4. The third byte,
            // read unsigned, is the payload length. For example, a third byte of 24 gives 24 + 3 +
            // 2 = 29 bytes. Any other start gives null, and merge then falls back to the checksum
            // test.
            return data[0] != header ? null : (data[1] == 3 || data[1] == 4) ? (data[2] & 255) + 3 + 2 : null;
        }

        @Override // DataMerger
        public boolean merge(DataStream buffer, byte[] data, int count) {
            // A null packet ends the merge at once with whatever has been collected.
            if (data == null) return true;
            if (!parsed) {
                // leading packets made only of 0xFF bytes are skipped
                if (isAllOnes(data)) {
                    blank = true;
                    // Returning false asks for more packets without storing this one.
                    return false;
                }
                parsed = true;
            }
            buffer.write(data);
            // At least three bytes are needed: frameLength needs three, and the checksum test
            // needs two bytes plus data to cover.
            if (buffer.size() <= 2) return false;
            byte[] bytes = buffer.toByteArray();
            Integer expectedSize = frameLength(bytes);
            if (expectedSize != null) {
                // With a known length, the frame is complete only at that exact size. If a packet
                // overshoots, this stays false.
                return buffer.size() == expectedSize;
            }
            // The checksum trails the data in the byte order given by
            // PrefixedChecksumHandler.littleEndian.
            ByteBuffer tail = ByteBuffer.wrap(bytes).order(PrefixedChecksumHandler.littleEndian);
            ((Buffer) tail).position(buffer.size() - 2);
            // computeChecksum runs before getShort because it uses the position, size - 2, as its
            // length. So it covers every byte except the last two, which getShort then reads for
            // comparison.
            return computeChecksum(tail) == tail.getShort();
        }

        @Override // app.device.frame.FrameParser.FrameFilter
        public boolean isBlank() {
            return blank;
        }
    }

    /**
     * Decodes a start and end time of day from a 24-byte payload.
     */
    public static class TimeRangeMessage extends PrefixedChecksumHandler {
        private int endHours;
        private int endMinutes;
        private int startHours;
        private int startMinutes;

        TimeRangeMessage(boolean expectsResponse, byte[] command) {
            super(expectsResponse, command);
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) return false;
            byte typeCode = buffer.get();
            // A type byte of 24 means twelve 16-bit words follow. The reads below consume all of
            // them, so the buffer ends exactly at the payload's end.
            if (typeCode != 24 || buffer.remaining() < typeCode) {
                return false;
            }
            // Words 1, 4 and 7 to 12 are read only to skip over them. Minutes come before hours in
            // each pair.
            buffer.getShort();
            this.startMinutes = buffer.getShort();
            this.startHours = buffer.getShort();
            buffer.getShort();
            this.endMinutes = buffer.getShort();
            this.endHours = buffer.getShort();
            buffer.getShort();
            buffer.getShort();
            buffer.getShort();
            buffer.getShort();
            buffer.getShort();
            buffer.getShort();
            return true;
        }

        public long getEndTime() {
            // Turns hours and minutes into milliseconds since midnight. For example, 6 h 30 min
            // gives 6·3600000 + 30·60000 = 23400000.
            return (this.endHours * 3600000) + (this.endMinutes * 60000);
        }

        public long getStartTime() {
            return (this.startHours * 3600000) + (this.startMinutes * 60000);
        }
    }

    /**
     * Overrides getValue only to call the parent, so it decodes exactly like ShortMessage.
     */
    public static class ShortAliasMessage extends ShortMessage {
        ShortAliasMessage(boolean replyExpected, byte[] request) {
            super(replyExpected, request);
        }

        @Override
        public short getValue() {
            return super.getValue();
        }
    }

    /**
     * Its reply has no type byte, only two 16-bit words, and the first word acts as a key.
     */
    public static class ShortMatchMessage extends PrefixedChecksumHandler {
        private final short expectedValue;
        private short value;

        ShortMatchMessage(boolean replyExpected, byte[] request, short expectedValue) {
            super(replyExpected, request);
            this.expectedValue = expectedValue;
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) return false;
            if (buffer.remaining() < 4) return false;
            // A mismatched key rejects the reply and leaves value as it was.
            if (buffer.getShort() != this.expectedValue) return false;
            this.value = buffer.getShort();
            return true;
        }
    }

    public static class ShortMessage extends PrefixedChecksumHandler {
        private short value;

        ShortMessage(boolean replyExpected, byte[] request) {
            super(replyExpected, request);
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) return false;
            byte typeCode = buffer.get();
            // Type byte 2 means one 16-bit word follows.
            if (typeCode != 2 || buffer.remaining() < typeCode) return false;
            this.value = buffer.getShort();
            return true;
        }

        public short getValue() {
            return this.value;
        }
    }

    /**
     * Reads two groups of three values, each scaled by 10, from a 16-byte payload.
     */
    public static class ZoneMessage extends PrefixedChecksumHandler {
        private int highFirst;
        private int highSecond;
        private int highThird;
        private int lowFirst;
        private int lowSecond;
        private int lowThird;
        private int unusedA;
        private int unusedB;

        ZoneMessage(boolean replyExpected, byte[] request) {
            super(replyExpected, request);
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) return false;
            byte typeCode = buffer.get();
            if (typeCode != 16 || buffer.remaining() < typeCode) return false;
            // The wire order within each group is second, first, third, with one spare word after
            // each group. getHigh and getLow put the values back in first, second, third order.
            this.lowSecond = buffer.getShort() * 10;
            this.lowFirst = buffer.getShort() * 10;
            this.lowThird = buffer.getShort() * 10;
            this.unusedA = buffer.getShort() * 10;
            this.highSecond = buffer.getShort() * 10;
            this.highFirst = buffer.getShort() * 10;
            this.highThird = buffer.getShort() * 10;
            this.unusedB = buffer.getShort() * 10;
            return true;
        }

        public ElectricValues getHigh() {
            return ElectricValues.create(this.highFirst, this.highSecond, this.highThird);
        }

        public ElectricValues getLow() {
            return ElectricValues.create(this.lowFirst, this.lowSecond, this.lowThird);
        }
    }

    public static class ByteMessage extends PrefixedChecksumHandler {
        private byte value;

        ByteMessage(boolean replyExpected, byte[] request) {
            super(replyExpected, request);
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            // The payload must be exactly one byte with no type prefix; a longer or empty reply is
            // rejected.
            if (buffer.remaining() != 1) return false;
            this.value = buffer.get();
            return true;
        }
    }

    public static class IntPairMessage extends PrefixedChecksumHandler {
        private int firstValue;
        private int secondValue;

        IntPairMessage(boolean replyExpected, byte[] request) {
            super(replyExpected, request);
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) return false;
            byte typeCode = buffer.get();
            // Type byte 4 means two 16-bit words follow.
            if (typeCode != 4 || buffer.remaining() < typeCode) return false;
            // Masking with 65535 reads the word as unsigned, so a raw -1 becomes 65535.
            this.firstValue = buffer.getShort() & 65535;
            this.secondValue = buffer.getShort() & 65535;
            return true;
        }

        public int getSecondValue() {
            return this.secondValue;
        }

        public int getFirstValue() {
            return this.firstValue;
        }
    }

    public static class StringsMessage extends PrefixedChecksumHandler {
        private String code;
        private String label;
        private String revision;

        StringsMessage(boolean replyExpected, byte[] request) {
            super(replyExpected, request);
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            // The payload is three tagged strings in the order 0, 1 and 2, each followed by a
            // length-prefixed ASCII string. A wrong tag or an unreadable string stops the match.
            // Fields parsed before the failure keep their new values.
            if (!buffer.hasRemaining() || buffer.get() != 0) return false;
            Optional<String> dataA = FrameParser.readString(buffer);
            if (!dataA.isPresent()) return false;
            this.label = dataA.get();
            if (!buffer.hasRemaining() || buffer.get() != 1) return false;
            Optional<String> dataB = FrameParser.readString(buffer);
            if (!dataB.isPresent()) return false;
            this.code = dataB.get();
            if (!buffer.hasRemaining() || buffer.get() != 2) return false;
            Optional<String> dataC = FrameParser.readString(buffer);
            if (!dataC.isPresent()) return false;
            this.revision = dataC.get();
            return true;
        }

        public String getLabel() {
            // Each getter passes the stored string through Strings.nullToEmpty, which is also called when no
            // match has filled it.
            return Strings.nullToEmpty(this.label);
        }

        public String getCode() {
            return Strings.nullToEmpty(this.code);
        }

        public String getRevision() {
            return Strings.nullToEmpty(this.revision);
        }
    }

    public static class ConfigMessage extends PrefixedChecksumHandler {
        private BatteryAdvancedSettings config = null;

        ConfigMessage(boolean replyExpected, byte[] request) {
            super(replyExpected, request);
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) return false;
            byte size = buffer.get();
            // The size byte must be exactly 30, and the reads below use all 30 bytes.
            if (size != 30 || buffer.remaining() < size) return false;
            // Fifteen 16-bit registers read in order, each scaled by its own factor; 30 bytes in
            // all. The order and scales are those setAdvancedSettings writes.
            this.config = BatteryAdvancedSettings.builder()
                    .batteryType(buffer.getShort())
                    .batteryCapacity(buffer.getShort() * 1000)
                    .temperatureCompensationCoefficient(buffer.getShort() / 100)
                    .overDisconnectVoltage(buffer.getShort() * 10)
                    .chargingLimitVoltage(buffer.getShort() * 10)
                    .overReconnectVoltage(buffer.getShort() * 10)
                    .equalizeChargingVoltage(buffer.getShort() * 10)
                    .boostChargingVoltage(buffer.getShort() * 10)
                    .floatChargingVoltage(buffer.getShort() * 10)
                    .boostReconnectChargingVoltage(buffer.getShort() * 10)
                    .lowReconnectVoltage(buffer.getShort() * 10)
                    .underWarningReconnectVoltage(buffer.getShort() * 10)
                    .underWarningVoltage(buffer.getShort() * 10)
                    .lowDisconnectVoltage(buffer.getShort() * 10)
                    .dischargingLimitVoltage(buffer.getShort() * 10)
                    .build();
            return true;
        }

        public BatteryAdvancedSettings getConfig() {
            // Throws IllegalStateException unless the base class reports the reply valid and a
            // config was decoded. Callers must check validity before calling.
            Preconditions.checkState(isValid() && this.config != null);
            return this.config;
        }
    }

    public static class TemperatureMessage extends PrefixedChecksumHandler {
        private Temperature temperature;

        TemperatureMessage(boolean replyExpected, byte[] request) {
            super(replyExpected, request);
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) return false;
            byte typeCode = buffer.get();
            // Two signed words in hundredths of a degree follow the type byte 4.
            if (typeCode != 4 || buffer.remaining() < typeCode) return false;
            float first = buffer.getShort() / 100.0f;
            float second = buffer.getShort() / 100.0f;
            // A reading of exactly -35.00 in either word, a raw -3500, leaves the temperature
            // null. Otherwise the higher reading is kept. For example, raw 2150 and 1980 give 21.5
            // °C.
            this.temperature = (first == -35.0f || second == -35.0f) ? null : Temperature.fromCelsius(Math.max(first, second));
            return true;
        }

        /**
         * Returns null both when the sentinel was seen and when no reply has matched yet.
         */
        public Temperature getTemperature() {
            return this.temperature;
        }
    }

    /**
     * Holds four 16-bit readings and eight 32-bit totals from a 40-byte payload, all scaled by 10
     * and public for direct reading.
     */
    public static class CounterMessage extends PrefixedChecksumHandler {
        public long totalA;
        public long totalB;
        public long totalC;
        public long totalD;
        public long totalE;
        public long totalX;
        public long totalY;
        public long totalZ;
        public int rawT;
        public int rawU;
        public int rawV;
        public int rawW;

        CounterMessage(boolean replyExpected, byte[] request) {
            super(replyExpected, request);
        }

        /**
         * The low word comes first, and both words are masked to unsigned. For example, words 1
         * and 2 give 1 | (2 << 16) = 131073.
         */
        private static long readUnsignedInt32(ByteBuffer buffer) {
            long low = buffer.getShort() & 65535;
            return low | ((long) (buffer.getShort() & 65535) << 16);
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) return false;
            byte typeCode = buffer.get();
            // Type byte 40 covers 4 words of 2 bytes plus 8 totals of 4 bytes, which is 8 + 32 =
            // 40 bytes.
            if (typeCode != 40 || buffer.remaining() < typeCode) return false;
            this.rawT = buffer.getShort() * 10;
            this.rawU = buffer.getShort() * 10;
            this.rawV = buffer.getShort() * 10;
            this.rawW = buffer.getShort() * 10;
            // The totals arrive in the order X, Y, Z, then A to E. The multiply is done in long,
            // so a full 32-bit value times 10 cannot wrap.
            this.totalX = readUnsignedInt32(buffer) * 10;
            this.totalY = readUnsignedInt32(buffer) * 10;
            this.totalZ = readUnsignedInt32(buffer) * 10;
            this.totalA = readUnsignedInt32(buffer) * 10;
            this.totalB = readUnsignedInt32(buffer) * 10;
            this.totalC = readUnsignedInt32(buffer) * 10;
            this.totalD = readUnsignedInt32(buffer) * 10;
            this.totalE = readUnsignedInt32(buffer) * 10;
            return true;
        }
    }

    public static class EmptyMessage extends PrefixedChecksumHandler {
        EmptyMessage(boolean replyExpected, byte[] request) {
            super(replyExpected, request);
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            // Matches only an empty payload, so the reply carries nothing beyond its frame.
            return !buffer.hasRemaining();
        }
    }

    public static class RangeMessage extends PrefixedChecksumHandler {
        private Temperature firstTemperature;
        private Temperature secondTemperature;
        private int positionA;
        private int positionB;
        private int positionC;
        private int reserved;

        RangeMessage(boolean replyExpected, byte[] request) {
            super(replyExpected, request);
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) return false;
            byte size = buffer.get();
            // Size 12 means six words: three positions, a spare word, then two temperatures in
            // hundredths of a degree.
            if (size != 12 || buffer.remaining() < size) return false;
            // The wire order is B, A, C, and getPosition restores A, B, C. Each value is
            // multiplied by 10.
            this.positionB = buffer.getShort() * 10;
            this.positionA = buffer.getShort() * 10;
            this.positionC = buffer.getShort() * 10;
            this.reserved = buffer.getShort() * 10;
            this.firstTemperature = Temperature.fromCelsius(buffer.getShort() / 100.0f);
            this.secondTemperature = Temperature.fromCelsius(buffer.getShort() / 100.0f);
            return true;
        }

        public Temperature getFirstTemperature() {
            return this.firstTemperature;
        }

        public ElectricValues getPosition() {
            return ElectricValues.create(this.positionA, this.positionB, this.positionC);
        }
    }

    public static class StateMessage extends PrefixedChecksumHandler {
        private short level;
        private int mode;
        private short status;

        StateMessage(boolean replyExpected, byte[] request) {
            super(replyExpected, request);
        }

        @Override
        protected boolean matchPayload(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) return false;
            byte size = buffer.get();
            // Size 6 means three words: status, a packed word holding the mode, then level.
            if (size != 6 || buffer.remaining() < size) return false;
            this.status = buffer.getShort();
            this.mode = buffer.getShort();
            this.level = buffer.getShort();
            // Only bits 2 and 3 of the second word are kept. For example, raw 12 gives (12 >> 2) &
            // 3 = 3, and raw 4 gives 1.
            this.mode = (this.mode >> 2) & 3;
            return true;
        }

        public int getMode() {
            // Maps the two-bit field to the returned code by swapping 1 and 2. So raw 4 (field 1)
            // returns 2, field 3 stays 3, and field 0 returns 0.
            switch (this.mode) {
                case 1:
                    return 2;
                case 2:
                    return 1;
                case 3:
                    return 3;
                default:
                    return 0;
            }
        }

        public short getLevel() {
            return this.level;
        }
    }
}
