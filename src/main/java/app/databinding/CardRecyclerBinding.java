/*
 * Binds a card layout whose root is the container card, and collects a recycler list, an icon, an
 * image button and a title. The list, the button and the title each have a second public field
 * that references the same view. inflate creates the tree from the layout resource and passes it
 * to bind. bind resolves four children in a fixed order and throws on the first missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.ids.LayoutIds;
import app.ids.ViewIds;

/**
 * 布局的视图绑定类。
 * 嵌入控件：
 * - CardView: container
 * - RecyclerView: recyclerList
 * - ImageView: recyclerIcon
 * - ImageButton: recyclerButton
 * - TextView: recyclerTitle
 */
public final class CardRecyclerBinding {

    private CardRecyclerBinding(CardView rootView, CardView container, RecyclerView recyclerList,
            ImageView recyclerIcon, ImageButton recyclerButton, TextView recyclerTitle) {
        this.rootView = rootView;
        this.container = container;
        this.recyclerList = recyclerList;
        // recyclerView, actionButton and titleView are aliases of recyclerList, recyclerButton and
        // recyclerTitle, so changes made through either name affect one view.
        this.recyclerView = this.recyclerList;
        this.recyclerIcon = recyclerIcon;
        this.recyclerButton = recyclerButton;
        this.actionButton = this.recyclerButton;
        this.recyclerTitle = recyclerTitle;
        this.titleView = this.recyclerTitle;
    }

    private final CardView rootView;

    public final CardView container;

    public final RecyclerView recyclerList;

    public final RecyclerView recyclerView;

    public final ImageView recyclerIcon;

    public final ImageButton recyclerButton;

    public final ImageButton actionButton;

    public final TextView recyclerTitle;

    public final TextView titleView;

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static CardRecyclerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated unattached and then added by hand, so bind always receives the
        // inflated root; attachToParent true requires a non-null parent.
        View root = inflater.inflate(LayoutIds.card_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardRecyclerBinding bind(@NonNull View rootView) {
        // 任一必需视图缺失时跳出，并报告其资源 ID
        int id;
missingId: {
            // container is the root itself and is obtained by a cast, not a lookup, so a root of
            // any other type fails with ClassCastException before the children are checked.
            CardView container = (CardView) rootView;

            // The four lookups stop at the first miss: if recycler_icon and recycler_title are
            // both absent, the exception names recycler_icon.
            id = ViewIds.recycler_list;
            RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
            if (recyclerList == null) {
                break missingId;
            }

            id = ViewIds.recycler_icon;
            ImageView recyclerIcon = ViewBindings.findChildViewById(rootView, id);
            if (recyclerIcon == null) {
                break missingId;
            }

            id = ViewIds.recycler_button;
            ImageButton recyclerButton = ViewBindings.findChildViewById(rootView, id);
            if (recyclerButton == null) {
                break missingId;
            }

            id = ViewIds.recycler_title;
            TextView recyclerTitle = ViewBindings.findChildViewById(rootView, id);
            if (recyclerTitle == null) {
                break missingId;
            }

            // Casting again yields the same reference, so getRoot() == container.
            return new CardRecyclerBinding((CardView) rootView, container, recyclerList,
                    recyclerIcon, recyclerButton, recyclerTitle);
        }
        // Reports the ID of the failed lookup by its resource name and not its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
