/*
 * Binds a settings panel in a `FrameLayout` root. `inflate` builds `ResourceIdsE.settings`, and
 * `bind` resolves eight required children and stores them: a label, a switch with its label, a
 * text input, a `ConstraintLayout` `Group`, and a second label, switch and footer text. The
 * binding exists only when all eight are found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import androidx.viewbinding.ViewBindings;

public final class SettingsBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final TextView label;

  @NonNull public final Switch toggle;

  @NonNull public final TextView toggleLabel;

  @NonNull public final EditText input;

  /**
   * A `Group` is a `ConstraintLayout` helper whose visibility setting applies to the views it
   * references. It is still looked up by id like any other child.
   */
  @NonNull public final Group group;

  @NonNull public final TextView subLabel;

  @NonNull public final Switch subToggle;

  @NonNull public final TextView footerText;

  private SettingsBinding(@NonNull FrameLayout rootView, @NonNull TextView label,
      @NonNull Switch toggle, @NonNull TextView toggleLabel, @NonNull EditText input,
      @NonNull Group group, @NonNull TextView subLabel, @NonNull Switch subToggle,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.label = label;
    this.toggle = toggle;
    this.toggleLabel = toggleLabel;
    this.input = input;
    this.group = group;
    this.subLabel = subLabel;
    this.subToggle = subToggle;
    this.footerText = footerText;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceIdsE.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ResourceIdsC.settingsLabel;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = ResourceIdsC.settingsToggle;
      Switch toggle = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = ResourceIdsC.settingsToggleLabel;
      TextView toggleLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toggleLabel == null) {
        break missingId;
      }

      // The field is named `input` but is found by `ResourceIdsC.editText`, the same id that
      // `RadioGroupBinding` and `EditTextBinding` bind as `editText`.
      id = ResourceIdsC.editText;
      EditText input = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = ResourceIdsC.optionGroup;
      Group group = (Group) ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      // `subLabel`, `subToggle` and `footerText` use `optionLabel`, `optionSwitch` and
      // `optionSwitchLabel`, which `RadioGroupBinding` binds as `noteText`, `toggle` and
      // `toggleLabel`. Changing one of these shared constants changes what both classes look up.
      id = ResourceIdsC.optionLabel;
      TextView subLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subLabel == null) {
        break missingId;
      }

      id = ResourceIdsC.optionSwitch;
      Switch subToggle = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (subToggle == null) {
        break missingId;
      }

      id = ResourceIdsC.optionSwitchLabel;
      TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root is cast only once all eight lookups succeed, so a missing child is reported ahead
      // of a wrong root type.
      return new SettingsBinding((FrameLayout) rootView, label, toggle, toggleLabel, input, group,
          subLabel, subToggle, footerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
