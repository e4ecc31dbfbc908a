/*
 * Binds a detail layout whose root is a `NestedScrollView`. `inflate` creates the tree from
 * `ResourceIdsE.detail` and optionally attaches it. `bind` then resolves six required children: a
 * constraint `Barrier`, a progress bar, an image, a text, a list and a card. `bind` either returns
 * a binding with every field set or throws, so no field is ever null.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import androidx.viewbinding.ViewBindings;

public final class DetailBinding {
  /**
   * `getRoot` returns this scroll view; the six public fields are views found beneath it, not the
   * root itself.
   */
  @NonNull private final NestedScrollView rootView;

  /**
   * A `Barrier` is a `ConstraintLayout` helper, but it is still looked up like a view. Its id must
   * be in the layout, and it is the first id checked.
   */
  @NonNull public final Barrier barrier;

  @NonNull public final ProgressBar progressBar;

  @NonNull public final ImageView imageView;

  @NonNull public final TextView textView;

  @NonNull public final RecyclerView recyclerView;

  @NonNull public final CardView cardView;

  private DetailBinding(@NonNull NestedScrollView rootView, @NonNull Barrier barrier,
      @NonNull ProgressBar progressBar, @NonNull ImageView imageView,
      @NonNull TextView textView, @NonNull RecyclerView recyclerView,
      @NonNull CardView cardView) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.progressBar = progressBar;
    this.imageView = imageView;
    this.textView = textView;
    this.recyclerView = recyclerView;
    this.cardView = cardView;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // A null `parent` with `attachToParent` false gives a detached view with no parent layout
    // params. A null `parent` with `attachToParent` true throws `NullPointerException` at
    // `addView`.
    View root = inflater.inflate(ResourceIdsE.detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order and stop at the first null. For example, with both the image and
    // the card missing, the message names only the image id.
    missingId: {
      id = ResourceIdsC.barrier;
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = ResourceIdsC.detailProgressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIdsC.detailImage;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ResourceIdsC.detailText;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = ResourceIdsC.detailRecycler;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ResourceIdsC.detailCard;
      CardView cardView = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The root is cast to `NestedScrollView` only after every child is found, so a wrong root
      // type shows up as `ClassCastException` here.
      return new DetailBinding((NestedScrollView) rootView, barrier, progressBar, imageView,
          textView, recyclerView, cardView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
