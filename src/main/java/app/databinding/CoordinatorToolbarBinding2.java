/*
 * Binds an already-inflated CoordinatorLayout tree that holds a toolbar, and exposes the root
 * through getRoot. bind looks up the toolbar among the root's children and throws with its
 * resource name when it is absent.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import app.ids.ViewIds;

/**
 * 布局的视图绑定类。
 * 嵌入控件：
 * - Toolbar: toolbar
 */
public final class CoordinatorToolbarBinding2 {

    private CoordinatorToolbarBinding2(CoordinatorLayout rootView, Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    private final CoordinatorLayout rootView;

    public final Toolbar toolbar;

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CoordinatorToolbarBinding2 bind(@NonNull View rootView) {
        // 任一必需视图缺失时跳出，并报告其资源 ID
        int id;
missingId: {
            // The toolbar is searched for below the root, so a root that is itself the toolbar
            // would not satisfy this lookup.
            id = ViewIds.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast requires the root to be a CoordinatorLayout.
            return new CoordinatorToolbarBinding2((CoordinatorLayout) rootView, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
