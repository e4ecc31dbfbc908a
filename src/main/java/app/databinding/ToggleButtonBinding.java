/*
 * Binds the toggle_button layout, whose root is itself an AppCompatToggleButton with no children
 * to find. bind only casts the root, so getRoot and toggle always return the same object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatToggleButton;

import res.LayoutIds;

public final class ToggleButtonBinding {
  @NonNull
  private final AppCompatToggleButton rootView;

  @NonNull
  public final AppCompatToggleButton toggle;

  private ToggleButtonBinding(@NonNull AppCompatToggleButton rootView,
      @NonNull AppCompatToggleButton toggle) {
    this.rootView = rootView;
    this.toggle = toggle;
  }

  @NonNull
  public AppCompatToggleButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ToggleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.toggle_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToggleButtonBinding bind(@NonNull View rootView) {
    // No lookup dereferences rootView before the cast, and casting null succeeds, so without this
    // check a binding with null fields could be built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The toggle field is the root view itself, not a child; a root of another type throws
    // ClassCastException.
    AppCompatToggleButton toggle = (AppCompatToggleButton) rootView;

    return new ToggleButtonBinding((AppCompatToggleButton) rootView, toggle);
  }
}
