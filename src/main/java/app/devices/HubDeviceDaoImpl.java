/*
 * Implements `HubDeviceDao` with hand-bound SQL on a `RoomDatabase`. The constructor builds
 * statement adapters, each pairing its SQL with a binder for one argument type. Each read acquires
 * a pooled `RoomSQLiteQuery`, binds its arguments and runs it through `DBUtil.query`. It maps
 * cursor rows into `HubDevice` objects or primitives, then closes the cursor and releases the
 * query in `finally`. Each write runs its adapter inside begin/setTransactionSuccessful/end, so an
 * exception leaves the transaction unmarked and it rolls back. Two queries also read
 * `multiplexed_devices`, matching its `hub_id` against `hub_devices.id`.
 */
package app.devices;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class HubDeviceDaoImpl extends HubDeviceDao {
    /**
     * Shared by every adapter and query. Adapters compile their statements against it, and reads
     * and transactions go through it.
     */
    private final RoomDatabase database;

    /**
     * Used only by `insertAndReturnId`.
     */
    private final EntityInsertionAdapter insertAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Binds a `HubAssignment` rather than a `HubDevice`, so it writes only `id` and `hub_id` and
     * leaves `device_id` as stored.
     */
    private final EntityDeletionOrUpdateAdapter updateHubAdapter;

    public HubDeviceDaoImpl(RoomDatabase database) {
        this.database = database;
        insertAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {
                // `nullif(?, 0)` turns a bound id of 0 (the Java default for a fresh object) into
                // NULL rather than storing 0, so the database can choose the id. OR ABORT makes a
                // constraint conflict throw, which rolls back the surrounding transaction.
                return "INSERT OR ABORT INTO `hub_devices` (`id`,`device_id`,`hub_id`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object obj) {
                bindInsert(statement, (HubDevice) obj);
            }

            // Placeholders follow the column order `id`, `device_id`, `hub_id`. A null `hubId`
            // needs an explicit `bindNull` so the column stores SQL NULL.
            public void bindInsert(SupportSQLiteStatement statement, HubDevice hubDevice) {
                statement.bindLong(1, hubDevice.id);
                statement.bindLong(2, hubDevice.deviceId);
                if (hubDevice.hubId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, hubDevice.hubId);
                }
            }
        };

        deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `hub_devices` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object obj) {
                bindDelete(statement, (HubDevice) obj);
            }

            // Only the key is bound, so any other field values on the object play no part in
            // choosing the row.
            public void bindDelete(SupportSQLiteStatement statement, HubDevice hubDevice) {
                statement.bindLong(1, hubDevice.id);
            }
        };

        updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                // Every column is rewritten, and `id` is set to its own value. A `HubDevice` whose
                // id matches no row changes nothing.
                return "UPDATE OR ABORT `hub_devices` SET `id` = ?,`device_id` = ?,`hub_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object obj) {
                bindUpdate(statement, (HubDevice) obj);
            }

            // `hubDevice.id` is bound twice: at 1 it is the new value and at 4 it selects the row.
            // Both must match, or the row's key would change.
            public void bindUpdate(SupportSQLiteStatement statement, HubDevice hubDevice) {
                statement.bindLong(1, hubDevice.id);
                statement.bindLong(2, hubDevice.deviceId);
                if (hubDevice.hubId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, hubDevice.hubId);
                }
                statement.bindLong(4, hubDevice.id);
            }
        };

        updateHubAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `hub_devices` SET `id` = ?,`hub_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object obj) {
                bindHubUpdate(statement, (HubAssignment) obj);
            }

            // `hubAssignment.id` fills both the SET and the WHERE slot, so the key stays put. A
            // null `hubId` clears the column to NULL.
            public void bindHubUpdate(SupportSQLiteStatement statement, HubAssignment hubAssignment) {
                statement.bindLong(1, hubAssignment.id);
                if (hubAssignment.hubId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, hubAssignment.hubId);
                }
                statement.bindLong(3, hubAssignment.id);
            }
        };
    }

    @Override
    public long[] getSilencedHubIds() {
        // DISTINCT reports each hub once, however many silenced devices share it. Any non-zero
        // `is_silenced` counts as silenced. Here `hub_id` is read as a number, unlike the string
        // `hub_id` of `hub_devices`.
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT DISTINCT m.hub_id FROM multiplexed_devices m WHERE m.is_silenced != 0", 0);
        // Room's guard against running this blocking query from inside a suspending transaction.
        database.assertNotSuspendingTransaction();

        // `maybeCopy` is false, so the live cursor comes back and must be closed here. The null
        // argument means no cancellation signal.
        Cursor cursor = DBUtil.query(database, sql, false, null);
        try {
            // The array is sized by the row count and filled in order, so its length matches the
            // rows returned. An empty result gives a zero-length array.
            long[] result = new long[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                result[i++] = cursor.getLong(0);
            }
            return result;
        } finally {
            // The cursor closes first; `release` then returns the `RoomSQLiteQuery` to Room's
            // pool. The query must not be used after that.
            cursor.close();
            sql.release();
        }
    }

    @Override
    public List getAll() {
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM hub_devices", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, sql, false, null);
        try {
            // Column indexes are looked up by name once, before the loop. A missing column throws
            // instead of reading the wrong slot.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int deviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            int hubIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hub_id");
            // The list is presized to the row count. An empty table yields an empty, mutable list.
            List results = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                HubDevice device = new HubDevice();
                device.id = cursor.getLong(idIndex);
                device.deviceId = cursor.getLong(deviceIdIndex);
                // NULL `hub_id` is kept as Java null rather than read as a string.
                if (cursor.isNull(hubIdIndex)) {
                    device.hubId = null;
                } else {
                    device.hubId = cursor.getString(hubIdIndex);
                }
                results.add(device);
            }
            return results;
        } finally {
            cursor.close();
            sql.release();
        }
    }

    /**
     * Returns the shared immutable empty list from `Collections`, so adding to it throws.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }

    @Override
    public List getHubIds() {
        // NULLs are filtered out and duplicates collapsed. With no ORDER BY, the order of the
        // returned ids is not fixed.
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT DISTINCT hub_id FROM hub_devices WHERE hub_id IS NOT NULL", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, sql, false, null);
        try {
            List results = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String value = cursor.isNull(0) ? null : cursor.getString(0);
                results.add(value);
            }
            return results;
        } finally {
            cursor.close();
            sql.release();
        }
    }

    @Override
    public HubDevice findByHubId(String hubId) {
        // LIMIT 1 returns only the first match. Without ORDER BY, which row that is is not fixed
        // when several share a hub id.
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM hub_devices WHERE hub_id = ? LIMIT 1", 1);
        // A null `hubId` binds NULL, and `hub_id = NULL` is never true in SQL. So passing null
        // always returns null rather than rows whose hub id is NULL.
        if (hubId == null) {
            sql.bindNull(1);
        } else {
            sql.bindString(1, hubId);
        }
        database.assertNotSuspendingTransaction();
        HubDevice device = null;
        Cursor cursor = DBUtil.query(database, sql, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int deviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            int hubIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hub_id");
            // `moveToFirst` is false on an empty result, so `device` stays null and null is
            // returned for "not found".
            if (cursor.moveToFirst()) {
                device = new HubDevice();
                device.id = cursor.getLong(idIndex);
                device.deviceId = cursor.getLong(deviceIdIndex);
                if (cursor.isNull(hubIdIndex)) {
                    device.hubId = null;
                } else {
                    device.hubId = cursor.getString(hubIdIndex);
                }
            }
            return device;
        } finally {
            cursor.close();
            sql.release();
        }
    }

    @Override
    public HubDevice findById(long id) {
        // Returns null when no row has this id; otherwise the row is mapped the same way as in
        // `getAll`.
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM hub_devices WHERE id = ? LIMIT 1", 1);
        sql.bindLong(1, id);
        database.assertNotSuspendingTransaction();
        HubDevice device = null;
        Cursor cursor = DBUtil.query(database, sql, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int deviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            int hubIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hub_id");
            if (cursor.moveToFirst()) {
                device = new HubDevice();
                device.id = cursor.getLong(idIndex);
                device.deviceId = cursor.getLong(deviceIdIndex);
                if (cursor.isNull(hubIdIndex)) {
                    device.hubId = null;
                } else {
                    device.hubId = cursor.getString(hubIdIndex);
                }
            }
            return device;
        } finally {
            cursor.close();
            sql.release();
        }
    }

    @Override
    public HubDevice findByDeviceId(long deviceId) {
        // Several rows may share a `device_id`; LIMIT 1 keeps one of them, not a fixed one.
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM hub_devices WHERE device_id = ? LIMIT 1", 1);
        sql.bindLong(1, deviceId);
        database.assertNotSuspendingTransaction();
        HubDevice device = null;
        Cursor cursor = DBUtil.query(database, sql, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int deviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            int hubIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hub_id");
            if (cursor.moveToFirst()) {
                device = new HubDevice();
                device.id = cursor.getLong(idIndex);
                device.deviceId = cursor.getLong(deviceIdIndex);
                if (cursor.isNull(hubIdIndex)) {
                    device.hubId = null;
                } else {
                    device.hubId = cursor.getString(hubIdIndex);
                }
            }
            return device;
        } finally {
            cursor.close();
            sql.release();
        }
    }

    @Override
    public boolean hasUnsilencedDevice(long deviceId) {
        // Joins each multiplexed device to the hub row whose `id` equals its `hub_id`, keeping
        // only hubs owned by the given device. For example, a hub row with id 7 and `device_id` 3,
        // plus a multiplexed row with `hub_id` 7 and `is_silenced` 0, makes
        // `hasUnsilencedDevice(3)` true. If `is_silenced` were 1, the result would be false.
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire(
                "SELECT EXISTS( SELECT m.id FROM multiplexed_devices m "
                        + "INNER JOIN hub_devices hubs ON hubs.id = m.hub_id AND hubs.device_id = ? "
                        + "WHERE m.is_silenced = 0 LIMIT 1 )",
                1
        );
        sql.bindLong(1, deviceId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, sql, false, null);
        try {
            // EXISTS always produces exactly one row holding 1 or 0. The false fallback only
            // covers a cursor with no row.
            if (cursor.moveToFirst()) {
                int value = cursor.getInt(0);
                return value != 0;
            }
            return false;
        } finally {
            cursor.close();
            sql.release();
        }
    }

    @Override
    public boolean hasHubId(String hubId) {
        // As in `findByHubId`, a null `hubId` never matches, so it returns false.
        RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT id FROM hub_devices WHERE hub_id = ? LIMIT 1)", 1);
        if (hubId == null) {
            sql.bindNull(1);
        } else {
            sql.bindString(1, hubId);
        }
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, sql, false, null);
        try {
            if (cursor.moveToFirst()) {
                int value = cursor.getInt(0);
                return value != 0;
            }
            return false;
        } finally {
            cursor.close();
            sql.release();
        }
    }

    @Override
    public long insertAndReturnId(HubDevice device) {
        // The guard runs before `beginTransaction`, so a misuse throws before any transaction is
        // opened.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the id the insert adapter reports for the new row, which is the
            // database-chosen one when `device.id` was 0.
            long id = insertAdapter.insertAndReturnId(device);
            // If the insert throws, this is skipped, and `endTransaction` then rolls the insert
            // back.
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int update(HubDevice device) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // `handle` returns the number of rows the UPDATE changed, so 0 means no row had
            // `device.id`.
            int changed = 0 + updateAdapter.handle(device);
            database.setTransactionSuccessful();
            return changed;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateHubId(HubAssignment assignment) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The changed-row count from `handle` is discarded, so callers cannot tell whether any
            // row matched `assignment.id`.
            updateHubAdapter.handle(assignment);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
