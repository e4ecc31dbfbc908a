/*
 * Receives one callback per decoded message; both integer types arrive through onValue.
 */
package frame.codec;

public interface MessageHandler {
  void onAck();
  void onText(TextPayload payload);
  void onFlag(BooleanPayload payload);
  void onNamedEntry(NamedBytePayload payload);
  void onValue(IntPayload payload);
}
