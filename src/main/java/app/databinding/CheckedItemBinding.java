/*
 * Gives typed access to the checked_item layout: a title text and a checked text view under a
 * ConstraintLayout root. inflate creates the layout detached, optionally adds it to the parent and
 * hands the root to bind. bind looks up both children in order and builds the object only when
 * both exist; otherwise it throws with the name of the missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import res.LayoutIds;
import res.ViewIds;

public final class CheckedItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final CheckedTextView checkedText;

  private CheckedItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title,
      @NonNull CheckedTextView checkedText) {
    this.rootView = rootView;
    this.title = title;
    this.checkedText = checkedText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and calling addView later keeps the inflated root, not the parent, as the
    // value given to bind.
    View root = inflater.inflate(LayoutIds.checked_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckedItemBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.itemTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This id comes from the framework's android.R namespace rather than ViewIds, so the layout
      // must give its CheckedTextView the platform text1 id.
      id = android.R.id.text1;
      CheckedTextView checkedText = ViewBindings.findChildViewById(rootView, id);
      if (checkedText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws.
      return new CheckedItemBinding((ConstraintLayout) rootView, title, checkedText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
