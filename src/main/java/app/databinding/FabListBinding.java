/*
 * Binds a ConstraintLayout screen holding a FloatingActionButton and a RecyclerView. inflate
 * creates the tree from the layout resource, and bind looks up both children by ID, returning the
 * binding or throwing with the name of the missing one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.viewbinding.ViewBindings;

public final class FabListBinding {
    private final ConstraintLayout root;
    public final FloatingActionButton fab;
    public final RecyclerView recyclerView;

    private FabListBinding(final ConstraintLayout root, final FloatingActionButton fab,
                           final RecyclerView recyclerView) {
        this.root = root;
        this.fab = fab;
        this.recyclerView = recyclerView;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * fab is checked first, so if both children are missing the message names the fab ID and the
     * RecyclerView is never searched.
     */
    public static FabListBinding bind(final View rootView) {
        int id = ResourceIdsC.fab;
        final FloatingActionButton fab = (FloatingActionButton)ViewBindings.findChildViewById(rootView, id);
        if (fab != null) {
            id = ResourceIdsC.recyclerView;
            final RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
            if (recyclerView != null) {
                return new FabListBinding((ConstraintLayout)rootView, fab, recyclerView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Only this three-argument overload exists here. Passing b as true requires a non-null
     * viewGroup, which receives the root after it is inflated with attachToRoot false.
     */
    public static FabListBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        final View inflate = layoutInflater.inflate(ResourceIdsE.fabList, viewGroup, false);
        if (b) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
