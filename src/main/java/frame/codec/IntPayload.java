/*
 * Immutable four-byte integer carried by value and count messages.
 */
package frame.codec;

public final class IntPayload {
  private final int value;

  public IntPayload(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
