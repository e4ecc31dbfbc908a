/*
 * Tells RecyclerView's DiffUtil how to compare list items, treating each item as an ItemMatcher
 * and a Labeled. Both overrides cast their arguments, so items of other types throw
 * ClassCastException.
 */
package app.image;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import app.common.ItemMatcher;
import app.common.Labeled;

import com.google.common.base.Objects;

public final class ItemDiffCallback extends DiffUtil.ItemCallback {

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        // The content check is answered through ItemMatcher.matches.
        return isSameItem((ItemMatcher) oldItem, (ItemMatcher) newItem);
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        // The identity check is answered by comparing labels through hasSameContent.
        return hasSameContent((ItemMatcher) oldItem, (ItemMatcher) newItem);
    }

    public boolean isSameItem(@NonNull ItemMatcher oldItem, @NonNull ItemMatcher newItem) {
        return oldItem.matches(newItem);
    }

    public boolean hasSameContent(@NonNull ItemMatcher oldItem, @NonNull ItemMatcher newItem) {
        // Content is judged by labels alone, compared with Objects.equal. Items must also implement
        // Labeled, or the cast throws.
        return Objects.equal(((Labeled) oldItem).getLabel(), ((Labeled) newItem).getLabel());
    }
}
