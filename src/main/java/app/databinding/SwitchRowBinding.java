/*
 * Binds a row layout with a ConstraintLayout root that holds a switch and a label, each also
 * exposed under a second field name. inflate creates the tree from the layout resource and passes
 * it to bind. bind resolves the two children in order and throws with the resource name of the
 * first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * 布局的视图绑定类。
 * 嵌入控件：
 * - SwitchCompat: rowSwitch
 * - TextView: rowLabel
 */
public final class SwitchRowBinding {

    private SwitchRowBinding(ConstraintLayout rootView, SwitchCompat rowSwitch, TextView rowLabel) {
        this.rootView = rootView;
        this.rowSwitch = rowSwitch;
        // switchView and labelView are aliases, each referencing the same view as the field
        // assigned before it.
        this.switchView = this.rowSwitch;
        this.rowLabel = rowLabel;
        this.labelView = this.rowLabel;
    }

    private final ConstraintLayout rootView;

    public final SwitchCompat rowSwitch;

    public final SwitchCompat switchView;

    public final TextView rowLabel;

    public final TextView labelView;

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SwitchRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind always receives this root, then added to the parent only
        // when asked; that path needs a non-null parent.
        View root = inflater.inflate(LayoutIds.switch_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwitchRowBinding bind(@NonNull View rootView) {
        // 任一必需视图缺失时跳出，并报告其资源 ID
        int id;
missingId: {
            // The switch is checked first, so a row lacking both views reports row_switch.
            id = ViewIds.row_switch;
            SwitchCompat rowSwitch = ViewBindings.findChildViewById(rootView, id);
            if (rowSwitch == null) {
                break missingId;
            }

            id = ViewIds.row_label;
            TextView rowLabel = ViewBindings.findChildViewById(rootView, id);
            if (rowLabel == null) {
                break missingId;
            }

            // The root cast to ConstraintLayout happens after both children are found.
            return new SwitchRowBinding((ConstraintLayout) rootView, rowSwitch, rowLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
