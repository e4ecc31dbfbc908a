/*
 * Wraps a screen layout rooted in a CoordinatorLayout and gives typed access to twenty of its
 * child views: a button, two images, four guidelines, three plain separator views, six text views,
 * a progress bar, two ConstraintLayouts and a toolbar. inflate creates the tree from the layout
 * resource and passes it to bind. bind finds every child by ID in a fixed order and either builds
 * the binding or throws a NullPointerException naming the first missing ID. The class only holds
 * references and adds no listeners or other state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import androidx.viewbinding.ViewBindings;

/**
 * Each public field is non-null once constructed, because bind calls the constructor only after
 * every lookup has returned a view.
 */
public final class DetailScreenBinding {
    /**
     * root is exposed only through getRoot. It is the same view that was passed to bind, cast to
     * CoordinatorLayout.
     */
    private final CoordinatorLayout root;
    public final Button confirmButton;
    public final ImageView iconImage;
    /**
     * The four guidelines share one type. Swapping their positions in the constructor call would
     * still compile but would attach the wrong guideline to each field, so the argument order in
     * bind must follow this parameter order.
     */
    public final Guideline guideStart;
    public final Guideline guideEnd;
    public final Guideline guideTop;
    public final Guideline guideBottom;
    /**
     * divider and the two separators are typed as plain View, so bind does no cast for them and
     * accepts a view of any class under those IDs.
     */
    public final View divider;
    public final TextView titleText;
    public final TextView subtitleText;
    public final ImageView avatarImage;
    public final ProgressBar progressBar;
    public final TextView statusText;
    /**
     * contentLayout and footerLayout are cast to ConstraintLayout. A view of another class under
     * those IDs makes bind throw ClassCastException instead of the missing-view exception.
     */
    public final ConstraintLayout contentLayout;
    public final View separatorTop;
    public final View separatorBottom;
    public final TextView labelOne;
    public final TextView labelTwo;
    public final TextView labelThree;
    public final ConstraintLayout footerLayout;
    /**
     * toolbar is found through the shared toolbar ID constant, the same one
     * CoordinatorToolbarBinding looks up.
     */
    public final Toolbar toolbar;

    /**
     * The constructor is private, so instances come only from bind, which passes only non-null
     * views.
     */
    private DetailScreenBinding(final CoordinatorLayout root, final Button confirmButton,
                                final ImageView iconImage, final Guideline guideStart,
                                final Guideline guideEnd, final Guideline guideTop,
                                final Guideline guideBottom, final View divider, final TextView titleText,
                                final TextView subtitleText, final ImageView avatarImage,
                                final ProgressBar progressBar, final TextView statusText,
                                final ConstraintLayout contentLayout, final View separatorTop,
                                final View separatorBottom, final TextView labelOne, final TextView labelTwo,
                                final TextView labelThree, final ConstraintLayout footerLayout,
                                final Toolbar toolbar) {
        this.root = root;
        this.confirmButton = confirmButton;
        this.iconImage = iconImage;
        this.guideStart = guideStart;
        this.guideEnd = guideEnd;
        this.guideTop = guideTop;
        this.guideBottom = guideBottom;
        this.divider = divider;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.avatarImage = avatarImage;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.contentLayout = contentLayout;
        this.separatorTop = separatorTop;
        this.separatorBottom = separatorBottom;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.footerLayout = footerLayout;
        this.toolbar = toolbar;
    }

    public CoordinatorLayout getRoot() {
        return this.root;
    }

    /**
     * Each step stores the ID it is about to search in id, fetches the view, and nests the next
     * step inside its null check, so the first null ends the chain. With twenty lookups, the first
     * failure wins: if both detailTitle and toolbar are absent, the exception names detailTitle
     * and the toolbar is never searched.
     */
    public static DetailScreenBinding bind(final View rootView) {
        int id = ResourceIdsC.confirmButton;
        // The cast runs before the null check, and casting null is legal in Java. The null checks
        // therefore detect missing views, and a cast fails only when a view of the wrong class is
        // found.
        final Button button = (Button)ViewBindings.findChildViewById(rootView, id);
        if (button != null) {
            id = ResourceIdsC.detailIcon;
            final ImageView imageView = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if (imageView != null) {
                id = ResourceIdsC.detailGuideStart;
                final Guideline guideline = (Guideline)ViewBindings.findChildViewById(rootView, id);
                if (guideline != null) {
                    id = ResourceIdsC.detailGuideEnd;
                    final Guideline guideline2 = (Guideline)ViewBindings.findChildViewById(rootView, id);
                    if (guideline2 != null) {
                        id = ResourceIdsC.detailGuideTop;
                        final Guideline guideline3 = (Guideline)ViewBindings.findChildViewById(rootView, id);
                        if (guideline3 != null) {
                            id = ResourceIdsC.detailGuideBottom;
                            final Guideline guideline4 = (Guideline)ViewBindings.findChildViewById(rootView, id);
                            if (guideline4 != null) {
                                id = ResourceIdsC.detailDivider;
                                final View dividerView = ViewBindings.findChildViewById(rootView, id);
                                if (dividerView != null) {
                                    id = ResourceIdsC.detailTitle;
                                    final TextView textView = (TextView)ViewBindings.findChildViewById(rootView, id);
                                    if (textView != null) {
                                        id = ResourceIdsC.detailSubtitle;
                                        final TextView textView2 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                        if (textView2 != null) {
                                            id = ResourceIdsC.detailAvatar;
                                            final ImageView imageView2 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                            if (imageView2 != null) {
                                                id = ResourceIdsC.detailProgress;
                                                final ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(rootView, id);
                                                if (progressBar != null) {
                                                    id = ResourceIdsC.detailStatus;
                                                    final TextView textView3 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                    if (textView3 != null) {
                                                        id = ResourceIdsC.detailContent;
                                                        final ConstraintLayout constraintLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
                                                        if (constraintLayout != null) {
                                                            id = ResourceIdsC.detailSeparatorTop;
                                                            final View separatorTopView = ViewBindings.findChildViewById(rootView, id);
                                                            if (separatorTopView != null) {
                                                                id = ResourceIdsC.detailSeparatorBottom;
                                                                final View separatorBottomView = ViewBindings.findChildViewById(rootView, id);
                                                                if (separatorBottomView != null) {
                                                                    id = ResourceIdsC.detailLabelOne;
                                                                    final TextView textView4 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                    if (textView4 != null) {
                                                                        id = ResourceIdsC.detailLabelTwo;
                                                                        final TextView textView5 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                        if (textView5 != null) {
                                                                            id = ResourceIdsC.detailLabelThree;
                                                                            final TextView textView6 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                            if (textView6 != null) {
                                                                                id = ResourceIdsC.detailFooter;
                                                                                final ConstraintLayout constraintLayout2 = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
                                                                                if (constraintLayout2 != null) {
                                                                                    // The toolbar is the last lookup, so it is reported
                                                                                    // as missing only when every other child was found.
                                                                                    id = ResourceIdsC.toolbar;
                                                                                    final Toolbar toolbar = (Toolbar)ViewBindings.findChildViewById(rootView, id);
                                                                                    if (toolbar != null) {
                                                                                        // The root is cast only after all lookups succeed. A
                                                                                        // root that is not a CoordinatorLayout therefore
                                                                                        // throws ClassCastException, and only when every
                                                                                        // child exists.
                                                                                        return new DetailScreenBinding((CoordinatorLayout)rootView, button, imageView, guideline, guideline2, guideline3, guideline4, dividerView, textView, textView2, imageView2, progressBar, textView3, constraintLayout, separatorTopView, separatorBottomView, textView4, textView5, textView6, constraintLayout2, toolbar);
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This throw is reached only when some lookup returned null, since the successful path
        // returns above. getResourceName converts the numeric ID kept in id into its resource name
        // for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * This overload inflates with no parent and no attachment, so the returned root stands alone
     * until the caller adds it somewhere.
     */
    public static DetailScreenBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * viewGroup is passed to the inflater only as a source of layout parameters, with attachToRoot
     * false. Attaching there would make inflate return the parent instead of the inflated root.
     * When b is true the root is added here, so viewGroup must then be non-null.
     */
    public static DetailScreenBinding inflate(final LayoutInflater layoutInflater,
                                              final ViewGroup viewGroup, final boolean b) {
        final View inflate = layoutInflater.inflate(ResourceIdsE.detailScreen, viewGroup, false);
        if (b) {
            viewGroup.addView(inflate);
        }
        // bind runs after the optional addView. If a view is missing, the exception is thrown with
        // the root already attached to viewGroup when b is true.
        return bind(inflate);
    }
}
