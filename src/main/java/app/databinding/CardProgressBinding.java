/*
 * Binds a progress card layout whose root view is itself the card, and collects a barrier, a
 * content-loading progress bar, title and subtitle text, and two images. Each of these views
 * except the barrier and the progress bar can also be reached through a second public field that
 * points at the same object, so code using either name works on one view. inflate creates the tree
 * and hands it to bind. bind checks the six child IDs in a fixed order and throws on the first one
 * that is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBindings;

import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * 布局的视图绑定类。
 * 嵌入控件：
 * - CardView: card
 * - Barrier: progressBarrier
 * - ContentLoadingProgressBar: progressBar
 * - TextView: progressTitle
 * - ImageView: progressIcon
 * - TextView: progressSubtitle
 * - ImageView: progressTrailingIcon
 */
public final class CardProgressBinding {

    private CardProgressBinding(CardView rootView, CardView card, Barrier progressBarrier,
            ContentLoadingProgressBar progressBar, TextView progressTitle, ImageView progressIcon,
            TextView progressSubtitle, ImageView progressTrailingIcon) {
        this.rootView = rootView;
        this.card = card;
        // innerCard is the same object as card, and bind sets card to the root itself, so card,
        // innerCard and getRoot() all return one view.
        this.innerCard = this.card;
        this.progressBarrier = progressBarrier;
        this.progressBar = progressBar;
        this.progressTitle = progressTitle;
        // titleView, thumbView, subtitleView and iconView are aliases: each is a reference to the
        // view assigned on the line before it, not a separate view.
        this.titleView = this.progressTitle;
        this.progressIcon = progressIcon;
        this.thumbView = this.progressIcon;
        this.progressSubtitle = progressSubtitle;
        this.subtitleView = this.progressSubtitle;
        this.progressTrailingIcon = progressTrailingIcon;
        this.iconView = this.progressTrailingIcon;
    }

    private final CardView rootView;

    public final CardView card;

    public final CardView innerCard;

    public final Barrier progressBarrier;

    public final ContentLoadingProgressBar progressBar;

    public final TextView progressTitle;

    public final TextView titleView;

    public final ImageView progressIcon;

    public final ImageView thumbView;

    public final TextView progressSubtitle;

    public final TextView subtitleView;

    public final ImageView progressTrailingIcon;

    public final ImageView iconView;

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardProgressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching gives the root layout parameters from
        // that parent; the optional addView then attaches it, which needs a non-null parent.
        View root = inflater.inflate(LayoutIds.card_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardProgressBinding bind(@NonNull View rootView) {
        // 任一必需视图缺失时跳出，并报告其资源 ID
        int id;
missingId: {
            // The card is the root and not a child, so a child lookup would not return it; it is
            // taken by a cast instead. Because the cast runs before any lookup, a root that is not
            // a CardView fails with ClassCastException even when every child exists.
            CardView card = (CardView) rootView;

            // Lookups run from here in declaration order. For example, if a layout lacks both
            // progress_title and progress_subtitle, only progress_title is reported, because the
            // break happens at the first miss.
            id = ViewIds.progress_barrier;
            Barrier progressBarrier = ViewBindings.findChildViewById(rootView, id);
            if (progressBarrier == null) {
                break missingId;
            }

            id = ViewIds.progress_bar;
            ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds.progress_title;
            TextView progressTitle = ViewBindings.findChildViewById(rootView, id);
            if (progressTitle == null) {
                break missingId;
            }

            id = ViewIds.progress_icon;
            ImageView progressIcon = ViewBindings.findChildViewById(rootView, id);
            if (progressIcon == null) {
                break missingId;
            }

            id = ViewIds.progress_subtitle;
            TextView progressSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (progressSubtitle == null) {
                break missingId;
            }

            id = ViewIds.progress_trailing_icon;
            ImageView progressTrailingIcon = ViewBindings.findChildViewById(rootView, id);
            if (progressTrailingIcon == null) {
                break missingId;
            }

            // Same view cast again; card and rootView end up as one reference, so getRoot() ==
            // card.
            return new CardProgressBinding((CardView) rootView, card, progressBarrier, progressBar,
                    progressTitle, progressIcon, progressSubtitle, progressTrailingIcon);
        }
        // The numeric ID of the failed lookup is turned into its resource name here, so the
        // message names the missing view and not a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
