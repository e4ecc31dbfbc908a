package app.protocol.message;

import message.FrameDecoder;

/**
 * Builds the frames a hub sends (read by message.FrameDecoder): events are the handle, the code
 * and the payload; a read response is RESPONSE, the handle, the attribute and the payload; an
 * acknowledgement is the handle and the attribute; an error is UNSUPPORTED and the handle.
 */
public final class PacketBuilder {
    private static final int RESPONSE_HEADER = 3;

    private static byte[] frame(byte[] header, byte[] payload) {
        byte[] body = payload == null ? new byte[0] : payload;
        byte[] frame = new byte[header.length + body.length];
        System.arraycopy(header, 0, frame, 0, header.length);
        System.arraycopy(body, 0, frame, header.length, body.length);
        return frame;
    }

    /**
     * What is left of a packet of the given size for a read response's payload.
     */
    public int payloadCapacity(int packetSize) {
        return packetSize - RESPONSE_HEADER;
    }

    public byte[] buildNotification(byte handle, byte code, byte[] payload) {
        return frame(new byte[] {handle, code}, payload);
    }

    public byte[] buildReadResponse(byte handle, byte attribute, byte[] payload) {
        return frame(new byte[] {FrameDecoder.RESPONSE, handle, attribute}, payload);
    }

    public byte[] buildAck(byte handle, byte attribute) {
        return new byte[] {handle, attribute};
    }

    public byte[] buildError(byte handle, byte[] payload) {
        return frame(new byte[] {FrameDecoder.UNSUPPORTED, handle}, payload);
    }
}
