package app.bluetooth.switcher;

import io.ByteWriter;
import io.ByteWriters;

import java.time.LocalDateTime;
import java.time.LocalTime;

import switcher.annotations.SwitchModes;
import switcher.annotations.SwitchTypes;
import com.google.common.base.Preconditions;

/**
 * Builds outgoing switcher frames. Every frame starts with byte -59 and ends with byte -86, the
 * same markers ResponseFactory checks on replies.
 */
final class CommandBuilder {

    /**
     * PIN code for command security
     */
    private byte[] pinCode = new byte[]{'1', '2', '3', '4', '5', '6', '7', '8'};

    public CommandBuilder() {
    }

    /**
     * Creates frame for single byte payload.
     * Payload frame:
     * <pre>
     * +------------------+-------------------+------------------+
     * |    Start byte    |        Body       |     End byte     |
     * |        (1)       |        (1)        |        (1)       |
     * +------------------+-------------------+------------------+
     * </pre>
     * @param payload Data for single byte
     * @return Framed payload
     */
    private byte[] frameByte(byte payload) {
        ByteWriter bw = ByteWriters.create();

        // Header byte
        bw.write(-59);
        bw.write(payload);
        // End byte
        bw.write(-86);

        return bw.toBytes();
    }

    /**
     * Creates frame with added PIN and Start/End bytes
     * Frame structure:
     * <pre>
     * +------------------+-------------------+-------------------+------------------+
     * |    Start byte    |        Body       |       Pin         |     End byte     |
     * |        (1)       |        (1)        |        (8)        |        (1)       |
     * +------------------+-------------------+-------------------+------------------+
     * </pre>
     * @param body Command code
     * @return Framed command
     */
    private byte[] frameWithPin(byte body) {
        ByteWriter bw = ByteWriters.create();

        // Header byte
        bw.write(-59);
        bw.write(body);
        // The whole PIN array is written, so the frame length follows the PIN length. With the
        // eight-byte PIN a frame is 11 bytes long.
        bw.write(pinCode);
        // End byte
        bw.write(-86);

        return bw.toBytes();
    }

    /**
     * Creates frame with body data
     * Frame structure:
     * <pre>
     * +------------------+-------------------+------------------+
     * |    Start byte    |        Body       |     End byte     |
     * |        (1)       |       (0-N)       |        (1)       |
     * +------------------+-------------------+------------------+
     * </pre>
     * @param command Payload command
     * @param body Payload body
     * @return Framed payload with body
     */
    private byte[] frameWithPayload(byte command, byte[] body) {
        ByteWriter bw = ByteWriters.create();

        // Header byte
        bw.write(-59);
        bw.write(command);
        // An empty body still gives a valid three-byte frame of start, command and end.
        bw.write(body);
        // End byte
        bw.write(-86);

        return bw.toBytes();
    }

    /**
     * Builds info request command to receive device state
     * @return Command data
     */
    public byte[] buildInfoQuery() {
        // ResponseFactory.newSwitchStateResponse expects this same code echoed back as the first
        // payload byte.
        return frameByte((byte) 96);
    }

    /**
     * Builds set command for the given gate and mode
     * @param gate Gate number
     * @param mode Command mode
     * @return Command array
     */
    public byte[] buildActionCommand(@SwitchTypes int gate, @SwitchModes int mode) {
        byte command = CommandCodes.getSetCode(gate, mode);
        return frameByte(command);
    }

    /**
     * Builds command to switch gate
     * @param gate Relay number. The first gate is 1 and the last is 2.
     * @param turnOn Turn on option
     * @return Command array
     */
    public byte[] buildSwitchCommand(int gate, boolean turnOn) {
        // First and second are the only relay gates
        Preconditions.checkArgument(gate >= 1 && gate <= 2);

        byte code;
        // Gate 1 uses 4 to turn on and 6 to turn off. Gate 2 uses 5 and 7.
        if (turnOn) {
            code = (gate == 1)
                    ? (byte) 4
                    : (byte) 5;
        } else {
            code = (gate == 1)
                    ? (byte) 6
                    : (byte) 7;
        }

        // These codes carry the PIN, unlike buildActionCommand, which sends a bare code.
        return frameWithPin(code);
    }

    /**
     * Builds command to configure scheduler
     * @param gate Relay gate
     * @param mode Command mode
     * @param interval Interval value
     * @param time Time of the day to start
     */
    public byte[] buildScheduleCommand(@SwitchTypes int gate, @SwitchModes int mode, int interval, LocalTime time) {
        // Schedules take their code from the query table, while buildActionCommand uses the set
        // table for the same gate and mode.
        byte command = CommandCodes.getQueryCode(gate, mode);

        // Interval is cast to a byte, so only its low eight bits are sent: 300 goes out as 44. The
        // second byte is always zero.
        byte[] body = {
                (byte) interval,
                (byte) 0,
                CommandCodes.toHexByte(time.getHour()),
                CommandCodes.toHexByte(time.getMinute())
        };

        return frameWithPayload(command, body);
    }

    /**
     * Builds command to configure system clock
     * @param dateTime Clock time
     * @return Command data
     */
    public byte[] buildClockCommand(LocalDateTime dateTime) {
        // The year is split into year / 100 and year % 100, so each part is below 100 before
        // toHexByte. Seven body bytes make a nine-byte frame.
        byte[] body = {
                CommandCodes.toHexByte(dateTime.getYear() / 100),
                CommandCodes.toHexByte(dateTime.getYear() % 100),
                CommandCodes.toHexByte(dateTime.getMonthValue()),
                CommandCodes.toHexByte(dateTime.getDayOfMonth()),
                CommandCodes.toHexByte(dateTime.getHour()),
                CommandCodes.toHexByte(dateTime.getMinute()),
                CommandCodes.toHexByte(dateTime.getSecond())
        };
        return frameWithPayload((byte) 112, body);
    }
}
