package app.history;

import app.util.ArrayConverter;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class TagGroup {
    private void collectAll(long groupId, List<Long> pendingChildIds) {
        deleteAtTimestamps(groupId, pendingChildIds);
    }

    /**
     * Static entry point that lets PendingListConsumer reach the private collectAll.
     */
    public static void dispatchList(TagGroup target, long rowId, List<Long> pendingChildIds) {
        target.collectAll(rowId, pendingChildIds);
    }

    public void deleteInBatches(long groupId, Set<Long> pendingChildIds) {
        // Timestamps go to deleteAtTimestamps in lists from partition with size argument 99, all under
        // the same groupId. A Set gives no order of its own.
        ArrayConverter.partition(pendingChildIds, 99)
                .forEach(new PendingListConsumer(this, groupId));
    }

    public void writeMembers(RealtimeData rowData, List<RealtimeParameter> values) {
        // Must be set first. Each child's dataId copies it, and dataId is assigned before
        // insertParameter so that call can read it. With an empty list only the data row is
        // inserted.
        rowData.rowId = this.insertData(rowData);
        for (RealtimeParameter param : values) {
            param.dataId = rowData.rowId;
            param.uniqueId = this.insertParameter(param);
        }
    }

    public abstract boolean hasGroup(long rowId);

    public abstract long insertData(RealtimeData rowData);

    public abstract long insertParameter(RealtimeParameter param);

    public abstract List<RealtimeData> loadMembers(long rowId);

    public abstract void deleteAtTimestamps(long deviceId, Collection<Long> timestamps);

    public abstract List<RealtimeParameter> loadChildren(long groupId);
}
