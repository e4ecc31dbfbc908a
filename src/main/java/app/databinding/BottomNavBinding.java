/*
 * Gives typed access to the views of the LayoutIds.bottomNav layout: a ConstraintLayout root
 * holding a bottom navigation bar, a divider, an image and a recycler list. inflate builds the
 * view tree and passes its root to bind. bind finds each child by id, casts it to its widget type,
 * and then either returns a binding with every field set or throws, naming the first id it could
 * not find. Instances are made only through these two static methods, because the constructor is
 * private.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.viewbinding.ViewBindings;

public final class BottomNavBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout only after all four children were found;
   * callers reach it through getRoot.
   */
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final BottomNavigationView bottomNav;

  @NonNull public final View dividerView;

  @NonNull public final ImageView iconImage;

  @NonNull public final RecyclerView recyclerView;

  private BottomNavBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull View dividerView,
      @NonNull ImageView iconImage, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.dividerView = dividerView;
    this.iconImage = iconImage;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is still given to the inflater so it can build layout params for root, while
    // attaching is left to the step below. parent must be non-null when attachToParent is true, or
    // addView throws NullPointerException.
    View root = inflater.inflate(LayoutIds.bottomNav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomNavBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, whose id is then reported.
    int id;
    // The lookup order decides which id is reported: if navIconImage and bottomNav are both
    // absent, the message names navIconImage. Each cast throws ClassCastException if the view
    // found under that id has another type.
    missingId: {
      id = ViewIds.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ViewIds.navIconImage;
      ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.bottomNav;
      BottomNavigationView bottomNav = (BottomNavigationView) ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null views, so every public field of the
      // result is set.
      return new BottomNavBinding((ConstraintLayout) rootView, bottomNav, dividerView, iconImage,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
