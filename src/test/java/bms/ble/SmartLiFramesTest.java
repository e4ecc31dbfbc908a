/*
 * Checks SmartLi BMS frame handling offline. CommandFrameBuilder's query frames must equal the hex
 * strings in ProtocolConstants.COMMANDS, and ResponseParser's basic-info response must read a
 * reply frame built here. basicInfo places values in a 23-byte payload, and reply wraps it with
 * header, length, checksum and end byte. A test can then corrupt one byte and see the frame
 * refused.
 */
package bms.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import no.nordicsemi.android.ble.data.Data;

import org.junit.Test;

/**
 * SmartLi BMS frames: what the app writes and how it reads the basic-info reply.
 */
public class SmartLiFramesTest {

    private final CommandFrameBuilder builder = new CommandFrameBuilder();

    @Test
    public void builtQueriesMatchTheProtocolTable() {
        // Each builder method is compared with its own entry of the command table, encoded by the
        // builder's own encodeHexString.
        assertArrayEquals(builder.encodeHexString(ProtocolConstants.COMMANDS[0]), builder.buildSleep());
        assertArrayEquals(builder.encodeHexString(ProtocolConstants.COMMANDS[1]), builder.buildResetCommand());
        assertArrayEquals(builder.encodeHexString(ProtocolConstants.COMMANDS[2]), builder.buildBalanceOff());
        assertArrayEquals(builder.encodeHexString(ProtocolConstants.COMMANDS[3]), builder.buildCalibrate());
    }

    @Test
    public void basicInfoReplyIsRead() {
        ResponseParser.BasicInfoResponse response = new ResponseParser().createBasicInfoResponse();

        // Command 3 with status 0x0020, 87 percent and 12 cycles; the asserts show that this
        // status reads as charging and not discharging.
        response.onDataReceived(null, new Data(reply(3, basicInfo(0x0020, 87, 12))));

        assertTrue(response.isHandled());
        assertEquals(87, response.getSoc());
        assertEquals(12, response.getCycleCount());
        assertTrue(response.isCharging());
        assertFalse(response.isDischarging());
    }

    @Test
    public void replyWithWrongChecksumIsRefused() {
        ResponseParser.BasicInfoResponse response = new ResponseParser().createBasicInfoResponse();
        byte[] frame = reply(3, basicInfo(0x0020, 87, 12));
        // The second-to-last byte is the checksum's low byte, so after the increment it no longer
        // matches the payload.
        frame[frame.length - 2]++;

        response.onDataReceived(null, new Data(frame));

        assertFalse(response.isHandled());
    }

    private static byte[] basicInfo(int status, int soc, int cycles) {
        // Fields that are not set stay zero; the cycle count and status are big-endian 16-bit
        // values, and the charge is a single byte.
        byte[] payload = new byte[23];
        payload[8] = (byte) (cycles >> 8);
        payload[9] = (byte) cycles;
        payload[16] = (byte) (status >> 8);
        payload[17] = (byte) status;
        payload[19] = (byte) soc;
        return payload;
    }

    /**
     * 0xDD, command, status 0, length, payload, checksum (0x10000 - length - payload sum), 0x77.
     */
    private static byte[] reply(int command, byte[] payload) {
        // For basicInfo(0x0020, 87, 12) the sum is 23 + 12 + 0x20 + 87 = 154, so the checksum is
        // 0x10000 - 154 = 0xFF66.
        int sum = payload.length;
        for (byte b : payload) {
            sum += b & 0xFF;
        }
        int checksum = 0x10000 - sum;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xDD);
        out.write(command);
        out.write(0);
        out.write(payload.length);
        out.write(payload, 0, payload.length);
        // write(int) keeps only the low 8 bits, so these two calls emit 0xFF and 0x66 for the
        // example, and the whole frame is 4 + 23 + 3 = 30 bytes.
        out.write(checksum >> 8);
        out.write(checksum);
        out.write(0x77);
        return out.toByteArray();
    }
}
