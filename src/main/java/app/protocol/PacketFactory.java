/*
 * Builds request/reply message pairs for a device protocol and parses each reply from a
 * ByteBuffer. Each factory method pairs a command from Commands.build with a Message subclass
 * whose parse method reads the reply. Most parsers read a one-byte length, require it to match a
 * fixed size, then read fields in a fixed order. ExpectedValueMessage compares a bare short with a
 * stored value, and EndOfDataMessage accepts only an empty buffer. The shared helpers decode
 * fixed-width ASCII text and turn a bit mask into a list of set positions.
 */
package app.protocol;

import app.reflect.Temperature;

import com.google.common.base.Strings;

import com.google.common.collect.Lists;

import java.util.Optional;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.List;
import com.google.common.base.Charsets;

/**
 * This class defines the packets to be received from the device.
 */
public class PacketFactory {

    /**
     * Every factory method builds its command with Commands.build and creates the message with the
     * enabled flag set to true.
     */
    public DeviceNameMessage newDeviceName() {
        byte[] command = Commands.build(3);
        return new DeviceNameMessage(true, command);
    }

    public ChargeSlotsMessage newChargeSlots() {
        byte[] command = Commands.build(3);
        return new ChargeSlotsMessage(true, command);
    }

    public MeasurementsMessage newMeasurements() {
        byte[] command = Commands.build(3);
        return new MeasurementsMessage(true, command);
    }

    /**
     * The caller's expected value is stored so that parse can compare the reply with it.
     */
    public ExpectedValueMessage newExpectedValue(int expected) {
        byte[] command = Commands.build(6, 2, 3);
        return new ExpectedValueMessage(true, command, expected);
    }

    public ControllerStatusMessage newControllerStatus() {
        byte[] command = Commands.build(3);
        return new ControllerStatusMessage(true, command);
    }

    public ControllerStatusMessage.StatisticsMessage newStatistics() {
        byte[] command = Commands.build(3);
        return new ControllerStatusMessage.StatisticsMessage(true, command);
    }

    public EndOfDataMessage newEndOfData() {
        byte[] command = Commands.build(16, 2, 2, 0, 16);
        return new EndOfDataMessage(true, command);
    }

    /**
     * Delegates to decodeString, so the buffer moves past length bytes whenever enough bytes
     * remain, even if decoding then fails.
     */
    static Optional<String> readString(ByteBuffer buffer, int length) {
        return decodeString(buffer, length);
    }

    /**
     * Delegates to collectBits, which appends to the given list and never clears it.
     */
    static void addBits(List<Integer> bits, int slots) {
        collectBits(bits, slots);
    }

    /**
     * Returns empty without moving the buffer when fewer than length bytes remain.
     */
    private static Optional<String> decodeString(ByteBuffer buffer, int length) {
        if (buffer.remaining() < length) {
            return Optional.empty();
        }
        // The slice starts at the buffer's current position, and limiting it to length keeps
        // decoding to exactly those bytes while the original buffer is advanced separately.
        ByteBuffer slice = buffer.slice();
        ((Buffer) slice).limit(length);
        ((Buffer) buffer).position(buffer.position() + length);
        // A fresh decoder reports malformed input by default, so any byte above 0x7F raises
        // CharacterCodingException and yields Optional.empty().
        CharsetDecoder decoder = Charsets.US_ASCII.newDecoder();
        try {
            return Optional.of(decoder.decode(slice).toString());
        } catch (CharacterCodingException e) {
            return Optional.empty();
        }
    }

    // Adds every known bit position that is set in the mask.
    private static void collectBits(List<Integer> bits, int mask) {
        // A zero mask has no set bits, so the list is left untouched.
        if (mask == 0) {
            return;
        }
        for (int bit : Bits.POSITIONS) {
            // Shift binds tighter than &, so this tests (1 << bit) & mask; for mask 5, positions 0
            // and 2 are added when Bits.POSITIONS contains them.
            if ((1 << bit & mask) != 0) {
                bits.add(Integer.valueOf(bit));
            }
        }
    }

    public static class DeviceNameMessage extends Message {
        private String name;

        DeviceNameMessage(boolean enabled, byte[] command) {
            super(enabled, command);
        }

        @Override
        protected boolean parse(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) {
                return false;
            }

            // The length byte is signed and must be exactly 0x1E (30): 2 + 2 + 16 + 5 × 2 bytes.
            // On a mismatch the length byte has already been consumed.
            int length = buffer.get();
            if (buffer.remaining() < length || length != 0x1E) {
                return false;
            }

            buffer.getShort(); // skipped
            buffer.getShort(); // skipped

            // The name is a fixed 16-byte ASCII field, and any non-ASCII byte makes parse fail.
            Optional<String> result = readString(buffer, 16);
            if (result.isEmpty()) {
                return false;
            }

            // trim removes every leading and trailing char at or below U+0020, which includes both
            // NUL padding and spaces.
            this.name = result.get().trim();

            buffer.getShort(); // skipped
            buffer.getShort(); // skipped
            buffer.getShort(); // skipped
            buffer.getShort(); // skipped
            buffer.getShort(); // skipped

            return true;
        }

        /**
         * Returns "" until a parse has succeeded.
         */
        public String getName() {
            return Strings.nullToEmpty(this.name);
        }
    }

    public static class ChargeSlotsMessage extends Message {
        private int value;
        private final List<Integer> bits = Lists.newArrayList();

        ChargeSlotsMessage(boolean enabled, byte[] command) {
            super(enabled, command);
        }

        @Override
        protected boolean parse(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) {
                return false;
            }

            // The payload must be exactly one 2-byte short.
            int length = buffer.get();
            if (buffer.remaining() < length || length != 2) {
                return false;
            }

            // getShort sign-extends, so raw 0xFFFF is stored as -1; the set positions are then
            // appended to bits.
            this.value = buffer.getShort();
            addBits(bits, value);

            return true;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the field's own list, not a copy.
         */
        public List<Integer> getBits() {
            return bits;
        }
    }

    public static class MeasurementsMessage extends Message {
        private Measurements measurements;

        MeasurementsMessage(boolean enabled, byte[] command) {
            super(enabled, command);
        }

        @Override
        protected boolean parse(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) {
                return false;
            }

            // 0x20 is 32 bytes, which is the sixteen shorts read below in this fixed order.
            int length = buffer.get();
            if (buffer.remaining() < length || length != 0x20) {
                return false;
            }

            // Currents and powers are multiplied by 100 (raw 15 becomes 1500), and the other
            // fields are stored as read.
            measurements = Measurements.builder()
                .vin1(buffer.getShort())
                .vin2(buffer.getShort())
                .iin1(buffer.getShort() * 100)
                .iout(buffer.getShort() * 100)
                .iin2(buffer.getShort() * 100)
                .p1(buffer.getShort() * 100)
                .p2(buffer.getShort() * 100)
                .p3(buffer.getShort() * 100)
                .pout(buffer.getShort() * 100)
                .fac(buffer.getShort())
                .dacBoost(buffer.getShort())
                .vout(buffer.getShort())
                .dt1(buffer.getShort())
                .dt2(buffer.getShort())
                .status1(buffer.getShort())
                .status2(buffer.getShort())
                .build();
            return true;
        }

        /**
         * Stays null until a parse succeeds.
         */
        public Measurements getMeasurements() { return measurements; }
    }

    public static class ControllerStatusMessage extends Message {
        private int current;
        private int maxPower;
        private int chargeStatus;
        private int errorCode;
        private final List<Integer> bits = Lists.newArrayList();
        private int energy;
        private Temperature mode;

        ControllerStatusMessage(boolean enabled, byte[] command) {
            super(enabled, command);
        }

        @Override
        protected boolean parse(ByteBuffer buffer) {
            if (!buffer.hasRemaining()) {
                return false;
            }

            // 0x1A is 26 bytes: 2+2+2+1+1+2+2+2+2+2+2+2+1+1+2, which matches the reads below.
            int length = buffer.get();
            if (buffer.remaining() < length || length != 0x1A) {
                return false;
            }

            // Max power is the raw value × 100, and current is the raw value × 10, held locally
            // until the charge status is known.
            this.maxPower = buffer.getShort() * 100;
            int current = buffer.getShort() * 10;
            buffer.getShort();                                 // skipped
            // The signed byte goes to Temperature.fromCelsius, so raw 0xFF arrives as -1.
            this.mode = Temperature.fromCelsius(buffer.get());
            buffer.get();                                      // skipped
            buffer.getShort();                                 // skipped
            buffer.getShort();                                 // skipped
            buffer.getShort();                                 // skipped
            this.energy = buffer.getShort() * 100;
            buffer.getShort();                                 // skipped
            buffer.getShort();                                 // skipped
            buffer.getShort();                                 // skipped
            buffer.get();                                      // skipped
            // toChargeStatus throws for values outside 0–6, so a bad status ends parse with an
            // exception instead of false. For example, raw current 12 becomes 120, or 0 when the
            // status is 0.
            this.chargeStatus = toChargeStatus(buffer.get());
            // The current only counts while charging.
            this.current = chargeStatus != 0 ? current : 0;
            // The signed error short is kept, and its set positions are added to bits.
            this.errorCode = buffer.getShort();
            addBits(bits, errorCode);
            return true;
        }

        /**
         * Values 0 through 6 pass through unchanged, and any other value throws
         * IllegalArgumentException with the numeric value.
         */
        private int toChargeStatus(byte value) {
            switch (value) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    return value;
                default:
                    throw new IllegalArgumentException("Unknown charge status for HE controller: " + (int)value);
            }
        }

        public int getCurrent() {
            return current;
        }

        public int getMaxPower() {
            return maxPower;
        }

        public int getChargeStatus() {
            return chargeStatus;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public List<Integer> getBits() {
            return bits;
        }

        public int getEnergy() {
            return energy;
        }

        public Temperature getMode() {
            return mode;
        }

        public static class StatisticsMessage extends Message {
            private int counter;

            StatisticsMessage(boolean enabled, byte[] command) {
                super(enabled, command);
            }

            @Override
            protected boolean parse(ByteBuffer buffer) {
                if (!buffer.hasRemaining()) {
                    return false;
                }

                // The payload must be exactly 4 bytes, which is one int.
                int length = buffer.get();
                if (buffer.remaining() < length || length != 0x04) {
                    return false;
                }

                this.counter = buffer.getInt();

                return true;
            }

            /**
             * Returns the int counter exactly as read, with no scaling.
             */
            public int getTotalEnergy() {
                return counter;
            }
        }
    }

    public static class ExpectedValueMessage extends Message {
        private final int expected;

        /**
         * @param expected Expected value.
         */
        ExpectedValueMessage(boolean enabled, byte[] command, int expected) {
            super(enabled, command);
            this.expected = expected;
        }

        @Override
        protected boolean parse(ByteBuffer buf) {
            // This reply has no length prefix; it is a bare short compared with the stored value.
            if (!buf.hasRemaining()) {
                return false;
            }
            if (buf.remaining() < 2) {
                return false;
            }
            // The short is signed, so reply bytes FF FF read as -1 and match only when expected is
            // -1. The two bytes are consumed whether or not they match.
            return buf.getShort() == expected;
        }
    }

    public static class EndOfDataMessage extends Message {
        EndOfDataMessage(boolean enabled, byte[] command) {
            super(enabled, command);
        }

        @Override
        protected boolean parse(ByteBuffer buf) {
            // Succeeds only when nothing remains, and consumes nothing.
            return !buf.hasRemaining();
        }
    }
}
