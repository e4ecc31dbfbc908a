/*
 * Holds typed references to the views of one inflated card layout. inflate builds the view tree
 * and hands it to bind. bind looks up a RecyclerView and a title TextView by ID and throws if
 * either is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ResourceIdsC;
import app.ids.ResourceIdsE;
import androidx.viewbinding.ViewBindings;

public final class CardListBinding {
    private final CardView root;
    public final RecyclerView recyclerView;
    public final TextView titleText;

    private CardListBinding(final CardView root, final RecyclerView recyclerView, final TextView titleText) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
    }

    public CardView getRoot() {
        return this.root;
    }

    /**
     * Lookups run in order, and id always holds the last ID tried, so the exception names the
     * first missing view. For example, a present list with an absent title reports the cardTitle
     * resource.
     */
    public static CardListBinding bind(final View rootView) {
        int id = ResourceIdsC.cardRecyclerView;
        final RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
        if (recyclerView != null) {
            id = ResourceIdsC.cardTitle;
            final TextView textView = (TextView)ViewBindings.findChildViewById(rootView, id);
            if (textView != null) {
                return new CardListBinding((CardView)rootView, recyclerView, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * The inflater is given attachToRoot false, so it returns the card root rather than the
     * parent. b then adds that root to viewGroup, so viewGroup must be non-null when b is true.
     */
    public static CardListBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        final View inflate = layoutInflater.inflate(ResourceIdsE.cardList, viewGroup, false);
        if (b) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
