/*
 * Binds a layout with a NestedScrollView root that holds a title, a subtitle, a body text, a
 * button and a footer. The body and the button each have a second public field referencing the
 * same view. inflate creates the tree and passes it to bind. bind resolves the five children in a
 * fixed order and throws on the first missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * - TextView: nestedTitle
 * - TextView: nestedSubtitle
 * - TextView: nestedBody
 * - Button: nestedButton
 * - TextView: nestedFooter
 */
public final class NestedTextBinding {

    private NestedTextBinding(NestedScrollView rootView, TextView nestedTitle,
            TextView nestedSubtitle, TextView nestedBody, Button nestedButton,
            TextView nestedFooter) {
        this.rootView = rootView;
        this.nestedTitle = nestedTitle;
        this.nestedSubtitle = nestedSubtitle;
        this.nestedBody = nestedBody;
        // captionView is another name for nestedBody, and both refer to one TextView.
        this.captionView = this.nestedBody;
        this.nestedButton = nestedButton;
        // actionButton likewise references the same Button as nestedButton.
        this.actionButton = this.nestedButton;
        this.nestedFooter = nestedFooter;
    }

    private final NestedScrollView rootView;

    public final TextView nestedTitle;

    public final TextView nestedSubtitle;

    public final TextView nestedBody;

    public final TextView captionView;

    public final Button nestedButton;

    public final Button actionButton;

    public final TextView nestedFooter;

    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static NestedTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated without attaching so bind gets it directly; a true attachToParent
        // requires a non-null parent.
        View root = inflater.inflate(LayoutIds.nested_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NestedTextBinding bind(@NonNull View rootView) {
        // 任一必需视图缺失时跳出，并报告其资源 ID
        int id;
missingId: {
            // Five lookups run in order and stop at the first miss: a layout lacking nested_body
            // and nested_footer reports nested_body only.
            id = ViewIds.nested_title;
            TextView nestedTitle = ViewBindings.findChildViewById(rootView, id);
            if (nestedTitle == null) {
                break missingId;
            }

            id = ViewIds.nested_subtitle;
            TextView nestedSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (nestedSubtitle == null) {
                break missingId;
            }

            id = ViewIds.nested_body;
            TextView nestedBody = ViewBindings.findChildViewById(rootView, id);
            if (nestedBody == null) {
                break missingId;
            }

            id = ViewIds.nested_button;
            Button nestedButton = ViewBindings.findChildViewById(rootView, id);
            if (nestedButton == null) {
                break missingId;
            }

            id = ViewIds.nested_footer;
            TextView nestedFooter = ViewBindings.findChildViewById(rootView, id);
            if (nestedFooter == null) {
                break missingId;
            }

            // The cast happens only after all five children are found; the root must be a
            // NestedScrollView.
            return new NestedTextBinding((NestedScrollView) rootView, nestedTitle, nestedSubtitle,
                    nestedBody, nestedButton, nestedFooter);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
