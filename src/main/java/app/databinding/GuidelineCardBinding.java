/*
 * Binds a ConstraintLayout item laid out against four guidelines, with an image, a title, a
 * divider and a subtitle. inflate builds the tree from the layout resource and passes it to bind.
 * bind looks up the eight children by ID in a fixed order and constructs the binding only when all
 * of them are found; otherwise it throws a NullPointerException naming the first absent ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import androidx.viewbinding.ViewBindings;

public final class GuidelineCardBinding {
    private final ConstraintLayout root;
    /**
     * The guideline fields are declared start, top, end, bottom, and the constructor and bind keep
     * that same order. Because all four share one type, a reordering would still compile and
     * silently mislabel them.
     */
    public final Guideline guideStart;
    public final Guideline guideTop;
    public final Guideline guideEnd;
    public final Guideline guideBottom;
    public final ImageView imageView;
    public final TextView titleText;
    /**
     * divider is a plain View, so bind needs no cast for it and accepts any view class under its
     * ID.
     */
    public final View divider;
    public final TextView subtitleText;

    private GuidelineCardBinding(final ConstraintLayout root, final Guideline guideStart,
                                 final Guideline guideTop, final Guideline guideEnd,
                                 final Guideline guideBottom, final ImageView imageView,
                                 final TextView titleText, final View divider, final TextView subtitleText) {
        this.root = root;
        this.guideStart = guideStart;
        this.guideTop = guideTop;
        this.guideEnd = guideEnd;
        this.guideBottom = guideBottom;
        this.imageView = imageView;
        this.titleText = titleText;
        this.divider = divider;
        this.subtitleText = subtitleText;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Every lookup nests inside the previous null check, so id always equals the ID of the view
     * that failed. For example, if all four guidelines are found but itemImage is absent, the
     * message names itemImage.
     */
    public static GuidelineCardBinding bind(final View rootView) {
        int id = ResourceIdsC.itemGuideStart;
        final Guideline guideline = (Guideline)ViewBindings.findChildViewById(rootView, id);
        if (guideline != null) {
            id = ResourceIdsC.itemGuideTop;
            final Guideline guideline2 = (Guideline)ViewBindings.findChildViewById(rootView, id);
            if (guideline2 != null) {
                id = ResourceIdsC.itemGuideEnd;
                final Guideline guideline3 = (Guideline)ViewBindings.findChildViewById(rootView, id);
                if (guideline3 != null) {
                    id = ResourceIdsC.itemGuideBottom;
                    final Guideline guideline4 = (Guideline)ViewBindings.findChildViewById(rootView, id);
                    if (guideline4 != null) {
                        id = ResourceIdsC.itemImage;
                        // A found view that is not an ImageView throws ClassCastException here and
                        // never reaches the missing-view exception.
                        final ImageView imageView = (ImageView)ViewBindings.findChildViewById(rootView, id);
                        if (imageView != null) {
                            id = ResourceIdsC.itemTitle;
                            final TextView textView = (TextView)ViewBindings.findChildViewById(rootView, id);
                            if (textView != null) {
                                id = ResourceIdsC.itemDivider;
                                final View dividerView = ViewBindings.findChildViewById(rootView, id);
                                if (dividerView != null) {
                                    id = ResourceIdsC.itemSubtitle;
                                    final TextView textView2 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                    if (textView2 != null) {
                                        // The root is cast to ConstraintLayout only on success, so
                                        // a root of the wrong class goes unnoticed until all eight
                                        // children have been found.
                                        return new GuidelineCardBinding((ConstraintLayout)rootView, guideline, guideline2, guideline3, guideline4, imageView, textView, dividerView, textView2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * With attachToRoot false, bind receives the inflated item root itself. When b is true, that
     * root is then added to viewGroup, which must be non-null.
     */
    public static GuidelineCardBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        final View inflate = layoutInflater.inflate(ResourceIdsE.guidelineCard, viewGroup, false);
        if (b) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
