/*
 * Binds an options panel in a `FrameLayout` root. `inflate` builds `ResourceIdsE.radioGroup`, and
 * `bind` resolves eight required children: a title, the `RadioGroup` and two `RadioButton`s, a
 * text field, a note, and a switch with its label. The two buttons are bound as their own fields
 * beside the group, so callers can address each button directly.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import androidx.viewbinding.ViewBindings;

public final class RadioGroupBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final TextView titleText;

  @NonNull public final RadioGroup radioGroup;

  @NonNull public final EditText editText;

  /**
   * `noteText` is found through `ResourceIdsC.optionLabel`, and the switch and its label through
   * `optionSwitch` and `optionSwitchLabel`. `SettingsBinding` binds the same three ids under the
   * names `subLabel`, `subToggle` and `footerText`.
   */
  @NonNull public final TextView noteText;

  /**
   * This is the framework `android.widget.Switch`. `SwitchCompat` does not extend it, so a layout
   * using `SwitchCompat` under this id fails the cast in `bind`.
   */
  @NonNull public final Switch toggle;

  @NonNull public final TextView toggleLabel;

  @NonNull public final RadioButton firstOption;

  @NonNull public final RadioButton secondOption;

  private RadioGroupBinding(@NonNull FrameLayout rootView, @NonNull TextView titleText,
      @NonNull RadioGroup radioGroup, @NonNull EditText editText, @NonNull TextView noteText,
      @NonNull Switch toggle, @NonNull TextView toggleLabel, @NonNull RadioButton firstOption,
      @NonNull RadioButton secondOption) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.radioGroup = radioGroup;
    this.editText = editText;
    this.noteText = noteText;
    this.toggle = toggle;
    this.toggleLabel = toggleLabel;
    this.firstOption = firstOption;
    this.secondOption = secondOption;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceIdsE.radioGroup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioGroupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ResourceIdsC.radioTitle;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIdsC.radioGroup;
      RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      // `EditTextBinding` and `SettingsBinding` also look up `ResourceIdsC.editText`. Each lookup
      // searches only beneath the `rootView` passed in, so sharing the id across layouts does not
      // mix up their views.
      id = ResourceIdsC.editText;
      EditText editText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = ResourceIdsC.optionLabel;
      TextView noteText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ResourceIdsC.optionSwitch;
      Switch toggle = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = ResourceIdsC.optionSwitchLabel;
      TextView toggleLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toggleLabel == null) {
        break missingId;
      }

      // The buttons are found by id anywhere beneath the root. `bind` does not check that they are
      // children of `radioGroup`.
      id = ResourceIdsC.firstOption;
      RadioButton firstOption = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (firstOption == null) {
        break missingId;
      }

      id = ResourceIdsC.secondOption;
      RadioButton secondOption = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (secondOption == null) {
        break missingId;
      }

      return new RadioGroupBinding((FrameLayout) rootView, titleText, radioGroup, editText, noteText,
          toggle, toggleLabel, firstOption, secondOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
