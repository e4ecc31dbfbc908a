/*
 * Wraps a layout whose root is a `SwitchCompat`. `bind` is the only way to create the binding; it
 * casts the given view once and stores it as both root and `toggle`.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

public final class SwitchBinding {
  @NonNull private final SwitchCompat rootView;

  @NonNull public final SwitchCompat toggle;

  private SwitchBinding(@NonNull SwitchCompat rootView, @NonNull SwitchCompat toggle) {
    this.rootView = rootView;
    this.toggle = toggle;
  }

  @NonNull
  public static SwitchBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    SwitchCompat toggle = (SwitchCompat) rootView;

    return new SwitchBinding((SwitchCompat) rootView, toggle);
  }
}
