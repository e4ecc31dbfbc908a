/*
 * Maps rows of the batteries table to and from BatteryEntity objects through a RoomDatabase. The
 * constructor builds insertion, deletion and update adapters plus one shared UPDATE statement, all
 * bound to the same database. Each write method wraps its adapter or statement in a transaction.
 * Each read method acquires a RoomSQLiteQuery, binds its arguments, copies cursor columns into
 * entity fields, and then closes the cursor and releases the query. Columns map to fields as
 * follows: uuid to uniqueId, device_uuid to timestamp, friendly_name to name, group_id to
 * serialNumber, enable_status_notification to connected, and workspace_profile_uuid to
 * workspaceProfileId.
 */
package app.battery.data;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;

import device.DeviceCategory;

import app.devices.DeviceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Reads and writes the batteries table.
 */
@SuppressWarnings("unchecked")
public final class BatteryDaoImpl
extends BatteryDao {
    /**
     * The single database that every adapter, shared statement and read query in this class runs
     * against. It is also the object whose transaction methods bracket each write.
     */
    private final RoomDatabase __db;
    /**
     * Writes a whole BatteryEntity as a new row. With INSERT OR ABORT, a constraint conflict such
     * as a duplicate key makes the insert throw instead of replacing the existing row.
     */
    private final EntityInsertionAdapter __insertAdapterOfBatteryEntity;
    /**
     * Deletes by the uuid column alone, so only the entity's uniqueId matters to it. Its other
     * fields are ignored.
     */
    private final EntityDeletionOrUpdateAdapter __deleteAdapterOfBatteryEntity;
    /**
     * Rewrites all six columns of the row whose uuid equals the entity's uniqueId.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfBatteryEntity;
    /**
     * Partial update that takes a UniqueIdEntity and touches only uuid and group_id, leaving the
     * other columns as they are.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfUniqueIdEntity;
    /**
     * Partial update that takes a WorkspaceProfileUpdateEntity and touches only uuid and
     * workspace_profile_uuid.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfWorkspaceProfileUpdateEntity;
    /**
     * Shared UPDATE keyed by group_id rather than uuid, so one execution can change many rows. It
     * is acquired and released per call in updateWorkspaceProfileId.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateWorkspaceProfile;
    

    /**
     * Each adapter's SQL text comes from its createQuery(). The positions in its bind method must
     * follow the order of ? in that text.
     */
    public BatteryDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // Used only by insert(). The adapter compiles the text from createQuery() and calls bind()
        // for each entity it is given.
        this.__insertAdapterOfBatteryEntity = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `batteries` (`uuid`,`device_uuid`,`friendly_name`,`group_id`,`enable_status_notification`,`workspace_profile_uuid`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Object value) {
                // The adapter API passes an Object, so the cast makes any value that is not a
                // BatteryEntity fail with ClassCastException before anything is bound.
                this.bindEntity(stmt, (BatteryEntity) value);
            }

            // Binds positions 1 to 6 in the order of the column list above. For example, uniqueId
            // "a", timestamp 7, name null, serialNumber "g", connected true and workspaceProfileId
            // null bind as ("a", 7, NULL, "g", 1, NULL).
            public void bindEntity(final SupportSQLiteStatement stmt, final BatteryEntity value) {
                if (value.uniqueId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uniqueId);
                }
                // timestamp is a primitive long, so it never binds NULL, and its value lands in
                // the device_uuid column.
                stmt.bindLong(2, value.timestamp);
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                if (value.serialNumber == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.serialNumber);
                }
                // The boolean is stored as 1 or 0. Reads turn it back with != 0, so any nonzero
                // value stored by other code also reads as true.
                final int _tmp = value.connected ? 1 : 0;
                stmt.bindLong(5, (long) _tmp);
                // workspaceProfileId is a boxed Long, and a null becomes SQL NULL. bindLong
                // unboxes it only on the non-null branch, so no NullPointerException can arise
                // here.
                if (value.workspaceProfileId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.workspaceProfileId);
                }
            }
        };
        // Used only by delete(). handle() binds the entity and returns how many rows the DELETE
        // removed.
        this.__deleteAdapterOfBatteryEntity = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `batteries` WHERE `uuid` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Object value) {
                this.bindUuid(stmt, (BatteryEntity) value);
            }

            // Only position 1 exists in the DELETE text. A null uniqueId binds NULL, and because
            // uuid = NULL is never true in SQL, no row is deleted.
            public void bindUuid(final SupportSQLiteStatement stmt, final BatteryEntity value) {
                if (value.uniqueId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uniqueId);
                }
            }
        };
        // Used only by update(). It replaces every column of the matched row with the entity's
        // fields.
        this.__updateAdapterOfBatteryEntity = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // The seven placeholders are six SET values followed by the WHERE key. uuid
                // appears in both places, so the key used to find the row is also written back
                // into it.
                return "UPDATE OR ABORT `batteries` SET `uuid` = ?,`device_uuid` = ?,`friendly_name` = ?,`group_id` = ?,`enable_status_notification` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Object value) {
                this.bindEntity(stmt, (BatteryEntity) value);
            }

            // Positions 1 to 6 repeat the insert binding exactly. Position 7 is added for the
            // WHERE clause.
            public void bindEntity(final SupportSQLiteStatement stmt, final BatteryEntity value) {
                if (value.uniqueId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uniqueId);
                }
                stmt.bindLong(2, value.timestamp);
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                if (value.serialNumber == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.serialNumber);
                }
                final int _tmp = value.connected ? 1 : 0;
                stmt.bindLong(5, (long) _tmp);
                if (value.workspaceProfileId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.workspaceProfileId);
                }
                // The WHERE key comes from the same uniqueId as the SET value at position 1, so
                // this adapter can locate a row but never give it a different uuid. A null
                // uniqueId matches no row, and handle() returns 0.
                if (value.uniqueId == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.uniqueId);
                }
            }
        };
        // Used only by updateUniqueIds(). It changes group_id for the row whose uuid equals the
        // entity's uniqueId.
        this.__updateAdapterOfUniqueIdEntity = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `batteries` SET `uuid` = ?,`group_id` = ? WHERE `uuid` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Object value) {
                // The cast expects a UniqueIdEntity, a different type from the BatteryEntity used
                // by the other adapters.
                this.bindGroupIdUpdate(stmt, (UniqueIdEntity) value);
            }

            // The binding order is uniqueId, label, uniqueId, matching SET uuid, SET group_id and
            // WHERE uuid in the text above.
            public void bindGroupIdUpdate(final SupportSQLiteStatement stmt, final UniqueIdEntity value) {
                if (value.uniqueId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uniqueId);
                }
                // label is the value written into group_id, and null clears it. A row cleared this
                // way becomes visible to findAllUniqueIds(), which selects group_id IS NULL.
                if (value.label == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.label);
                }
                if (value.uniqueId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.uniqueId);
                }
            }
        };
        // Used only by updateWorkspaceProfile(). It sets workspace_profile_uuid on the one row
        // matched by uuid.
        this.__updateAdapterOfWorkspaceProfileUpdateEntity = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `batteries` SET `uuid` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Object value) {
                // The cast expects a WorkspaceProfileUpdateEntity, and any other type throws
                // ClassCastException.
                this.bindWorkspaceProfileUpdate(stmt, (WorkspaceProfileUpdateEntity) value);
            }

            public void bindWorkspaceProfileUpdate(final SupportSQLiteStatement stmt,
                    final WorkspaceProfileUpdateEntity value) {
                if (value.uniqueId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uniqueId);
                }
                // A null workspaceProfileId clears the column. Afterwards getTimestamp() returns
                // null for that row, and findSince() with any long no longer matches it.
                if (value.workspaceProfileId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.workspaceProfileId);
                }
                // Position 3 is the WHERE key. Because it comes from the same uniqueId as position
                // 1, the row keeps its uuid.
                if (value.uniqueId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.uniqueId);
                }
            }
        };
        // Unlike the adapters, this statement is not tied to an entity type. Callers bind its two
        // arguments by hand.
        this.__preparedStmtOfUpdateWorkspaceProfile = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The first ? is the new workspace_profile_uuid value and the second is the
                // group_id key. updateWorkspaceProfileId binds them in that order even though its
                // parameters come as key first, then value.
                final String _query = "UPDATE batteries SET workspace_profile_uuid = ? WHERE group_id = ?";
                return _query;
            }
        };
    }

    public static List emptyList() {
        return Collections.emptyList();
    }

    // Removes the row whose uuid matches the given entity.
    @Override
    public void delete(final BatteryEntity value) {
        // Every write here uses the same sequence: assertNotSuspendingTransaction() first, then
        // beginTransaction(). setTransactionSuccessful() is reached only when the write returns
        // without throwing, and endTransaction() in finally runs on every path.
        __db.assertNotSuspendingTransaction();
        // The caller must not already be inside a suspending transaction, because the assert
        // before this line checks that first.
        __db.beginTransaction();
        try {
            // handle() returns the number of deleted rows, and the count is dropped here. Deleting
            // an entity whose uuid matches nothing completes without error.
            __deleteAdapterOfBatteryEntity.handle(value);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Reads every row of the table into a new list, with no filter and no defined order.
     */
    @Override
    public List<BatteryEntity> getAll() {
        final String _sql = "SELECT * FROM batteries";
        // The 0 is the number of bind arguments, since this SQL has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The query runs immediately, and the cursor stays open until the finally block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if the table lacks any of the six columns, so a schema missing a column fails
            // here instead of returning partial entities.
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
            final int _cursorIndexOfWorkspaceProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            // The list is presized from the row count. An empty table yields an empty list, never
            // null.
            final List<BatteryEntity> _result = new ArrayList<BatteryEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BatteryEntity _item;
                _item = new BatteryEntity();
                if (_cursor.isNull(_cursorIndexOfUniqueId)) {
                    _item.uniqueId = null;
                } else {
                    _item.uniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                }
                // device_uuid is read with no isNull check, unlike the nullable columns, because
                // the target field is a primitive long.
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _item.serialNumber = null;
                } else {
                    _item.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfConnected);
                // This is the inverse of the 1/0 binding in the adapters.
                _item.connected = _tmp != 0;
                // The null check keeps a NULL column as a null Long instead of turning it into a
                // number.
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileId)) {
                    _item.workspaceProfileId = null;
                } else {
                    _item.workspaceProfileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing and releasing in finally means the cursor and the pooled query are returned
            // even if reading a column throws partway through the loop.
            _cursor.close();
            _statement.release();
        }
    }

    

    /**
     * Filters on group_id, with the argument bound as a string. A null argument binds NULL, and
     * group_id = NULL matches no row, so the result is an empty list. Rows with no group_id are
     * reached through findAllUniqueIds() instead.
     */
    @Override
    public List<BatteryEntity> findByName(final String serialNumber) {
        final String _sql = "SELECT * FROM batteries WHERE group_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (serialNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serialNumber);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
            final int _cursorIndexOfWorkspaceProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            // The mapping from here to the return matches getAll(): the same six lookups, the same
            // nullable checks and the same 0/1 boolean.
            final List<BatteryEntity> _result = new ArrayList<BatteryEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BatteryEntity _item;
                _item = new BatteryEntity();
                if (_cursor.isNull(_cursorIndexOfUniqueId)) {
                    _item.uniqueId = null;
                } else {
                    _item.uniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                }
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _item.serialNumber = null;
                } else {
                    _item.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfConnected);
                _item.connected = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileId)) {
                    _item.workspaceProfileId = null;
                } else {
                    _item.workspaceProfileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Filters on workspace_profile_uuid equal to the argument. Since the argument is a primitive
     * long, rows whose column is NULL can never match.
     */
    @Override
    public List<BatteryEntity> findSince(final long timestamp) {
        final String _sql = "SELECT * FROM batteries WHERE workspace_profile_uuid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timestamp);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
            final int _cursorIndexOfWorkspaceProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final List<BatteryEntity> _result = new ArrayList<BatteryEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BatteryEntity _item;
                _item = new BatteryEntity();
                if (_cursor.isNull(_cursorIndexOfUniqueId)) {
                    _item.uniqueId = null;
                } else {
                    _item.uniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                }
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _item.serialNumber = null;
                } else {
                    _item.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfConnected);
                _item.connected = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileId)) {
                    _item.workspaceProfileId = null;
                } else {
                    _item.workspaceProfileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns only uuid values for rows with the given group_id. The results are
     * BatteryEntityReference objects with just uniqueId set, not full entities.
     */
    @Override
    public List<BatteryEntity.BatteryEntityReference> findBySerialNumber(final String serialNumber) {
        final String _sql = "SELECT uuid FROM batteries WHERE group_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (serialNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serialNumber);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The projection has a single column, so the loop below reads index 0 directly instead
            // of looking the column up by name.
            final List<BatteryEntity.BatteryEntityReference> _result = new ArrayList<BatteryEntity.BatteryEntityReference>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BatteryEntity.BatteryEntityReference _item;
                _item = new BatteryEntity.BatteryEntityReference();
                // A NULL uuid gives a reference whose uniqueId is null, not a skipped row.
                if (_cursor.isNull(0)) {
                    _item.uniqueId = null;
                } else {
                    _item.uniqueId = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Selects rows with group_id IS NULL. A null group_id is reached only this way, because = NULL
     * never matches.
     */
    @Override
    public List<BatteryEntity> findAllUniqueIds() {
        final String _sql = "SELECT * FROM batteries WHERE group_id IS NULL";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
            final int _cursorIndexOfWorkspaceProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final List<BatteryEntity> _result = new ArrayList<BatteryEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BatteryEntity _item;
                _item = new BatteryEntity();
                if (_cursor.isNull(_cursorIndexOfUniqueId)) {
                    _item.uniqueId = null;
                } else {
                    _item.uniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                }
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _item.serialNumber = null;
                } else {
                    _item.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfConnected);
                _item.connected = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileId)) {
                    _item.workspaceProfileId = null;
                } else {
                    _item.workspaceProfileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Combines the group_id IS NULL filter of findAllUniqueIds() with a workspace_profile_uuid
     * match. For example, an argument of 5 returns rows with no group_id whose
     * workspace_profile_uuid is 5.
     */
    @Override
    public List<BatteryEntity> findBefore(final long workspaceProfileId) {
        final String _sql = "SELECT * FROM batteries WHERE group_id IS NULL AND workspace_profile_uuid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, workspaceProfileId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
            final int _cursorIndexOfWorkspaceProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final List<BatteryEntity> _result = new ArrayList<BatteryEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final BatteryEntity _item;
                _item = new BatteryEntity();
                if (_cursor.isNull(_cursorIndexOfUniqueId)) {
                    _item.uniqueId = null;
                } else {
                    _item.uniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                }
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _item.serialNumber = null;
                } else {
                    _item.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfConnected);
                _item.connected = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileId)) {
                    _item.workspaceProfileId = null;
                } else {
                    _item.workspaceProfileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileId);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds the battery attached to a physical device with the given address, by joining
     * physical_devices on d.uuid = b.device_uuid. Selecting b.* keeps the cursor to the batteries
     * columns, so the name lookup for "uuid" below cannot hit the joined table's uuid. LIMIT 1
     * caps the result at one row.
     */
    @Override
    public BatteryEntity findByUniqueId(final String address) {
        final String _sql = "SELECT b.* FROM batteries b INNER JOIN physical_devices d ON d.uuid = b.device_uuid  WHERE d.address == ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (address == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, address);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
            final int _cursorIndexOfWorkspaceProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final BatteryEntity _result;
            // moveToFirst() returns false when nothing matched, and then the method returns null
            // instead of an entity.
            if (_cursor.moveToFirst()) {
                _result = new BatteryEntity();
                if (_cursor.isNull(_cursorIndexOfUniqueId)) {
                    _result.uniqueId = null;
                } else {
                    _result.uniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                }
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _result.serialNumber = null;
                } else {
                    _result.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfConnected);
                _result.connected = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileId)) {
                    _result.workspaceProfileId = null;
                } else {
                    _result.workspaceProfileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileId);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up one row by device_uuid, which holds the value the entity keeps in timestamp. It
     * returns null when no row matches.
     */
    @Override
    public BatteryEntity findByTimestamp(final long timestamp) {
        final String _sql = "SELECT * FROM batteries WHERE device_uuid = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timestamp);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
            final int _cursorIndexOfWorkspaceProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final BatteryEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new BatteryEntity();
                if (_cursor.isNull(_cursorIndexOfUniqueId)) {
                    _result.uniqueId = null;
                } else {
                    _result.uniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                }
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _result.serialNumber = null;
                } else {
                    _result.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfConnected);
                _result.connected = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileId)) {
                    _result.workspaceProfileId = null;
                } else {
                    _result.workspaceProfileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileId);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Joins multiplexed_devices on m.local_id = b.uuid and matches device_uuid, device type and
     * remote id. Only the first matching battery row is returned, or null if none.
     */
    @Override
    public BatteryEntity findByDeviceAndRemoteId(final long deviceId, final String uniqueId,
            final DeviceCategory type) {
        final String _sql = "SELECT b.* FROM batteries b INNER JOIN multiplexed_devices m ON m.local_id = b.uuid  WHERE b.device_uuid = ? AND m.type == ? AND m.remote_id = ? LIMIT 1";
        // The 3 is the placeholder count. Arguments are bound in SQL order: deviceId, then type,
        // then uniqueId, which differs from the parameter order of the method.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deviceId);
        _argIndex = 2;
        // The enum is turned into its stored integer by DeviceEntity.DeviceTypeConverter. When
        // that yields null, NULL is bound, and m.type == NULL matches nothing, so the method
        // returns null.
        final Integer _tmp = DeviceEntity.DeviceTypeConverter.toInteger(type);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, (long) _tmp);
        }
        _argIndex = 3;
        if (uniqueId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uniqueId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
            final int _cursorIndexOfWorkspaceProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final BatteryEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new BatteryEntity();
                if (_cursor.isNull(_cursorIndexOfUniqueId)) {
                    _result.uniqueId = null;
                } else {
                    _result.uniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                }
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _result.serialNumber = null;
                } else {
                    _result.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                // This is named _tmp_1 because _tmp already holds the converted type in the same
                // method scope.
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfConnected);
                _result.connected = _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileId)) {
                    _result.workspaceProfileId = null;
                } else {
                    _result.workspaceProfileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileId);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Selects by uuid with no LIMIT. Only the first row the cursor yields is mapped, and null is
     * returned when there is none.
     */
    @Override
    public BatteryEntity findLatestByName(final String uniqueId) {
        final String _sql = "SELECT * FROM batteries WHERE uuid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uniqueId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uniqueId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
            final int _cursorIndexOfWorkspaceProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final BatteryEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new BatteryEntity();
                if (_cursor.isNull(_cursorIndexOfUniqueId)) {
                    _result.uniqueId = null;
                } else {
                    _result.uniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                }
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _result.serialNumber = null;
                } else {
                    _result.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfConnected);
                _result.connected = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileId)) {
                    _result.workspaceProfileId = null;
                } else {
                    _result.workspaceProfileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileId);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Requires both the uuid and workspace_profile_uuid to match. For example, ("a", 5) finds the
     * row with uuid "a" only if its workspace_profile_uuid is 5, and otherwise returns null.
     */
    @Override
    public BatteryEntity findByNameAndTimestamp(final String uniqueId, final long timestamp) {
        final String _sql = "SELECT * FROM batteries WHERE uuid = ? AND workspace_profile_uuid = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uniqueId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uniqueId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, timestamp);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
            final int _cursorIndexOfWorkspaceProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final BatteryEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new BatteryEntity();
                if (_cursor.isNull(_cursorIndexOfUniqueId)) {
                    _result.uniqueId = null;
                } else {
                    _result.uniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                }
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null;
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _result.serialNumber = null;
                } else {
                    _result.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfConnected);
                _result.connected = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileId)) {
                    _result.workspaceProfileId = null;
                } else {
                    _result.workspaceProfileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileId);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts rows with the given group_id. COUNT(uuid) skips rows whose uuid is NULL, and a null
     * argument always counts 0.
     */
    @Override
    public int countByName(final String serialNumber) {
        final String _sql = "SELECT COUNT(uuid) FROM batteries WHERE group_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (serialNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serialNumber);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // An aggregate query always yields one row, so the 0 fallback covers only the case
            // where the cursor is unexpectedly empty.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns workspace_profile_uuid for the row with this uuid. A null result means either that
     * no row matched or that the column is NULL, and callers cannot tell which.
     */
    @Override
    public Long getTimestamp(final String uniqueId) {
        final String _sql = "SELECT workspace_profile_uuid FROM batteries WHERE uuid = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uniqueId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uniqueId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Long _result;
            if (_cursor.moveToFirst()) {
                // The projection has one column, so index 0 is read directly, and its NULL is kept
                // as a null Long.
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getLong(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Inserts the entity as a new row.
    @Override
    public void insert(final BatteryEntity value) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // On a constraint conflict the INSERT OR ABORT throws, setTransactionSuccessful() is
            // skipped, and endTransaction() rolls the insert back. The exception then reaches the
            // caller.
            __insertAdapterOfBatteryEntity.insert(value);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Rewrites the row whose uuid matches the entity and returns the number of changed rows.
    @Override
    public int update(final BatteryEntity value) {
        // The total starts at 0 and is only added to inside the try, so a thrown exception means
        // nothing is returned.
        int _total = 0;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle() returns the number of rows changed. That is 0 when no row has the entity's
            // uniqueId, which is not treated as an error.
            _total += __updateAdapterOfBatteryEntity.handle(value);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _total;
    }

    /**
     * Returns the number of rows whose group_id was rewritten. It is 0 when the entity's uniqueId
     * matches no row.
     */
    @Override
    public int updateUniqueIds(final UniqueIdEntity entries) {
        int _total = 0;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            _total += __updateAdapterOfUniqueIdEntity.handle(entries);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _total;
    }

    /**
     * Returns how many rows had workspace_profile_uuid replaced from the entity. It is 0 when its
     * uniqueId matches no row.
     */
    @Override
    public int updateWorkspaceProfile(final WorkspaceProfileUpdateEntity entries) {
        int _total = 0;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            _total += __updateAdapterOfWorkspaceProfileUpdateEntity.handle(entries);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        return _total;
    }

    /**
     * Sets workspace_profile_uuid on every row whose group_id equals serialNumber, and returns the
     * count of changed rows.
     */
    @Override
    public int updateWorkspaceProfileId(final String serialNumber, final Long timestamp) {
        __db.assertNotSuspendingTransaction();
        // The statement is taken and its arguments bound before beginTransaction(). release() in
        // finally hands the statement back even when executeUpdateDelete() throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWorkspaceProfile.acquire();
        // Position 1 is the new value. A null Long clears workspace_profile_uuid on every matched
        // row.
        int _argIndex = 1;
        if (timestamp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, timestamp);
        }
        // Position 2 is the group_id key. A null serialNumber matches no row, because group_id =
        // NULL is never true, so the result is 0.
        _argIndex = 2;
        if (serialNumber == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, serialNumber);
        }
        __db.beginTransaction();
        try {
            // The int from executeUpdateDelete() is returned unchanged. setTransactionSuccessful()
            // runs only when it returns normally.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // The statement is released after endTransaction() on every path, including when
            // executeUpdateDelete() throws.
            __preparedStmtOfUpdateWorkspaceProfile.release(_stmt);
        }
    }
    
}
