/*
 * Binds a ViewAnimator that holds two included pages. bind finds the first page under
 * primaryContent and binds it with RelativeTextBinding, then finds the second under
 * secondaryContent and binds it with ConstraintProgressBinding. Both inflate overloads create the
 * tree from the layout resource and finish through bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import androidx.viewbinding.ViewBindings;

public final class PageSwitcherBinding {
    private final ViewAnimator root;
    public final RelativeTextBinding firstPage;
    public final ConstraintProgressBinding secondPage;
    /**
     * pageSwitcher is the same ViewAnimator object as root.
     */
    public final ViewAnimator pageSwitcher;

    private PageSwitcherBinding(final ViewAnimator root, final RelativeTextBinding firstPage,
                                final ConstraintProgressBinding secondPage,
                                final ViewAnimator pageSwitcher) {
        this.root = root;
        this.firstPage = firstPage;
        this.secondPage = secondPage;
        this.pageSwitcher = pageSwitcher;
    }

    public ViewAnimator getRoot() {
        return this.root;
    }

    public static PageSwitcherBinding bind(final View rootView) {
        // primaryContent is the same ID constant CoordinatorToolbarBinding uses for its toolbar
        // include, but here it is bound as a different binding type.
        int id = ResourceIdsC.primaryContent;
        final View firstPageView = ViewBindings.findChildViewById(rootView, id);
        if (firstPageView != null) {
            final RelativeTextBinding firstPage = RelativeTextBinding.bind(firstPageView);
            id = ResourceIdsC.secondaryContent;
            final View secondPageView = ViewBindings.findChildViewById(rootView, id);
            if (secondPageView != null) {
                final ConstraintProgressBinding secondPage = ConstraintProgressBinding.bind(secondPageView);
                // The root is cast only after both pages are bound, so a root that is not a
                // ViewAnimator fails with ClassCastException once both includes have been found.
                final ViewAnimator viewAnimator = (ViewAnimator)rootView;
                return new PageSwitcherBinding(viewAnimator, firstPage, secondPage, viewAnimator);
            }
        }
        // id is primaryContent or secondaryContent, whichever search returned null. An exception
        // thrown inside either page's bind call propagates as it is and never reaches this line.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static PageSwitcherBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static PageSwitcherBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
                                              final boolean b) {
        final View inflate = layoutInflater.inflate(ResourceIdsE.pageSwitcher, viewGroup, false);
        if (b) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
