/*
 * Binds a CoordinatorLayout that contains an included toolbar layout. bind finds the included
 * content view and passes it to ToolbarBinding.bind, then finds a Toolbar under the same root,
 * throwing if either lookup returns null. Both inflate overloads create the tree from the layout
 * resource and finish through bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import androidx.viewbinding.ViewBindings;

public final class CoordinatorToolbarBinding {
    private final CoordinatorLayout root;
    public final ToolbarBinding toolbarInclude;
    public final Toolbar toolbar;

    private CoordinatorToolbarBinding(final CoordinatorLayout root, final ToolbarBinding toolbarInclude,
                                      final Toolbar toolbar) {
        this.root = root;
        this.toolbarInclude = toolbarInclude;
        this.toolbar = toolbar;
    }

    public CoordinatorLayout getRoot() {
        return this.root;
    }

    public static CoordinatorToolbarBinding bind(final View rootView) {
        int id = ResourceIdsC.primaryContent;
        final View contentView = ViewBindings.findChildViewById(rootView, id);
        if (contentView != null) {
            // The include is bound before the toolbar lookup, so any exception thrown by
            // ToolbarBinding.bind surfaces ahead of a missing-toolbar error.
            final ToolbarBinding toolbarInclude = ToolbarBinding.bind(contentView);
            id = ResourceIdsC.toolbar;
            final Toolbar toolbar = (Toolbar)ViewBindings.findChildViewById(rootView, id);
            if (toolbar != null) {
                return new CoordinatorToolbarBinding((CoordinatorLayout)rootView, toolbarInclude, toolbar);
            }
        }
        // id holds whichever lookup returned null, primaryContent or toolbar, and getResourceName
        // turns it into the resource name shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static CoordinatorToolbarBinding inflate(final LayoutInflater layoutInflater) {
        // With a null parent, the inflater has no parent to build layout parameters from, and the
        // returned root is not attached anywhere.
        return inflate(layoutInflater, null, false);
    }

    public static CoordinatorToolbarBinding inflate(final LayoutInflater layoutInflater,
                                                    final ViewGroup viewGroup, final boolean b) {
        final View inflate = layoutInflater.inflate(ResourceIdsE.coordinatorToolbar, viewGroup, false);
        if (b) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
