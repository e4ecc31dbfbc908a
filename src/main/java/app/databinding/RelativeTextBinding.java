/*
 * Binds an already-inflated RelativeLayout tree that holds one text view, and exposes it under two
 * field names. bind looks the text view up by ID and throws with its resource name when it is
 * absent.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import app.ids.ViewIds;

/**
 * 布局的视图绑定类。
 * 嵌入控件：
 * - TextView: relativeText
 */
public final class RelativeTextBinding {

    private RelativeTextBinding(RelativeLayout rootView, TextView relativeText) {
        this.rootView = rootView;
        this.relativeText = relativeText;
        // versionText is an alias that references the same TextView as relativeText.
        this.versionText = this.relativeText;
    }

    private final RelativeLayout rootView;

    public final TextView relativeText;

    public final TextView versionText;

    @NonNull
    public static RelativeTextBinding bind(@NonNull View rootView) {
        // 任一必需视图缺失时跳出，并报告其资源 ID
        int id;
missingId: {
            id = ViewIds.relative_text;
            TextView relativeText = ViewBindings.findChildViewById(rootView, id);
            if (relativeText == null) {
                break missingId;
            }

            // The root must be a RelativeLayout; this cast is reached only after the text view was
            // found.
            return new RelativeTextBinding((RelativeLayout) rootView, relativeText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
