package controllerargs;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Typed arguments of the Peldevik Boost settings destination, as a deep link hands them over:
 * boost_id is required and never null; opened_from_notification defaults to false.
 */
public class ControllerBundle {
  private final HashMap arguments = new HashMap();

  private ControllerBundle(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  /**
   * Writes the keys the destination reads, the flag always.
   */
  public Bundle toBundle() {
    Bundle __outBundle = new Bundle();
    if (arguments.containsKey("boost_id")) {
      __outBundle.putString("boost_id", (String) arguments.get("boost_id"));
    }
    __outBundle.putBoolean("opened_from_notification", arguments.containsKey("opened_from_notification") ? (Boolean) arguments.get("opened_from_notification") : false);
    return __outBundle;
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    public Builder(String boostId) {
      if (boostId == null) {
        throw new IllegalArgumentException("Argument \"boost_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("boost_id", boostId);
    }

    /**
     * Marks the destination as opened from a notification.
     */
    @SuppressWarnings("unchecked")
    public Builder setFlag(boolean openedFromNotification) {
      this.arguments.put("opened_from_notification", openedFromNotification);
      return this;
    }

    public ControllerBundle build() {
      return new ControllerBundle(arguments);
    }
  }
}
