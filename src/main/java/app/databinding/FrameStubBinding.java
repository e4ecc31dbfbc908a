/*
 * Binds a frame layout holding a plain view and a view stub, and exposes the stub under two field
 * names. inflate builds the tree from the layout resource and passes it to bind. bind finds both
 * children by ID in order and throws naming the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * 布局的视图绑定类。
 * 嵌入控件：
 * - FrameLayout: rootView
 * - View: frameView
 * - ViewStub: frameViewStub
 */
public final class FrameStubBinding {

    private FrameStubBinding(FrameLayout rootView, View frameView, ViewStub frameViewStub) {
        this.rootView = rootView;
        this.frameView = frameView;
        this.frameViewStub = frameViewStub;
        // loadingStub is the same ViewStub object as frameViewStub.
        this.loadingStub = this.frameViewStub;
    }

    private final FrameLayout rootView;

    public final View frameView;

    public final ViewStub frameViewStub;
    public final ViewStub loadingStub;

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameStubBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.frame_stub, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameStubBinding bind(@NonNull View rootView) {
        // 任一必需视图缺失时跳出，并报告其资源 ID
        int id;
missingId: {
            id = ViewIds.frame_view;
            // frameView is typed as a plain View, so any kind of view carrying this ID satisfies
            // the lookup.
            View frameView = ViewBindings.findChildViewById(rootView, id);
            if (frameView == null) {
                break missingId;
            }

            id = ViewIds.frame_view_stub;
            // The stub must still be in the tree when bind runs; a ViewStub removes itself from
            // its parent once it is inflated, so binding after that would not find this ID.
            ViewStub frameViewStub = ViewBindings.findChildViewById(rootView, id);
            if (frameViewStub == null) {
                break missingId;
            }

            return new FrameStubBinding((FrameLayout) rootView, frameView, frameViewStub);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
