package app.history;

import java.util.List;
import java.util.function.Consumer;

/**
 * Feeds each batch from deleteInBatches to dispatchList under one group id. Each element must be a
 * List, or the cast throws ClassCastException.
 */
public final class PendingListConsumer implements Consumer {
    public final TagGroup owner;
    public final long groupId;

    public PendingListConsumer(TagGroup owner, long groupId) {
        this.owner = owner;
        this.groupId = groupId;
    }

    @Override
    public final void accept(Object value) {
        TagGroup.dispatchList(this.owner, this.groupId, (List) value);
    }
}
