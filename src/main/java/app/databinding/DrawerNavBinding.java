/*
 * Binds a DrawerLayout that holds a NavigationView and an included header layout. bind finds the
 * header view and hands it to NavHeaderBinding.bind, then finds the NavigationView, throwing with
 * the failing ID's name if a lookup returns null. inflate produces the tree and always ends in
 * bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import com.google.android.material.navigation.NavigationView;
import androidx.viewbinding.ViewBindings;

public final class DrawerNavBinding {
    private final DrawerLayout root;
    public final NavHeaderBinding navHeader;
    /**
     * drawerLayout refers to the same object as root, because bind passes the cast root view for
     * both.
     */
    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;

    private DrawerNavBinding(final DrawerLayout root, final NavHeaderBinding navHeader,
                             final DrawerLayout drawerLayout, final NavigationView navigationView) {
        this.root = root;
        this.navHeader = navHeader;
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;
    }

    public DrawerLayout getRoot() {
        return this.root;
    }

    public static DrawerNavBinding bind(final View rootView) {
        int id = ResourceIdsC.navHeader;
        final View navHeaderView = ViewBindings.findChildViewById(rootView, id);
        if (navHeaderView != null) {
            final NavHeaderBinding navHeader = NavHeaderBinding.bind(navHeaderView);
            // The cast runs after the header is bound but before the navigation lookup. A root of
            // another class therefore fails with ClassCastException even when the navigation view
            // is also missing.
            final DrawerLayout drawerLayout = (DrawerLayout)rootView;
            id = ResourceIdsC.navigationView;
            final NavigationView navigationView = (NavigationView)ViewBindings.findChildViewById(rootView, id);
            if (navigationView != null) {
                return new DrawerNavBinding(drawerLayout, navHeader, drawerLayout, navigationView);
            }
        }
        // id holds navHeader or navigationView, whichever lookup came back null, and any exception
        // from NavHeaderBinding.bind propagates before this point.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static DrawerNavBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static DrawerNavBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                                           final boolean b) {
        final View inflate = layoutInflater.inflate(ResourceIdsE.drawerNav, viewGroup, false);
        if (b) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
