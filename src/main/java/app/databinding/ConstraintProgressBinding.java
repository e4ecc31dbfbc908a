/*
 * Binds an already-inflated loading layout with a ConstraintLayout root: a progress bar and a text
 * view. Each is also exposed under a second field name pointing at the same view. bind checks the
 * two IDs in order and throws with the resource name of the first one missing.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ids.ViewIds;

/**
 * 布局的视图绑定类。
 * 嵌入控件：
 * - ProgressBar: loadingProgress
 * - TextView: loadingText
 */
public final class ConstraintProgressBinding {

    private ConstraintProgressBinding(ConstraintLayout rootView, ProgressBar loadingProgress,
            TextView loadingText) {
        this.rootView = rootView;
        this.loadingProgress = loadingProgress;
        // progressBar and messageText are aliases of loadingProgress and loadingText, not separate
        // views.
        this.progressBar = this.loadingProgress;
        this.loadingText = loadingText;
        this.messageText = this.loadingText;
    }

    private final ConstraintLayout rootView;

    public final ProgressBar loadingProgress;

    public final ProgressBar progressBar;

    public final TextView loadingText;

    public final TextView messageText;

    @NonNull
    public static ConstraintProgressBinding bind(@NonNull View rootView) {
        // 任一必需视图缺失时跳出，并报告其资源 ID
        int id;
// If both views are absent, only loading_progress is reported, because it is checked first.
missingId: {
            id = ViewIds.loading_progress;
            ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
            if (loadingProgress == null) {
                break missingId;
            }

            id = ViewIds.loading_text;
            TextView loadingText = ViewBindings.findChildViewById(rootView, id);
            if (loadingText == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; the cast is reached only once both children
            // were found.
            return new ConstraintProgressBinding((ConstraintLayout) rootView, loadingProgress,
                    loadingText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
