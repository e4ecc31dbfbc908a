/*
 * Binds a layout whose NestedScrollView root holds a title, a WebView, an image and a caption, and
 * exposes the root both through getRoot and through a public scrollView field. inflate builds the
 * tree and passes it to bind. bind checks the child IDs in order and throws with the resource name
 * of the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * 布局的视图绑定类。
 * 嵌入控件：
 * - TextView: webTitle
 * - WebView: webView
 * - ImageView: webImage
 * - NestedScrollView: scrollView
 * - TextView: webCaption
 */
public final class NestedWebBinding {

    private NestedWebBinding(NestedScrollView rootView, TextView webTitle, WebView webView,
            ImageView webImage, NestedScrollView scrollView, TextView webCaption) {
        this.rootView = rootView;
        this.webTitle = webTitle;
        this.webView = webView;
        this.webImage = webImage;
        // scrollView receives the same root object that is stored in rootView, so scrollView ==
        // getRoot().
        this.scrollView = scrollView;
        this.webCaption = webCaption;
    }

    private final NestedScrollView rootView;

    public final TextView webTitle;

    public final WebView webView;

    public final ImageView webImage;

    public final NestedScrollView scrollView;

    public final TextView webCaption;

    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static NestedWebBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.nested_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NestedWebBinding bind(@NonNull View rootView) {
        // 任一必需视图缺失时跳出，并报告其资源 ID
        int id;
missingId: {
            id = ViewIds.web_title;
            TextView webTitle = ViewBindings.findChildViewById(rootView, id);
            if (webTitle == null) {
                break missingId;
            }

            id = ViewIds.web_view;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            id = ViewIds.web_image;
            ImageView webImage = ViewBindings.findChildViewById(rootView, id);
            if (webImage == null) {
                break missingId;
            }

            // The scroll view is the root, so it is taken by a cast between the lookups; a wrong
            // root type throws ClassCastException only after title, web view and image were found.
            NestedScrollView scrollView = (NestedScrollView) rootView;

            id = ViewIds.web_caption;
            TextView webCaption = ViewBindings.findChildViewById(rootView, id);
            if (webCaption == null) {
                break missingId;
            }

            // scrollView fills both slots, so getRoot() == scrollView.
            return new NestedWebBinding(scrollView, webTitle, webView, webImage, scrollView,
                    webCaption);
        }
        // The message names the failed ID by its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
