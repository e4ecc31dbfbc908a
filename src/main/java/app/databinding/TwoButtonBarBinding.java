/*
 * Binds the LayoutIds.twoButtonBar layout, a ConstraintLayout root with two image buttons and a
 * text label, in the same shape as ButtonRowBinding. inflate builds the tree and calls bind. bind
 * resolves each child by id and returns a complete binding, or throws on the first one that is
 * absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class TwoButtonBarBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final ImageButton firstButton;

  @NonNull public final TextView labelText;

  @NonNull public final ImageButton secondButton;

  private TwoButtonBarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton firstButton,
      @NonNull ImageButton secondButton, @NonNull TextView labelText) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.labelText = labelText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoButtonBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the optional addView decides placement; a null parent with
    // attachToParent true throws NullPointerException.
    View root = inflater.inflate(LayoutIds.twoButtonBar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoButtonBarBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, whose id is then reported.
    int id;
    missingId: {
      id = ViewIds.barFirstButton;
      ImageButton firstButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      // secondButton is read from ViewIds.toolbarButton, the id ButtonRowBinding binds to
      // firstButton, so the same id maps to different fields in the two bindings.
      id = ViewIds.toolbarButton;
      ImageButton secondButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // The label uses the shared ViewIds.labelText, also looked up by IconLabelBinding; it is
      // checked last, so it is named only if both buttons were found.
      id = ViewIds.labelText;
      TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new TwoButtonBarBinding((ConstraintLayout) rootView, firstButton, secondButton,
          labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
