package moonrayargs;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Typed arguments of the Peldevik controller settings destination, as a deep link hands them over:
 * peldevik_controller_id is required and never null; is_opened_from_notification defaults to
 * false.
 */
public class ProfileArgs {
  private final HashMap arguments = new HashMap();

  private ProfileArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  /**
   * Writes the keys the destination reads, the flag always.
   */
  public Bundle toBundle() {
    Bundle __outBundle = new Bundle();
    if (arguments.containsKey("peldevik_controller_id")) {
      __outBundle.putString("peldevik_controller_id", (String) arguments.get("peldevik_controller_id"));
    }
    __outBundle.putBoolean("is_opened_from_notification", arguments.containsKey("is_opened_from_notification") ? (Boolean) arguments.get("is_opened_from_notification") : false);
    return __outBundle;
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(String peldevikControllerId) {
      if (peldevikControllerId == null) {
        throw new IllegalArgumentException("Argument \"peldevik_controller_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("peldevik_controller_id", peldevikControllerId);
    }

    /**
     * Marks the destination as opened from a notification.
     */
    @SuppressWarnings("unchecked")
    public Builder setFlag(boolean isOpenedFromNotification) {
      this.arguments.put("is_opened_from_notification", isOpenedFromNotification);
      return this;
    }

    public ProfileArgs build() {
      return new ProfileArgs(arguments);
    }
  }
}
