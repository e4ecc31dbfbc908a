package moonrayargs;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Typed arguments of the Peldevik controller details destination, as a deep link hands them over:
 * peldevik_controller_id is required and never null.
 */
public class PeldeVikArgs {
  private final HashMap arguments = new HashMap();

  private PeldeVikArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  /**
   * Writes the keys the destination reads.
   */
  public Bundle toBundle() {
    Bundle __outBundle = new Bundle();
    if (arguments.containsKey("peldevik_controller_id")) {
      __outBundle.putString("peldevik_controller_id", (String) arguments.get("peldevik_controller_id"));
    }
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

    public PeldeVikArgs build() {
      return new PeldeVikArgs(arguments);
    }
  }
}
