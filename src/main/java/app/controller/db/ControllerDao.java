/*
 * Maps Controller objects to and from rows of the peldevik_controllers table through Room. The
 * constructor builds prepared-statement adapters for insert, delete, a full update and two partial
 * updates, plus one shared statement for a group-wide update. Each write method wraps a single
 * adapter or statement call in its own transaction. Each read acquires a pooled RoomSQLiteQuery,
 * binds its arguments by position, runs it through DBUtil.query, and closes the cursor and
 * releases the statement in a finally block. Two reads join other tables, multiplexed_devices on
 * uuid and physical_devices on peldevik_device_uuid, to find a controller from a device's remote
 * id or address.
 */
package app.controller.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.devices.DeviceEntity;
import androidx.sqlite.db.SupportSQLiteStatement;
import device.DeviceCategory;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * DAO over the peldevik_controllers table. Every read maps the same six controller columns into a
 * new Controller per row. The join queries select only the controller table's columns (c.*, m.*),
 * so one mapping serves both plain and joined reads.
 */
public final class ControllerDao extends WorkspaceDao {
    /**
     * Database that every adapter and query here is bound to; it also supplies the begin, success
     * and end transaction calls the write methods use.
     */
    private final RoomDatabase database;
    /**
     * Runs the six-column INSERT; used only by insert.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Runs the DELETE keyed on uuid; used only by delete, which drops the row count it returns.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Runs the full-row UPDATE keyed on uuid; its seven binds write all six columns and then
     * repeat uuid for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Runs a partial UPDATE from a WorkspaceProfileUpdateEntity that touches only uuid and
     * workspace_profile_uuid.
     */
    private final EntityDeletionOrUpdateAdapter workspaceUpdateAdapter;
    /**
     * Runs a partial UPDATE from a ProfileRecord that touches only uuid and group_id.
     */
    private final EntityDeletionOrUpdateAdapter groupUpdateAdapter;
    /**
     * Reusable statement that sets workspace_profile_uuid on every row of one group; unlike the
     * adapters it takes plain arguments, not an entity object.
     */
    private final SharedSQLiteStatement workspaceUpdateByGroupStatement;

    /**
     * Only stores the database and builds the statement objects; no query runs here, and the SQL
     * is supplied later through each createQuery.
     */
    public ControllerDao(final RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                // Placeholder order is uuid, peldevik_device_uuid, device_id, friendly_name,
                // group_id, workspace_profile_uuid, and the bind indexes below follow it one to
                // one. Reordering or adding a column here means renumbering every bind. OR ABORT
                // makes a constraint conflict fail the statement rather than replace the existing
                // row.
                return "INSERT OR ABORT INTO `peldevik_controllers` (`uuid`,`peldevik_device_uuid`,`device_id`,`friendly_name`,`group_id`,`workspace_profile_uuid`) VALUES (?,?,?,?,?,?)";
            }

            // Room calls this untyped overload. The cast means any object that is not a Controller
            // fails with ClassCastException before anything is bound.
            @Override
            public void bind(final SupportSQLiteStatement statement, final Object value) {
                bind(statement, (Controller) value);
            }

            // The four reference fields (uuid, friendlyName, groupId, workspaceProfileUuid) branch
            // on null. peldevikDeviceUuid and deviceId are primitives, so they always carry a value
            // and need no branch.
            public void bind(final SupportSQLiteStatement statement, final Controller value) {
                // Parameter 1 is the uuid column; a null uuid is written as SQL NULL, and what
                // happens then depends on the table's constraints.
                if (value.uuid == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.uuid);
                }
                // Both primitives are bound as SQLite integers; deviceId is widened from int to
                // long for bindLong.
                statement.bindLong(2, value.peldevikDeviceUuid);
                statement.bindLong(3, value.deviceId);
                if (value.friendlyName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.friendlyName);
                }
                if (value.groupId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.groupId);
                }
                // workspaceProfileUuid is a boxed Long, so null becomes SQL NULL, and any other
                // value is unboxed for bindLong.
                if (value.workspaceProfileUuid == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, value.workspaceProfileUuid);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // If the Controller's uuid is null, the WHERE clause compares with NULL. In SQL
                // that matches no row, so nothing is deleted.
                return "DELETE FROM `peldevik_controllers` WHERE `uuid` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Object value) {
                // Same cast pattern as the insert adapter; only the Controller's uuid field is
                // read.
                bind(statement, (Controller) value);
            }

            public void bind(final SupportSQLiteStatement statement, final Controller value) {
                if (value.uuid == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.uuid);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // SET also writes uuid with the same value that is bound into the WHERE clause, so
                // this update cannot change a row's uuid. OR ABORT makes a constraint conflict
                // fail the statement instead of replacing a row.
                return "UPDATE OR ABORT `peldevik_controllers` SET `uuid` = ?,`peldevik_device_uuid` = ?,`device_id` = ?,`friendly_name` = ?,`group_id` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Object value) {
                bind(statement, (Controller) value);
            }

            public void bind(final SupportSQLiteStatement statement, final Controller value) {
                if (value.uuid == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.uuid);
                }
                // Parameters 2 to 6 follow the insert adapter's bind order, so the SET list and
                // both bind methods must change together.
                statement.bindLong(2, value.peldevikDeviceUuid);
                statement.bindLong(3, value.deviceId);
                if (value.friendlyName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.friendlyName);
                }
                if (value.groupId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.groupId);
                }
                if (value.workspaceProfileUuid == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, value.workspaceProfileUuid);
                }
                // Parameter 7 is the WHERE key and reuses value.uuid, the value bound to parameter
                // 1. A null uuid matches no row, so nothing changes and handle reports 0.
                if (value.uuid == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.uuid);
                }
            }
        };
        this.workspaceUpdateAdapter = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // Writes only two columns; peldevik_device_uuid, device_id, friendly_name and
                // group_id keep their stored values.
                return "UPDATE OR ABORT `peldevik_controllers` SET `uuid` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Object value) {
                // Casts to WorkspaceProfileUpdateEntity, so this adapter accepts only that type
                // and not a Controller.
                bind(statement, (WorkspaceProfileUpdateEntity) value);
            }

            public void bind(final SupportSQLiteStatement statement,
                             final WorkspaceProfileUpdateEntity value) {
                // uniqueId fills both the SET uuid slot (1) and the WHERE slot (3), so, as in the
                // full update, the key itself never changes.
                if (value.uniqueId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.uniqueId);
                }
                // A null workspaceProfileId sets the row's workspace_profile_uuid to NULL rather
                // than leaving the column untouched.
                if (value.workspaceProfileId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, value.workspaceProfileId);
                }
                if (value.uniqueId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.uniqueId);
                }
            }
        };
        this.groupUpdateAdapter = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // Sets group_id from ProfileRecord.name and finds the row by
                // ProfileRecord.uniqueId.
                return "UPDATE OR ABORT `peldevik_controllers` SET `uuid` = ?,`group_id` = ? WHERE `uuid` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Object value) {
                // Accepts only a ProfileRecord; a Controller passed here would fail the cast.
                bind(statement, (ProfileRecord) value);
            }

            public void bind(final SupportSQLiteStatement statement, final ProfileRecord value) {
                if (value.uniqueId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.uniqueId);
                }
                // A null name writes NULL into group_id, and loadActive and loadByTime select
                // exactly such rows.
                if (value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
                if (value.uniqueId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.uniqueId);
                }
            }
        };
        // Created once per DAO and reused. It takes no entity, so updateWorkspaceProfileOfGroup
        // binds its arguments by hand.
        this.workspaceUpdateByGroupStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on group_id rather than uuid, so one execution may change zero, one or
                // many rows.
                final String query = "UPDATE peldevik_controllers SET workspace_profile_uuid = ? WHERE group_id = ?";
                return query;
            }
        };
    }

    /**
     * Returns an empty list, so this DAO declares no extra type converters; the DeviceCategory
     * conversion in findByDeviceAndRemoteId is called directly instead.
     */
    public static List requiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void delete(final Controller entities) {
        // Room's guard that fails if this is called from inside a suspending transaction; each
        // method here runs it before touching the database.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Runs the DELETE for this one Controller. The count it returns is dropped, so callers
            // cannot tell whether a row existed.
            deleteAdapter.handle(entities);
            // Marking success before endTransaction makes the change commit. If handle throws,
            // this line is skipped and endTransaction rolls back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<Controller> loadAll() {
        // There is no WHERE and no ORDER BY, so every row comes back in whatever order SQLite
        // yields.
        final String query = "SELECT * FROM peldevik_controllers";
        // acquire takes a pooled statement sized for the given argument count, here zero; the
        // finally block must release it so the pool can reuse it.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        this.database.assertNotSuspendingTransaction();
        // The query runs at once, and the cursor it returns is closed in the finally block below
        // even when mapping throws.
        final Cursor cursor = DBUtil.query(this.database, statement,
                false, null);
        try {
            // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if a column is missing, so a renamed column fails here instead of mapping the
            // wrong data.
            final int uuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int peldevikDeviceUuid = CursorUtil.getColumnIndexOrThrow(cursor, "peldevik_device_uuid");
            final int deviceId = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            final int friendlyName = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            final int groupId = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            final int workspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            // getCount sizes the list exactly. An empty table gives an empty list, not null.
            final List<Controller> result = new ArrayList<Controller>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once, and the
            // loop body never runs for an empty result.
            while (cursor.moveToNext()) {
                final Controller item;
                item = new Controller();
                if (cursor.isNull(uuid)) {
                    item.uuid = null;
                } else {
                    item.uuid = cursor.getString(uuid);
                }
                // peldevikDeviceUuid and deviceId are primitive fields, so they are read without a
                // null check.
                item.peldevikDeviceUuid = cursor.getLong(peldevikDeviceUuid);
                item.deviceId = cursor.getInt(deviceId);
                if (cursor.isNull(friendlyName)) {
                    item.friendlyName = null;
                } else {
                    item.friendlyName = cursor.getString(friendlyName);
                }
                if (cursor.isNull(groupId)) {
                    item.groupId = null;
                } else {
                    item.groupId = cursor.getString(groupId);
                }
                // The isNull test matters here because getLong on a NULL column returns 0, which
                // could not be told apart from a stored profile id 0.
                if (cursor.isNull(workspaceProfileUuid)) {
                    item.workspaceProfileUuid = null;
                } else {
                    item.workspaceProfileUuid = cursor.getLong(workspaceProfileUuid);
                }
                result.add(item);
            }
            return result;
        } finally {
            // Runs on both the return path and the exception path; the statement is released only
            // after its cursor is closed.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<Controller> loadByUnique(final String uuid) {
        // Despite the parameter name, the argument is compared with group_id, so this returns
        // every controller in one group.
        final String query = "SELECT * FROM peldevik_controllers WHERE group_id = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 1);
        // A null argument binds NULL, and group_id = NULL matches nothing in SQL. So null gives an
        // empty list, not the ungrouped controllers that loadActive returns.
        if (uuid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, uuid);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, statement,
                false, null);
        try {
            // Named uuid_1 because the parameter is already called uuid.
            final int uuid_1 = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int peldevikDeviceUuid = CursorUtil.getColumnIndexOrThrow(cursor, "peldevik_device_uuid");
            final int deviceId = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            final int friendlyName = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            final int groupId = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            final int workspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            final List<Controller> result = new ArrayList<Controller>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Controller item;
                item = new Controller();
                if (cursor.isNull(uuid_1)) {
                    item.uuid = null;
                } else {
                    item.uuid = cursor.getString(uuid_1);
                }
                item.peldevikDeviceUuid = cursor.getLong(peldevikDeviceUuid);
                item.deviceId = cursor.getInt(deviceId);
                if (cursor.isNull(friendlyName)) {
                    item.friendlyName = null;
                } else {
                    item.friendlyName = cursor.getString(friendlyName);
                }
                if (cursor.isNull(groupId)) {
                    item.groupId = null;
                } else {
                    item.groupId = cursor.getString(groupId);
                }
                if (cursor.isNull(workspaceProfileUuid)) {
                    item.workspaceProfileUuid = null;
                } else {
                    item.workspaceProfileUuid = cursor.getLong(workspaceProfileUuid);
                }
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<Controller> loadByProfile(final long profileId) {
        // profileId is a primitive long, so controllers whose workspace_profile_uuid is NULL can
        // never match.
        final String query = "SELECT * FROM peldevik_controllers WHERE workspace_profile_uuid = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 1);
        statement.bindLong(1, profileId);
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, statement,
                false, null);
        try {
            final int uuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int peldevikDeviceUuid = CursorUtil.getColumnIndexOrThrow(cursor, "peldevik_device_uuid");
            final int deviceId = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            final int friendlyName = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            final int groupId = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            final int workspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            final List<Controller> result = new ArrayList<Controller>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Controller item;
                item = new Controller();
                if (cursor.isNull(uuid)) {
                    item.uuid = null;
                } else {
                    item.uuid = cursor.getString(uuid);
                }
                item.peldevikDeviceUuid = cursor.getLong(peldevikDeviceUuid);
                item.deviceId = cursor.getInt(deviceId);
                if (cursor.isNull(friendlyName)) {
                    item.friendlyName = null;
                } else {
                    item.friendlyName = cursor.getString(friendlyName);
                }
                if (cursor.isNull(groupId)) {
                    item.groupId = null;
                } else {
                    item.groupId = cursor.getString(groupId);
                }
                if (cursor.isNull(workspaceProfileUuid)) {
                    item.workspaceProfileUuid = null;
                } else {
                    item.workspaceProfileUuid = cursor.getLong(workspaceProfileUuid);
                }
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<String> loadByName(final String groupId) {
        // Selects a single column, so rows are read by index 0 instead of by column name.
        final String query = "SELECT uuid FROM peldevik_controllers WHERE group_id = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 1);
        if (groupId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, groupId);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, statement,
                false, null);
        try {
            final List<String> result = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                final String item;
                // A row whose uuid is NULL adds null to the list rather than being skipped.
                if (cursor.isNull(0)) {
                    item = null;
                } else {
                    item = cursor.getString(0);
                }
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<Controller> loadActive() {
        // IS NULL is needed here, because group_id = NULL would match no row.
        final String query = "SELECT * FROM peldevik_controllers WHERE group_id IS NULL";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, statement,
                false, null);
        try {
            final int uuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int peldevikDeviceUuid = CursorUtil.getColumnIndexOrThrow(cursor, "peldevik_device_uuid");
            final int deviceId = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            final int friendlyName = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            final int groupId = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            final int workspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            final List<Controller> result = new ArrayList<Controller>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Controller item;
                item = new Controller();
                if (cursor.isNull(uuid)) {
                    item.uuid = null;
                } else {
                    item.uuid = cursor.getString(uuid);
                }
                item.peldevikDeviceUuid = cursor.getLong(peldevikDeviceUuid);
                item.deviceId = cursor.getInt(deviceId);
                if (cursor.isNull(friendlyName)) {
                    item.friendlyName = null;
                } else {
                    item.friendlyName = cursor.getString(friendlyName);
                }
                if (cursor.isNull(groupId)) {
                    item.groupId = null;
                } else {
                    item.groupId = cursor.getString(groupId);
                }
                if (cursor.isNull(workspaceProfileUuid)) {
                    item.workspaceProfileUuid = null;
                } else {
                    item.workspaceProfileUuid = cursor.getLong(workspaceProfileUuid);
                }
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<Controller> loadByTime(final long profileId) {
        // Combines the ungrouped filter of loadActive with the profile filter of loadByProfile.
        // Only controllers with no group that also belong to the given profile are returned.
        final String query = "SELECT * FROM peldevik_controllers WHERE group_id IS NULL AND workspace_profile_uuid = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 1);
        statement.bindLong(1, profileId);
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, statement,
                false, null);
        try {
            final int uuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int peldevikDeviceUuid = CursorUtil.getColumnIndexOrThrow(cursor, "peldevik_device_uuid");
            final int deviceId = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            final int friendlyName = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            final int groupId = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            final int workspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            final List<Controller> result = new ArrayList<Controller>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Controller item;
                item = new Controller();
                if (cursor.isNull(uuid)) {
                    item.uuid = null;
                } else {
                    item.uuid = cursor.getString(uuid);
                }
                item.peldevikDeviceUuid = cursor.getLong(peldevikDeviceUuid);
                item.deviceId = cursor.getInt(deviceId);
                if (cursor.isNull(friendlyName)) {
                    item.friendlyName = null;
                } else {
                    item.friendlyName = cursor.getString(friendlyName);
                }
                if (cursor.isNull(groupId)) {
                    item.groupId = null;
                } else {
                    item.groupId = cursor.getString(groupId);
                }
                if (cursor.isNull(workspaceProfileUuid)) {
                    item.workspaceProfileUuid = null;
                } else {
                    item.workspaceProfileUuid = cursor.getLong(workspaceProfileUuid);
                }
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public Controller findById(final long id) {
        // Matches on peldevik_device_uuid, not on uuid. There is no ORDER BY, so if several
        // controllers share that device, which one LIMIT 1 yields is not defined.
        final String query = "SELECT * FROM peldevik_controllers WHERE peldevik_device_uuid = ? LIMIT 1";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 1);
        // The id is compared with peldevik_device_uuid, the same column that findByKey joins to
        // physical_devices.uuid.
        statement.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, statement,
                false, null);
        try {
            final int uuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int peldevikDeviceUuid = CursorUtil.getColumnIndexOrThrow(cursor, "peldevik_device_uuid");
            final int deviceId = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            final int friendlyName = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            final int groupId = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            final int workspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            final Controller result;
            // moveToFirst is false when no row matches, which gives null rather than an exception.
            if (cursor.moveToFirst()) {
                result = new Controller();
                if (cursor.isNull(uuid)) {
                    result.uuid = null;
                } else {
                    result.uuid = cursor.getString(uuid);
                }
                result.peldevikDeviceUuid = cursor.getLong(peldevikDeviceUuid);
                result.deviceId = cursor.getInt(deviceId);
                if (cursor.isNull(friendlyName)) {
                    result.friendlyName = null;
                } else {
                    result.friendlyName = cursor.getString(friendlyName);
                }
                if (cursor.isNull(groupId)) {
                    result.groupId = null;
                } else {
                    result.groupId = cursor.getString(groupId);
                }
                if (cursor.isNull(workspaceProfileUuid)) {
                    result.workspaceProfileUuid = null;
                } else {
                    result.workspaceProfileUuid = cursor.getLong(workspaceProfileUuid);
                }
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public Controller findByDeviceAndRemoteId(final long id, final String groupId,
                                        final DeviceCategory type) {
        // The INNER JOIN keeps only controllers that have a multiplexed_devices row whose local_id
        // equals their uuid; controllers without one are never returned.
        final String query = "SELECT c.* FROM peldevik_controllers c INNER JOIN multiplexed_devices m ON m.local_id = c.uuid  WHERE c.peldevik_device_uuid = ? AND m.type == ? AND m.remote_id = ? LIMIT 1";
        // Three placeholders: 1 is the id compared to c.peldevik_device_uuid, 2 is the type, and 3
        // is the groupId argument compared to m.remote_id.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 3);
        statement.bindLong(1, id);
        // The converter turns the DeviceCategory into the integer compared with m.type. If it
        // yields null, parameter 2 is bound to NULL, m.type == NULL matches no row, and the method
        // returns null.
        final Integer tmp = DeviceEntity.DeviceTypeConverter.toInteger(type);
        if (tmp == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, tmp.intValue());
        }
        // A null groupId compares m.remote_id with NULL and likewise gives null.
        if (groupId == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, groupId);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, statement,
                false, null);
        try {
            final int uuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int peldevikDeviceUuid = CursorUtil.getColumnIndexOrThrow(cursor, "peldevik_device_uuid");
            final int deviceId = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            final int friendlyName = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            // Named groupId_1 because the groupId parameter is already in scope.
            final int groupId_1 = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            final int workspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            final Controller result;
            if (cursor.moveToFirst()) {
                result = new Controller();
                if (cursor.isNull(uuid)) {
                    result.uuid = null;
                } else {
                    result.uuid = cursor.getString(uuid);
                }
                result.peldevikDeviceUuid = cursor.getLong(peldevikDeviceUuid);
                result.deviceId = cursor.getInt(deviceId);
                if (cursor.isNull(friendlyName)) {
                    result.friendlyName = null;
                } else {
                    result.friendlyName = cursor.getString(friendlyName);
                }
                if (cursor.isNull(groupId_1)) {
                    result.groupId = null;
                } else {
                    result.groupId = cursor.getString(groupId_1);
                }
                if (cursor.isNull(workspaceProfileUuid)) {
                    result.workspaceProfileUuid = null;
                } else {
                    result.workspaceProfileUuid = cursor.getLong(workspaceProfileUuid);
                }
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public Controller findByUnique(final String uuid) {
        // There is no LIMIT, but moveToFirst reads only the first row. A null uuid matches nothing
        // and gives null.
        final String query = "SELECT * FROM peldevik_controllers WHERE uuid = ?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 1);
        if (uuid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, uuid);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, statement,
                false, null);
        try {
            final int uuid_1 = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int peldevikDeviceUuid = CursorUtil.getColumnIndexOrThrow(cursor, "peldevik_device_uuid");
            final int deviceId = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            final int friendlyName = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            final int groupId = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            final int workspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            final Controller result;
            if (cursor.moveToFirst()) {
                result = new Controller();
                if (cursor.isNull(uuid_1)) {
                    result.uuid = null;
                } else {
                    result.uuid = cursor.getString(uuid_1);
                }
                result.peldevikDeviceUuid = cursor.getLong(peldevikDeviceUuid);
                result.deviceId = cursor.getInt(deviceId);
                if (cursor.isNull(friendlyName)) {
                    result.friendlyName = null;
                } else {
                    result.friendlyName = cursor.getString(friendlyName);
                }
                if (cursor.isNull(groupId)) {
                    result.groupId = null;
                } else {
                    result.groupId = cursor.getString(groupId);
                }
                if (cursor.isNull(workspaceProfileUuid)) {
                    result.workspaceProfileUuid = null;
                } else {
                    result.workspaceProfileUuid = cursor.getLong(workspaceProfileUuid);
                }
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public Controller findInWorkspaceProfile(final String uuid, final long profileId) {
        // Returns a row only when the uuid matches and the row belongs to this profile. A
        // controller in another profile, or with a NULL workspace_profile_uuid, gives null just as
        // a missing uuid does.
        final String query = "SELECT * FROM peldevik_controllers WHERE uuid = ? AND workspace_profile_uuid = ? LIMIT 1";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 2);
        if (uuid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, uuid);
        }
        // Bound as a primitive long, so profile 0 is compared as an ordinary value.
        statement.bindLong(2, profileId);
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, statement,
                false, null);
        try {
            final int uuid_1 = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int peldevikDeviceUuid = CursorUtil.getColumnIndexOrThrow(cursor, "peldevik_device_uuid");
            final int deviceId = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            final int friendlyName = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            final int groupId = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            final int workspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            final Controller result;
            if (cursor.moveToFirst()) {
                result = new Controller();
                if (cursor.isNull(uuid_1)) {
                    result.uuid = null;
                } else {
                    result.uuid = cursor.getString(uuid_1);
                }
                result.peldevikDeviceUuid = cursor.getLong(peldevikDeviceUuid);
                result.deviceId = cursor.getInt(deviceId);
                if (cursor.isNull(friendlyName)) {
                    result.friendlyName = null;
                } else {
                    result.friendlyName = cursor.getString(friendlyName);
                }
                if (cursor.isNull(groupId)) {
                    result.groupId = null;
                } else {
                    result.groupId = cursor.getString(groupId);
                }
                if (cursor.isNull(workspaceProfileUuid)) {
                    result.workspaceProfileUuid = null;
                } else {
                    result.workspaceProfileUuid = cursor.getLong(workspaceProfileUuid);
                }
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public Controller findByKey(final String key) {
        // Here m aliases the controller table and d the physical_devices table. d.uuid joins to
        // m.peldevik_device_uuid, and d.address must equal the key.
        final String query = "SELECT m.* FROM peldevik_controllers m INNER JOIN physical_devices d ON d.uuid = m.peldevik_device_uuid  WHERE d.address == ? LIMIT 1";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 1);
        // A null key binds NULL, and d.address == NULL matches nothing, so the result is null.
        if (key == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, key);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, statement,
                false, null);
        try {
            final int uuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            final int peldevikDeviceUuid = CursorUtil.getColumnIndexOrThrow(cursor, "peldevik_device_uuid");
            final int deviceId = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            final int friendlyName = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            final int groupId = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            final int workspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            final Controller result;
            if (cursor.moveToFirst()) {
                result = new Controller();
                if (cursor.isNull(uuid)) {
                    result.uuid = null;
                } else {
                    result.uuid = cursor.getString(uuid);
                }
                result.peldevikDeviceUuid = cursor.getLong(peldevikDeviceUuid);
                result.deviceId = cursor.getInt(deviceId);
                if (cursor.isNull(friendlyName)) {
                    result.friendlyName = null;
                } else {
                    result.friendlyName = cursor.getString(friendlyName);
                }
                if (cursor.isNull(groupId)) {
                    result.groupId = null;
                } else {
                    result.groupId = cursor.getString(groupId);
                }
                if (cursor.isNull(workspaceProfileUuid)) {
                    result.workspaceProfileUuid = null;
                } else {
                    result.workspaceProfileUuid = cursor.getLong(workspaceProfileUuid);
                }
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public Long getWorkspaceProfileId(final String uuid) {
        // Reads only the profile column, so the result is not mapped into a Controller.
        final String query = "SELECT workspace_profile_uuid FROM peldevik_controllers WHERE uuid = ? LIMIT 1";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 1);
        if (uuid == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, uuid);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, statement,
                false, null);
        try {
            final Long result;
            // null comes back both when no row has this uuid and when the row's
            // workspace_profile_uuid is NULL; callers cannot tell these apart from the return
            // value.
            if (cursor.moveToFirst()) {
                if (cursor.isNull(0)) {
                    result = null;
                } else {
                    // getLong returns a primitive that is autoboxed into the Long result.
                    result = cursor.getLong(0);
                }
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void insert(final Controller controllable) {
        // Same guard and transaction pattern as delete, which each write method in this DAO
        // follows.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The adapter binds the Controller and runs the INSERT. A constraint conflict throws,
            // so setTransactionSuccessful is skipped and the transaction rolls back.
            insertAdapter.insert(controllable);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(final Controller controllable) {
        int total = 0;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns how many rows the UPDATE changed: 0 when no row has this uuid,
            // including when uuid is null. Starting total at 0 and adding just passes that count
            // through.
            total = total + updateAdapter.handle(controllable);
            this.database.setTransactionSuccessful();
            // The return value is computed before finally runs, so endTransaction commits after
            // the count is known but before the caller receives it.
            return total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateSettings(final WorkspaceProfileUpdateEntity entities) {
        int total = 0;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the changed-row count for the one WorkspaceProfileUpdateEntity, or 0 when
            // its uniqueId matches no row.
            total = total + workspaceUpdateAdapter.handle(entities);
            this.database.setTransactionSuccessful();
            return total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateGroup(final ProfileRecord record) {
        int total = 0;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the changed-row count. A ProfileRecord whose uniqueId is not in the table
            // gives 0 and writes nothing.
            total = total + groupUpdateAdapter.handle(record);
            this.database.setTransactionSuccessful();
            return total;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Bulk counterpart of updateSettings: instead of one row found by uuid, it sets
     * workspace_profile_uuid on every row whose group_id equals name.
     */
    @Override
    public int updateWorkspaceProfileOfGroup(final String name, final Long profileId) {
        this.database.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement. The finally block gives it back through
        // release, after the transaction ends.
        final SupportSQLiteStatement statement = workspaceUpdateByGroupStatement.acquire();
        // Binding happens before beginTransaction. Parameter 1 is the new profile id, and a null
        // there clears workspace_profile_uuid for the whole group.
        if (profileId == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, profileId);
        }
        // A null name compares group_id with NULL, which matches no row, so ungrouped controllers
        // are never changed here and the result is 0.
        if (name == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, name);
        }
        this.database.beginTransaction();
        try {
            // executeUpdateDelete returns how many rows changed, for example 3 when three
            // controllers share the group.
            final int _result = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            // Released after endTransaction, so the statement stays held for the whole write.
            workspaceUpdateByGroupStatement.release(statement);
        }
    }
}
