/*
 * Binds the LayoutIds.recyclerLayout layout: a ConstraintLayout root containing a card, a
 * constraint Barrier, an icon, a progress bar, a title and a recycler list. inflate builds the
 * tree and passes the root to bind. bind finds each of the six children by id, casts it, and
 * returns a binding with every field set, or throws, naming the first id it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import androidx.viewbinding.ViewBindings;

public final class RecyclerLayoutBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final CardView cardView;

  /**
   * Barrier is a ConstraintLayout helper view; it is bound and checked like any other child, so a
   * layout without listBarrier fails to bind.
   */
  @NonNull public final Barrier barrier;

  @NonNull public final ImageView iconImage;

  @NonNull public final ProgressBar progressBar;

  @NonNull public final RecyclerView recyclerView;

  @NonNull public final TextView titleText;

  private RecyclerLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull Barrier barrier, @NonNull ImageView iconImage, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.barrier = barrier;
    this.iconImage = iconImage;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent so root gets layout params, but attaching is done only by
    // addView, which throws NullPointerException if parent is null while attachToParent is true.
    View root = inflater.inflate(LayoutIds.recyclerLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, whose id is then reported.
    int id;
    missingId: {
      // The icon is checked first, then the card, title, barrier, progress bar and list; with both
      // the icon and the list missing, the message names listIconImage.
      id = ViewIds.listIconImage;
      ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.listCardView;
      // This card is a child found by id, unlike the bindings whose CardView is the root; the root
      // here must be a ConstraintLayout.
      CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = ViewIds.listTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.listBarrier;
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = ViewIds.listProgressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Uses the shared ViewIds.recyclerView id rather than a list-prefixed one, which is also
      // looked up in MainScreenBinding, BottomNavBinding and RecyclerProgressBinding.
      id = ViewIds.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new RecyclerLayoutBinding((ConstraintLayout) rootView, cardView, barrier, iconImage,
          progressBar, recyclerView, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
