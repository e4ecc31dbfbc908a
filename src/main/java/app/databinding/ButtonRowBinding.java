/*
 * Binds the LayoutIds.buttonRow layout, a ConstraintLayout root with two image buttons and a text
 * label, so callers use typed fields instead of repeated id lookups. inflate creates the tree and
 * delegates to bind. bind resolves each child by id and returns a fully populated binding, or
 * throws on the first one that is absent.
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

public final class ButtonRowBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final ImageButton firstButton;

  @NonNull public final TextView labelText;

  @NonNull public final ImageButton secondButton;

  private ButtonRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton firstButton,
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
  public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the optional addView below decides where root is placed; a
    // null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(LayoutIds.buttonRow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonRowBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, whose id is then reported.
    int id;
    missingId: {
      // firstButton is read from ViewIds.toolbarButton, the same id TwoButtonBarBinding uses for
      // its secondButton. A missing view is reported in lookup order: firstButton, then
      // secondButton, then labelText.
      id = ViewIds.toolbarButton;
      ImageButton firstButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = ViewIds.rowSecondButton;
      ImageButton secondButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = ViewIds.rowLabelText;
      TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a ConstraintLayout throws
      // ClassCastException only after all three children were found.
      return new ButtonRowBinding((ConstraintLayout) rootView, firstButton, secondButton,
          labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
