/*
 * Gives typed access to the edittext_switch layout: an edit text, a label, a SwitchCompat toggle
 * and a caption under a FrameLayout root. Either inflate overload creates the layout and ends in
 * bind, which resolves the four children in order and builds the object only when all exist. This
 * is the only class here with a one-argument inflate, which produces a detached view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import res.LayoutIds;
import res.ViewIds;

public final class EditTextSwitchBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText input;

  @NonNull
  public final TextView label;

  @NonNull
  public final SwitchCompat toggle;

  @NonNull
  public final TextView caption;

  private EditTextSwitchBinding(@NonNull FrameLayout rootView, @NonNull EditText input,
      @NonNull TextView label, @NonNull SwitchCompat toggle, @NonNull TextView caption) {
    this.rootView = rootView;
    this.input = input;
    this.label = label;
    this.toggle = toggle;
    this.caption = caption;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTextSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the inflater returns the layout root itself, which bind casts to
    // FrameLayout.
    View root = inflater.inflate(LayoutIds.edittext_switch, parent, false);
    // A null parent is only passed through when attachToParent is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextSwitchBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.input;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = ViewIds.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = ViewIds.toggle;
      // The generic result is assigned as SwitchCompat, so the view under this id must be that
      // class or a subclass, or a ClassCastException is thrown here.
      SwitchCompat toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = ViewIds.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws.
      return new EditTextSwitchBinding((FrameLayout) rootView, input, label, toggle, caption);
    }
    // Reached only through a break, when id names the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
