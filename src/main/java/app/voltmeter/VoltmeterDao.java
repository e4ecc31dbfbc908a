package app.voltmeter;

import device.DeviceCategory;
import lombok.Builder;

import java.util.List;
import java.util.Locale;

public abstract class VoltmeterDao {

    public abstract Voltmeter load(long id);

    public abstract List findAll();

    public abstract List findByWorkspace(long workspaceId);

    public abstract Voltmeter find(long workspaceId, long id);

    public abstract int update(VoltmeterWorkspaceProfileUpdateEntity entity);

    public abstract long insertReturningId(Voltmeter entity);

    public abstract void delete(Voltmeter entity);

    public abstract void insertStat(VoltmeterEnergyStat stat);

    public abstract int update(Voltmeter entity);

    public abstract Voltmeter findByDeviceAndRemoteId(long deviceId, String remoteId, DeviceCategory category);

    public abstract Voltmeter findById(long id);

    public abstract Voltmeter findByName(String name);

    public abstract List list(long lastId, long limit);

    public abstract Long getWorkspaceProfileId(long voltmeterId);

    public abstract List findPages(long lastId, long pageSize);

    public abstract List findBetween(long startTime, long endTime);

    public abstract int deleteRange(long voltmeterId, long startId, long endId);

    // Deletes the bucket's rows, checks their number against the expected one, then inserts the stat.
    public void replaceWithMean(long id, CountRequest request, VoltmeterEnergyStat stat) {
        // The id window (the bucket's first and last row id) comes from the request; the
        // voltmeter id is the separate argument.
        int count = deleteRange(id, request.requestId, request.referenceId);
        if (count != request.expectedCount) {
            // Locale.ROOT keeps the digits in the message the same whatever the default locale is.
            throw new IllegalStateException(String.format(Locale.ROOT, "Count mismatch: %d != %d", Integer.valueOf(count),
                    Integer.valueOf(request.expectedCount)));
        }
        // Reached only when the counts match; on a mismatch the exception leaves the stat
        // unapplied.
        insertStat(stat);
    }

    @Builder
    public static final class VoltmeterWorkspaceProfileUpdateEntity {
        public long uniqueId;
        /**
         * Boxed so it can hold null, unlike the primitive uniqueId.
         */
        public Long workspaceProfileId;
    }

    public static final class CountRequest {
        public long requestId;
        public long referenceId;
        public long startTime;
        public long endTime;
        public int count;
        /**
         * replaceWithMean compares the number of deleted rows against this value.
         */
        public int expectedCount;
    }
}
