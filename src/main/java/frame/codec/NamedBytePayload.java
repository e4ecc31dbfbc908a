/*
 * Type, name and small value of a named-entry message.
 */
package frame.codec;

public final class NamedBytePayload {
  private final byte type;
  private final String name;
  /**
   * Stored as an int, but the wire format carries it as one byte.
   */
  private final int value;

  public NamedBytePayload(byte type, String name, int value) {
    this.type = type;
    this.name = name;
    this.value = value;
  }

  public byte getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public int getValue() {
    return value;
  }
}
