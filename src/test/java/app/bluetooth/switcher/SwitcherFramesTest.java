/*
 * Checks the smart switcher's frame encoding and decoding without Bluetooth: CommandBuilder's
 * output is compared byte for byte, and ResponseFactory's state response is fed raw frames
 * directly.
 */
package app.bluetooth.switcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import no.nordicsemi.android.ble.data.Data;

import org.junit.Test;

/**
 * Smart switcher frames: 0xC5, body, 0xAA.
 */
public class SwitcherFramesTest {

    @Test
    public void switchCommandCarriesGateCodeAndPin() {
        byte[] expected = {(byte) 0xC5, 7, '1', '2', '3', '4', '5', '6', '7', '8', (byte) 0xAA};

        assertArrayEquals(expected, new CommandBuilder().buildSwitchCommand(2, false));
    }

    @Test
    public void stateReplyGivesBothOutputs() {
        ResponseFactory.SwitchStateResponse response = new ResponseFactory().newSwitchStateResponse();

        // The two bytes after 96 are read as the first and second output, 1 on and 0 off; no
        // device is needed, so null is passed.
        response.onDataReceived(null, new Data(new byte[]{(byte) 0xC5, 96, 1, 0, (byte) 0xAA}));

        assertTrue(response.isValid());
        assertTrue(response.isFirstSwitchOn());
        assertFalse(response.isSecondSwitchOn());
    }

    @Test
    public void replyWithoutEndMarkerIsInvalid() {
        ResponseFactory.SwitchStateResponse response = new ResponseFactory().newSwitchStateResponse();

        // Identical to the valid reply except the last byte, so the missing 0xAA alone makes it
        // invalid.
        response.onDataReceived(null, new Data(new byte[]{(byte) 0xC5, 96, 1, 0, 0}));

        assertFalse(response.isValid());
    }
}
