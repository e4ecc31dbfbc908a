package app.image;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.h_2;

import app.common.ItemMatcher;
import app.common.Labeled;

import e5.g_2;

/**
 * Both callbacks cast to ItemMatcher, so any other item type fails with ClassCastException.
 */
public final class ItemDiffCallback extends h_2.f_2 {

    @Override
    public boolean a(Object oldItem, Object newItem) {
        return isSameItem((ItemMatcher) oldItem, (ItemMatcher) newItem);
    }

    @Override
    public boolean b(Object oldItem, Object newItem) {
        return hasSameContent((ItemMatcher) oldItem, (ItemMatcher) newItem);
    }

    public boolean isSameItem(@NonNull ItemMatcher oldItem, @NonNull ItemMatcher newItem) {
        return oldItem.matches(newItem);
    }

    public boolean hasSameContent(@NonNull ItemMatcher oldItem, @NonNull ItemMatcher newItem) {
        // Content is judged by labels alone, compared with g_2.a. Items must also implement
        // Labeled, or the cast throws.
        return g_2.a(((Labeled) oldItem).getLabel(), ((Labeled) newItem).getLabel());
    }
}
