/*
 * Binds an already-inflated tree with a ConstraintLayout root that holds detail text, an image,
 * two buttons, a nested scroll view and a check box. Only bind is offered, so the caller must
 * inflate the layout and pass in its root. bind resolves the six children in a fixed order, throws
 * naming the first one missing, and builds the binding only when all six are found.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import app.ids.ViewIds;

/**
 * 布局的视图绑定类。
 * 嵌入控件：
 * - TextView: detailText
 * - ImageView: detailImage
 * - Button: detailPrimaryButton
 * - NestedScrollView: detailScroll
 * - CheckBox: detailCheckBox
 * - Button: detailSecondaryButton
 */
public final class ConstraintDetailBinding {

    private ConstraintDetailBinding(ConstraintLayout rootView, TextView detailText,
            ImageView detailImage, Button detailPrimaryButton, NestedScrollView detailScroll,
            CheckBox detailCheckBox, Button detailSecondaryButton) {
        this.rootView = rootView;
        this.detailText = detailText;
        this.detailImage = detailImage;
        this.detailPrimaryButton = detailPrimaryButton;
        this.detailScroll = detailScroll;
        this.detailCheckBox = detailCheckBox;
        this.detailSecondaryButton = detailSecondaryButton;
    }

    private final ConstraintLayout rootView;

    public final TextView detailText;

    public final ImageView detailImage;

    public final Button detailPrimaryButton;

    public final NestedScrollView detailScroll;

    public final CheckBox detailCheckBox;

    public final Button detailSecondaryButton;

    @NonNull
    public static ConstraintDetailBinding bind(@NonNull View rootView) {
        // 任一必需视图缺失时跳出，并报告其资源 ID
        int id;
// With six lookups in sequence, id records whichever one is in progress; for example, if
// detail_scroll and detail_check_box are both absent, only detail_scroll is named.
missingId: {
            id = ViewIds.detail_text;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = ViewIds.detail_image;
            ImageView detailImage = ViewBindings.findChildViewById(rootView, id);
            if (detailImage == null) {
                break missingId;
            }

            id = ViewIds.detail_primary_button;
            Button detailPrimaryButton = ViewBindings.findChildViewById(rootView, id);
            if (detailPrimaryButton == null) {
                break missingId;
            }

            // Here the scroll view is looked up as a child, not taken from the root, so it must be
            // a descendant of the root view.
            id = ViewIds.detail_scroll;
            NestedScrollView detailScroll = ViewBindings.findChildViewById(rootView, id);
            if (detailScroll == null) {
                break missingId;
            }

            id = ViewIds.detail_check_box;
            CheckBox detailCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (detailCheckBox == null) {
                break missingId;
            }

            id = ViewIds.detail_secondary_button;
            Button detailSecondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (detailSecondaryButton == null) {
                break missingId;
            }

            // The root cast happens only after all six children were found; a root that is not a
            // ConstraintLayout then fails with ClassCastException.
            return new ConstraintDetailBinding((ConstraintLayout) rootView, detailText, detailImage,
                    detailPrimaryButton, detailScroll, detailCheckBox, detailSecondaryButton);
        }
        // Builds the message from the resource name of the ID that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
