/*
 * Binds the LayoutIds.mainScreen layout: a ConstraintLayout root with a swipe-to-refresh
 * container, a title text, a recycler list and a bottom navigation bar. inflate builds the tree
 * and delegates to bind. bind looks up the four children by id in a fixed order and casts each
 * one. It returns a binding only if all four are found; otherwise it throws, naming the first
 * absent id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.viewbinding.ViewBindings;

public final class MainScreenBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final BottomNavigationView bottomNav;

  @NonNull public final SwipeRefreshLayout refreshLayout;

  @NonNull public final RecyclerView recyclerView;

  @NonNull public final TextView titleText;

  private MainScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull RecyclerView recyclerView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflated root gets matching layout params, while attachment is left
    // to addView below; that call needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.mainScreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, whose id is then reported.
    int id;
    missingId: {
      // The lookup order is refreshLayout, titleText, recyclerView, bottomNav, and the first null
      // ends the search. For example, a layout without its title text fails on titleText, even if
      // bottomNav is missing too.
      id = ViewIds.refreshLayout;
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // ViewIds.recyclerView and ViewIds.bottomNav are the same ids BottomNavBinding looks up, so
      // the two layouts can share the one id value.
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

      // The root cast comes last; a root that is not a ConstraintLayout throws ClassCastException
      // only after all four children were found.
      return new MainScreenBinding((ConstraintLayout) rootView, bottomNav, refreshLayout,
          recyclerView, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
