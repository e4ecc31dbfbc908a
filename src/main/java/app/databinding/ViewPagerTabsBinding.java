/*
 * Binds the view_pager_tabs layout, whose root is a ViewPager containing a TabLayout. bind uses
 * the root as the pager and finds the tabs among its children, throwing with the resource name
 * when they are absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import res.LayoutIds;
import res.ViewIds;

public final class ViewPagerTabsBinding {
  @NonNull
  private final ViewPager rootView;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TabLayout tabs;

  private ViewPagerTabsBinding(@NonNull ViewPager rootView, @NonNull ViewPager pager,
      @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.pager = pager;
    this.tabs = tabs;
  }

  @NonNull
  public ViewPager getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPagerTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.view_pager_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagerTabsBinding bind(@NonNull View rootView) {
    // The cast runs before the tabs lookup, so a root that is not a ViewPager throws
    // ClassCastException before any missing-id check.
    ViewPager pager = (ViewPager) rootView;

    int id;
    missingId: {
      id = ViewIds.tabs;
      // The lookup searches the pager's children, so the TabLayout must sit inside the ViewPager
      // in the layout.
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // pager and rootView refer to the same ViewPager object.
      return new ViewPagerTabsBinding((ViewPager) rootView, pager, tabs);
    }
    // Reached only when the tabs lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
