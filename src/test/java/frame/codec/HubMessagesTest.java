/*
 * Tests the hub message codecs by round trips. MessageEncoder output goes into MessageDecoder, and
 * PacketEncoder output goes into PacketDecoder. decode returns whether the frame was accepted.
 * Handler throws on every callback, so a test overrides only the callback it expects, and any
 * other dispatch fails the test.
 */
package frame.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import codec.Packet;
import codec.PacketDecoder;
import codec.PacketEncoder;
import model.HubVersion;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * Messages between a hub and its clients.
 */
public class HubMessagesTest {

    @Test
    public void namedEntryComesBackAsWritten() {
        // Encodes a named entry with type 3, the given name and value 7; the decoder must hand
        // back the same three fields.
        byte[] frame = new MessageEncoder().encodeNamedEntry(new NamedBytePayload((byte) 3, "SmartBat-A1234", 7));
        AtomicReference<NamedBytePayload> received = new AtomicReference<>();

        assertTrue(new MessageDecoder().decode(frame, new Handler() {
            @Override
            public void onNamedEntry(NamedBytePayload payload) {
                received.set(payload);
            }
        }));
        assertEquals("SmartBat-A1234", received.get().getName());
        assertEquals(3, received.get().getType());
        assertEquals(7, received.get().getValue());
    }

    @Test
    public void unknownTagIsRefused() {
        // This frame must be refused with false. Since every Handler method throws, reaching none
        // of them shows nothing was dispatched.
        assertFalse(new MessageDecoder().decode(new byte[]{0x55, 1, 2, 3, 4}, new Handler()));
    }

    @Test
    public void versionPacketGivesProtocolVersion() {
        // Packet.of is given the bytes 1 and 2 and the number 175. HubVersion read from the
        // decoded packet must report protocol 2 and software 175.
        byte[] value = new PacketEncoder().encode(Packet.of((byte) 1, (byte) 2, 175));
        AtomicReference<HubVersion> version = new AtomicReference<>();

        assertTrue(new PacketDecoder().decode(value, packet -> version.set(HubVersion.of(packet))));
        assertEquals(2, version.get().protocolVersion());
        assertEquals(175, version.get().softwareVersion());
    }

    /**
     * A MessageHandler that fails on any callback; tests subclass it and override only the
     * callback they expect.
     */
    private static class Handler implements MessageHandler {
        @Override
        public void onAck() {
            throw new AssertionError("ack");
        }

        @Override
        public void onText(TextPayload payload) {
            throw new AssertionError("text");
        }

        @Override
        public void onFlag(BooleanPayload payload) {
            throw new AssertionError("flag");
        }

        @Override
        public void onNamedEntry(NamedBytePayload payload) {
            throw new AssertionError("entry");
        }

        @Override
        public void onValue(IntPayload payload) {
            throw new AssertionError("value");
        }
    }
}
