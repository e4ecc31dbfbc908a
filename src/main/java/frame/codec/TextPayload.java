/*
 * Text of a text message; null when the length was zero.
 */
package frame.codec;

public final class TextPayload {
  private final String text;

  public TextPayload(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
