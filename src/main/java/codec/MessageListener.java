/*
 * Callback that receives each Packet PacketDecoder.decode produces.
 */
package codec;

public interface MessageListener {
    void receive(Packet packet);
}
