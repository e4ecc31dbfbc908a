/*
 * Binds the LayoutIds.recyclerProgress layout: a ConstraintLayout root with a title, a recycler
 * list and a second ConstraintLayout, plus a progress bar and a footer text. inflate builds the
 * tree and delegates to bind. bind looks up the five children by id in a fixed order and casts
 * each one. It returns a binding with all fields set, or throws, naming the first id that returned
 * null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class RecyclerProgressBinding {
  @NonNull private final ConstraintLayout rootView;

  /**
   * A second ConstraintLayout found by id below the root, so it is a different object from the one
   * getRoot returns.
   */
  @NonNull public final ConstraintLayout contentLayout;

  @NonNull public final TextView footerText;

  @NonNull public final ProgressBar progressBar;

  @NonNull public final RecyclerView recyclerView;

  @NonNull public final TextView titleText;

  private RecyclerProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView footerText,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.footerText = footerText;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater for layout params only; addView below does the attaching and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.recyclerProgress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerProgressBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, whose id is then reported.
    int id;
    missingId: {
      // Titles and the list are checked before the content views; if titleText and
      // contentFooterText are both absent, the message names titleText.
      id = ViewIds.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Needs a ConstraintLayout, or a subclass, under contentLayout; any other type throws
      // ClassCastException rather than the missing-view exception.
      id = ViewIds.contentLayout;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.contentProgressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.contentFooterText;
      TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root is cast last, after all five children were found; a root of another type throws
      // ClassCastException here.
      return new RecyclerProgressBinding((ConstraintLayout) rootView, contentLayout, footerText,
          progressBar, recyclerView, titleText);
    }
    // id still holds the value that failed, so the message names that resource in its
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
