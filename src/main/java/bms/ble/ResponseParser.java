/*
 * Decodes incoming notification frames into typed responses. FrameDetector joins BLE packets until
 * one whole frame is buffered. BaseResponse.parseFrame then checks the start and end bytes, the
 * declared length and the checksum, stores command and status, and passes the payload to the
 * subclass's parsePayload, which checks the command code and reads the fields. Any failed check
 * calls fail, which clears handled and reports the data as invalid. The factory methods pair each
 * response type with the command code it must accept.
 */
package bms.ble;

import android.bluetooth.BluetoothDevice;

import app.reflect.Temperature;

import com.google.common.base.Charsets;

import com.google.common.collect.Lists;

import java.util.Optional;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.DataMerger;
import no.nordicsemi.android.ble.data.DataStream;
import no.nordicsemi.android.ble.response.ReadResponse;

final class ResponseParser {
    /**
     * Both this and createShutdownAck expect code 38, but ValueResponse needs a two-byte payload
     * while AckResponse needs an empty one.
     */
    public ValueResponse createVoltageLimitResponse() {
        return new ValueResponse((byte) 38);
    }

    public AckResponse createSettingsAck() {
        return new AckResponse((byte) 26);
    }

    public AckResponse createStatusAck() {
        return new AckResponse((byte) 27);
    }

    public AckResponse createConfigAck() {
        return new AckResponse((byte) 30);
    }

    public AckResponse createResetAck() {
        return new AckResponse((byte) 31);
    }

    public AckResponse createShutdownAck() {
        return new AckResponse((byte) 38);
    }

    /**
     * Returns a fresh detector on each call, because a detector carries its headerSeen state from
     * one packet to the next.
     */
    public DataMerger createFrameDetector() {
        return new FrameDetector();
    }

    static Temperature toCellVoltage(short value) {
        return scaleVoltage(value);
    }

    private static Temperature scaleVoltage(short value) {
        // Adds half a unit before dividing by ten: 37 gives fromKelvin(3.75), which
        // CommandFrameBuilder.encodeValue turns back into 37.
        return Temperature.fromKelvin((value + 0.5f) / 10f);
    }

    static Optional decodeString(ByteBuffer buffer) {
        return decodeStringValue(buffer);
    }

    private static Optional decodeStringValue(ByteBuffer buffer) {
        if (buffer.remaining() == 0) {
            return Optional.empty();
        }

        // A new decoder reports malformed input, so any byte above 0x7F lands in the catch and
        // gives an empty Optional.
        CharsetDecoder decoder = Charsets.US_ASCII
                .newDecoder();

        try {
            return Optional.of(decoder.decode(buffer).toString());
        }
        catch (CharacterCodingException e) {
            return Optional.empty();
        }
    }

    /**
     * Base for every response type. The ReadResponse superclass keeps the device and raw data, and
     * ProfileDataCallback lets the response receive notifications that parseFrame then checks.
     */
    abstract static class BaseResponse extends ReadResponse implements ProfileDataCallback {

        private byte command;
        /**
         * True only after a frame parses fully: false before any frame arrives, and reset by fail
         * after a rejected one.
         */
        private boolean handled = false;
        private byte status;

        private BaseResponse() {
        }

        public byte getCommand() {
            return command;
        }

        public byte getStatus() {
            return status;
        }

        public boolean isHandled() {
            return handled;
        }

        protected abstract boolean parsePayload(ByteBuffer buffer);

        public final void parseFrame(Data value) {
            handled = true;

            if (value.getValue() == null) {
                fail(value);
                return;
            }

            byte[] data = value.getValue();

            // start byte, command, status, length, 2-byte checksum, end byte
            if (data.length < 1 + (1 + 1 + 1) + (Short.SIZE >> 3) + 1 ||
                    data[0] != (byte)0xDD ||
                    data[data.length - 1] != (byte)0x77) {
                fail(value);
                return;
            }

            // Wrapping from offset 1 skips the start byte; the view still runs to the end byte,
            // which no later read consumes.
            ByteBuffer bb = ByteBuffer.wrap(data, 1, data.length - 1).asReadOnlyBuffer().order(ProtocolConstants.BYTE_ORDER);

            command = bb.get();
            status = bb.get();
            // Masked so lengths above 127 stay positive: byte 0xC8 gives 200.
            int payloadLength = bb.get() & 0xFF;

            // The declared payload and its two checksum bytes must both be present, or the frame
            // counts as short.
            if (bb.remaining() < payloadLength + (Short.SIZE >> 3)) {
                fail(value);
                return;
            }

            byte[] payload = new byte[payloadLength];
            bb.get(payload);

            short crc = bb.getShort();

            // crc16Payload counts the payload bytes and the length but takes the command as 0, so
            // a one-byte payload {1} expects 0xFFFE.
            if (crc != ProtocolUtils.crc16Payload(payload)) {
                fail(value);
                return;
            }

            // The payload gets its own big-endian buffer, so subclass reads start at 0 and cannot
            // run past the payload.
            if(!parsePayload(ByteBuffer.wrap(payload).order(ProtocolConstants.BYTE_ORDER))) {
                fail(value);
            }
        }

        public void dispatchResult(BluetoothDevice device, Data data) {
            ProfileDataCallback.super.onInvalidDataReceived(device, data);
        }

        /**
         * Rejects the frame: clears handled and reports the data as invalid for the device the
         * superclass recorded.
         */
        public void fail(Data data) {
            handled = false;
            BluetoothDevice device = getBluetoothDevice();
            dispatchResult(device, data);
        }

        @Override
        public final void onDataReceived(BluetoothDevice bluetoothDevice, Data notificationValue) {
            // The superclass call stores device and data first, and fail relies on that through
            // getBluetoothDevice.
            super.onDataReceived(bluetoothDevice, notificationValue);
            parseFrame(notificationValue);
        }
    }

    static final class AckResponse extends BaseResponse {
        private final byte expectedCode;

        public AckResponse(byte expectedCode) {
            this.expectedCode = expectedCode;
        }

        @Override
        protected boolean parsePayload(ByteBuffer buffer) {
            // An ack matches only its expected command with an empty payload; a single payload
            // byte rejects it.
            return this.expectedCode == getCommand() && !buffer.hasRemaining();
        }
    }

    /**
     * Joins notification packets into one frame for the Nordic library's merge: true ends the
     * current merge, and false waits for more packets. Null or empty packets end it at once. Once
     * a start byte has been seen, each packet is appended, and the frame completes when a packet
     * ends in 0x77 and the buffered length matches the declared payload.
     */
    private static class FrameDetector implements DataMerger {
        private boolean headerSeen = false;

        @Override
        public boolean merge(DataStream buffer, byte[] packet, int index) {
            if (packet == null || packet.length == 0) {
                return true;
            } else {
                // packets before the first frame start byte are dropped
                if (!this.headerSeen) {
                    if (packet[0] != -35) {
                        return true;
                    }

                    this.headerSeen = true;
                }

                buffer.write(packet);
                // A frame can end only on a packet whose last byte is 0x77, and only once at least
                // 7 bytes are buffered.
                if (packet[packet.length - 1] != 119) {
                    return false;
                } else if (buffer.size() < 7) {
                    return false;
                } else {
                    // complete once the declared payload is followed by exactly checksum and end byte
                    ByteBuffer bb = ByteBuffer.wrap(buffer.toByteArray()).order(ProtocolConstants.BYTE_ORDER);
                    bb.position(3);
                    int payloadLength = bb.get() & 0xFF;
                    if (bb.remaining() < payloadLength) {
                        return false;
                    } else {
                        bb.position(bb.position() + payloadLength);
                        // Example: a 7-byte frame with length 0 reaches position 4 with 3 bytes
                        // remaining, so it completes.
                        return bb.remaining() == 3;
                    }
                }
            }
        }
    }

    static final class RawResponse extends BaseResponse {
        private ByteBuffer payload;

        RawResponse() {
        }

        @Override
        protected boolean parsePayload(ByteBuffer buffer) {
            // The buffer is at position 0 here, so the slice keeps the whole payload as a view of
            // the same bytes.
            this.payload = buffer.slice();
            return true;
        }
    }

    static final class CellVoltagesResponse extends BaseResponse {
        /**
         * Empty until a command-4 frame parses; after that it holds one signed value per
         * big-endian short, so bytes FF FE read as -2.
         */
        private List<Integer> values = Collections.emptyList();

        CellVoltagesResponse() {
        }

        @Override
        protected boolean parsePayload(ByteBuffer buffer) {
            if (getCommand() != 4) {
                return false;
            }

            this.values = new ArrayList<>();
            while (buffer.hasRemaining()) {
                this.values.add((int) buffer.getShort());
            }
            return true;
        }

        public List<Integer> getValues() {
            return this.values;
        }
    }

    static final class ValueResponse extends BaseResponse {
        private final byte expectedCode;
        private short value;

        public ValueResponse(byte expectedCode) {
            this.expectedCode = expectedCode;
        }

        @Override
        protected boolean parsePayload(ByteBuffer buffer) {
            if (expectedCode != getCommand()) {
                return false;
            }

            if (buffer.remaining() != (Short.SIZE >> 3)) {
                return false;
            }

            value = buffer.getShort();
            return true;
        }

        public short getValue() {
            return value;
        }

        public Temperature getVoltage() {
            return ResponseParser.toCellVoltage(value);
        }
    }

    static final class StringResponse extends BaseResponse {
        private String name;

        StringResponse() {
        }

        public static void applyName(StringResponse stringResponse, String name) {
            stringResponse.setName(name);
        }

        @Override
        protected boolean parsePayload(ByteBuffer buffer) {
            // Accepts command 5 only. The payload must decode as non-empty US-ASCII, and
            // NameConsumer stores the text into name.
            if (getCommand() != 5) {
                return false;
            }

            Optional value = ResponseParser.decodeString(buffer);
            value.ifPresent(new NameConsumer(this));

            return value.isPresent();
        }

        public String getName() {
            return this.name;
        }

        private void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Decodes the command-3 payload: fixed fields and a cell count in the first 23 bytes, then
     * that many two-byte cell values.
     */
    static final class BasicInfoResponse extends BaseResponse {
        private List cellVoltages;
        private int cellVoltageMax;
        private int cellVoltageMin;
        private short statusBits;
        private int soc;
        private int cycleCount;
        private int current;
        private int totalVoltage;
        private boolean flagsValid;

        BasicInfoResponse() {
        }

        @Override
        protected boolean parsePayload(ByteBuffer buffer) {
            if (getCommand() != 3) {
                return false;
            }

            if (buffer.remaining() < 23) {
                return false;
            }
            // Max and min are read signed, while total voltage and current are masked to unsigned;
            // all four are multiplied by 10. Bytes FF FF give -10 for max but 655350 for total
            // voltage.
            cellVoltageMax = buffer.getShort() * 10;
            cellVoltageMin = buffer.getShort() * 10;
            totalVoltage = (buffer.getShort() & '\uffff') * 10;
            current = (buffer.getShort() & 65535) * 10;
            cycleCount = buffer.getShort() & 65535;
            // Skips 6 bytes, a short and an int, to reach the status bits at offset 16.
            buffer.position(buffer.position() + (Short.SIZE >> 3) + (Integer.SIZE >> 3));
            statusBits = buffer.getShort();
            buffer.position(buffer.position() + (1 << 0));
            soc = buffer.get() & 0xFF;
            // False only when both low bits of byte 20 are set; then isCharging and isDischarging
            // both return false.
            flagsValid = (buffer.get() & 3) != 3;
            buffer.position(buffer.position() + (1 << 0));
            // Signed count at offset 22. With 0 the list stays null, and getCellVoltages returns
            // an empty list.
            int cellCount = buffer.get();
            if (cellCount != 0) {
                cellVoltages = Lists.newArrayListWithCapacity(cellCount);
                for (int i = 0; i < cellCount; i++) {
                    cellVoltages.add(ResponseParser.toCellVoltage(buffer.getShort()));
                }
            }
            return true;
        }

        public int getCellVoltageMax() {
            return this.cellVoltageMax;
        }

        public int getCycleCount() {
            return this.cycleCount;
        }

        public int getCurrent() {
            return this.current;
        }

        public int getSoc() {
            return this.soc;
        }

        public int getCellVoltageMin() {
            return this.cellVoltageMin;
        }

        public int getTotalVoltage() {
            return this.totalVoltage;
        }

        public List getCellVoltages() {
            if (this.cellVoltages != null) {
                return Collections.unmodifiableList(this.cellVoltages);
            } else {
                return Collections.emptyList();
            }
        }

        public boolean isCharging() {
            // Bits 5 and 7: statusBits 0x0020 with valid flags counts as charging.
            int chargeBits = this.statusBits & 0b10100000;
            return this.flagsValid && chargeBits != 0;
        }

        public boolean isDischarging() {
            // Bit 1 only: statusBits 0x0002 with valid flags counts as discharging.
            int discharge = (1 << 1) & this.statusBits;
            return this.flagsValid && discharge != 0;
        }
    }

    /**
     * Ping and ack responses are alike: both expect command 1 with an empty payload.
     */
    public AckResponse createPingResponse() {
        return new AckResponse((byte) 1);
    }

    public AckResponse createAckResponse() {
        return new AckResponse((byte) 1);
    }

    public RawResponse createRawResponse() {
        return new RawResponse();
    }

    public CellVoltagesResponse createCellVoltagesResponse() {
        return new CellVoltagesResponse();
    }

    public ValueResponse createChargeLimitResponse() {
        return new ValueResponse((byte) 26);
    }

    public ValueResponse createDischargeLimitResponse() {
        return new ValueResponse((byte) 27);
    }

    public ValueResponse createBalanceLimitResponse() {
        return new ValueResponse((byte) 30);
    }

    public ValueResponse createCapacityLimitResponse() {
        return new ValueResponse((byte) 31);
    }

    public StringResponse createStringResponse() {
        return new StringResponse();
    }

    public BasicInfoResponse createBasicInfoResponse() {
        return new BasicInfoResponse();
    }

    public AckResponse createCalibrateAck() {
        return new AckResponse((byte) 0);
    }
}
