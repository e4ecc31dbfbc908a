/*
 * Persists amperage snapshots and reads them back as per-timestamp stats. saveRecord maps one
 * reading into a SnapshotRecord and inserts it. loadRecords fetches minute means for the given
 * group ids since a time, groups them by start time and folds each group into one AmperageStats
 * tagged with the serial.
 */
package app.devicesync;

import app.controller.db.ModelMapper;
import app.controller.db.PeldevikGroupDao;
import app.controller.db.SnapshotRecord;

import app.energy.AmperageStats;

import app.braromex.ProfileWriter;

import com.google.common.collect.Lists;

import java.util.stream.Collectors;

import java.util.List;
import java.util.Map;

public final class ReadingStore implements ProfileWriter {
    private static Long getTimestamp(SnapshotRecord record) {
        return record.startTime;
    }

    private final PeldevikGroupDao store;

    public ReadingStore(PeldevikGroupDao store) {
        this.store = store;
    }

    @Override
    public void saveRecord(String serial,
                           long timestamp,
                           int amperage) {
        SnapshotRecord record = ModelMapper.createAmperageRecord(serial, timestamp, amperage);
        store.insertSnapshot(record);
    }

    @Override
    public List<AmperageStats> loadRecords(String serial,
                                           List groupIds,
                                           long since) {
        // groupingBy yields a HashMap, so the returned stats follow no particular time order; each
        // key is a record's startTime.
        Map<Long, List<SnapshotRecord>> groups = store.getMinuteMeansSince((List<String>) groupIds, since).stream()
                .collect(Collectors.groupingBy(ReadingStore::getTimestamp));
        List<AmperageStats> result = Lists.newArrayList();

        for (Map.Entry<Long, List<SnapshotRecord>> entry : groups.entrySet()) {
            Long id = entry.getKey();
            List<SnapshotRecord> records = entry.getValue();

            // Sums the endTime field of every record in the group into an int; for example,
            // endTime 3 and 4 give amperage 7.
            int amperage = 0;
            for (SnapshotRecord record : records) {
                amperage += record.endTime;
            }

            AmperageStats stats = AmperageStats.builder()
                    .groupId(serial)
                    .amperage(amperage)
                    .timestamp(id).build();
            result.add(stats);
        }
        return result;
    }
}
