package app.device.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import no.nordicsemi.android.ble.data.Data;

import org.junit.Test;

/**
 * The Peldevik controller's frames: requests carry the sequence byte, the command and a CRC-16
 * (Modbus, low byte first), and replies are taken only when their CRC matches. The expected CRC
 * bytes were worked out apart from the app's code.
 */
public class PeldevikFrameTest {

    @Test
    public void aStateRequestEndsWithItsCrc() {
        BatteryCommandEncoder encoder = new BatteryCommandEncoder();
        encoder.setSequence((byte) 1);

        assertArrayEquals(new byte[]{1, 3, -112, 61, 0, 1, 56, -58}, encoder.requestState());
    }

    @Test
    public void aRegisterReplyIsRead() {
        FrameParser.ShortMessage reply = new FrameParser().newLevelMessage();

        reply.handleFrame(new Data(new byte[]{1, 3, 2, 0, 42, 57, -101}));

        assertTrue(reply.isValid());
        assertEquals(42, reply.getValue());
    }

    @Test
    public void aReplyWithAWrongCrcIsRejected() {
        FrameParser.ShortMessage reply = new FrameParser().newLevelMessage();

        reply.handleFrame(new Data(new byte[]{1, 3, 2, 0, 42, 57, -100}));

        assertFalse(reply.isValid());
    }
}
