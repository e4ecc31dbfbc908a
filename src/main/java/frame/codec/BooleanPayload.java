/*
 * Immutable on/off value carried by flag messages in the codec.
 */
package frame.codec;

public final class BooleanPayload {
  private final boolean enabled;

  public BooleanPayload(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
