/*
 * Binds the main screen's app bar layout: bind finds the app bar, the toolbar and the navigation
 * host container among the root's children, in that order, and returns a binding holding them with
 * the root, or throws naming the first id it could not find.
 */
package app.databinding;

import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;
import com.gallarex.btbattery.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * View binding of layout nav_header: The main screen's app bar and navigation host (nav_header), included in drawer_nav under navHeader.
 */
public final class NavHeaderBinding {

    private final CoordinatorLayout rootView;

    public final AppBarLayout navAppBar;
    /**
     * Typed as the AppCompat Toolbar, so the view with this id must be that class or a subclass
     * for the cast in bind to succeed.
     */
    public final Toolbar toolbar;
    /**
     * The container that hosts the navigation fragment; the binding only holds the view and does
     * not reach the fragment inside it.
     */
    public final FragmentContainerView navHostFragment;

    private NavHeaderBinding(CoordinatorLayout rootView, AppBarLayout navAppBar, Toolbar toolbar, FragmentContainerView navHostFragment) {
        this.rootView = rootView;
        this.navAppBar = navAppBar;
        this.toolbar = toolbar;
        this.navHostFragment = navHostFragment;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Throws NullPointerException naming the first view of the layout that is missing.
     */
    public static NavHeaderBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.navAppBar;
            AppBarLayout navAppBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (navAppBar == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.navHostFragment;
            FragmentContainerView navHostFragment = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
            if (navHostFragment == null) {
                break missingId;
            }

            // The root is cast to CoordinatorLayout only after all three lookups succeed.
            return new NavHeaderBinding((CoordinatorLayout) rootView, navAppBar, toolbar, navHostFragment);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
