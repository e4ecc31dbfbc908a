package codec;

/**
 * Receives the text decoded from a packet.
 */
public interface StringSink {

    void accept(String value);
}
