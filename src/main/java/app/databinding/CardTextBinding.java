/*
 * Binds a small card layout whose root is the card and which holds one label. inflate builds the
 * tree and passes it to bind, which casts the root, looks up the label, and throws with the
 * label's resource name if it is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * 布局的视图绑定类。
 * 嵌入控件：
 * - CardView: card
 * - TextView: cardLabel
 */
public final class CardTextBinding {

    private CardTextBinding(CardView rootView, CardView card, TextView cardLabel) {
        this.rootView = rootView;
        this.card = card;
        this.cardLabel = cardLabel;
        // textView is a second name for cardLabel and references the same TextView.
        this.textView = this.cardLabel;
    }

    private final CardView rootView;

    public final CardView card;

    public final TextView cardLabel;

    public final TextView textView;

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached, then added only on request; passing true with a null
        // parent cannot work.
        View root = inflater.inflate(LayoutIds.card_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardTextBinding bind(@NonNull View rootView) {
        // 任一必需视图缺失时跳出，并报告其资源 ID
        int id;
missingId: {
            // The card is the root itself, so it comes from a cast and not a child lookup; a
            // non-CardView root throws ClassCastException here, before the label is checked.
            CardView card = (CardView) rootView;

            id = ViewIds.card_label;
            TextView cardLabel = ViewBindings.findChildViewById(rootView, id);
            if (cardLabel == null) {
                break missingId;
            }

            // Same reference again: getRoot() == card.
            return new CardTextBinding((CardView) rootView, card, cardLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
