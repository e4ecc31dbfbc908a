/*
 * Binds a layout that pairs a bottom navigation bar with a list in a `ConstraintLayout` root.
 * `inflate` builds `ResourceIdsE.navigationList`, and `bind` finds both children and stores them.
 * The two fields are independent; nothing here connects a menu selection to the list's content.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import androidx.viewbinding.ViewBindings;

public final class NavigationListBinding {
  @NonNull private final ConstraintLayout rootView;

  /**
   * `BottomNavigationView` comes from the Material components library. The cast at lookup requires
   * the view with this id to be that type, or a subclass of it.
   */
  @NonNull public final BottomNavigationView bottomNavigation;

  @NonNull public final RecyclerView recyclerView;

  private NavigationListBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses `parent` only for layout params; `attachToParent` then decides whether the
    // view is added, and it needs a non-null `parent` when true.
    View root = inflater.inflate(ResourceIdsE.navigationList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The navigation bar is checked first, so with both children missing the exception names the
      // bottom navigation id.
      id = ResourceIdsC.bottomNavigation;
      BottomNavigationView bottomNavigation = (BottomNavigationView) ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = ResourceIdsC.navigationRecycler;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new NavigationListBinding((ConstraintLayout) rootView, bottomNavigation,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
