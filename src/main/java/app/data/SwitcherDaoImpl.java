/*
 * Stores and loads rows of two SQLite tables, smart_switcher_controllers and smart_switchers,
 * through Room, turning them into WorkspaceProfileEntity and DeviceEntity objects and back. The
 * constructor builds seven statement adapters once against the shared RoomDatabase, and every
 * write method wraps a single adapter call in its own begin, mark-successful, end transaction, so
 * an exception leaves nothing written. Every read method acquires a pooled RoomSQLiteQuery, binds
 * its arguments, runs it through DBUtil.query, copies each row field by field into a new entity,
 * and closes the cursor and releases the query in a finally block. Single-row lookups return null
 * when no row matches, and list lookups return an empty list. The pairing of columns to entity
 * fields is written out again in each adapter and each reader, so a column change has to be made
 * in all of them.
 */
package app.data;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;

import device.DeviceCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Database access for smart switcher controllers and their switchers.
 */
public final class SwitcherDaoImpl implements ProfileDao {
    /**
     * Shared by all seven adapters and all queries. Each write method opens and closes a
     * transaction on it, and each read method runs its query against it.
     */
    private final RoomDatabase database;
    /**
     * The seven adapters below are built once in the constructor and reused for every call. Each
     * pairs one SQL string with a bind method that fills that string's numbered placeholders from
     * one entity.
     */
    private final EntityInsertionAdapter insertControllerAdapter;
    private final EntityInsertionAdapter insertSwitcherAdapter;
    private final EntityDeletionOrUpdateAdapter deleteControllerAdapter;
    private final EntityDeletionOrUpdateAdapter deleteSwitcherAdapter;
    private final EntityDeletionOrUpdateAdapter updateControllerAdapter;
    /**
     * Unlike the other controller adapters, this one takes a
     * ProfileDao.WorkspaceProfileUpdateEntity and writes only two columns, leaving the rest of the
     * row as stored.
     */
    private final EntityDeletionOrUpdateAdapter updateWorkspaceAdapter;
    private final EntityDeletionOrUpdateAdapter updateSwitcherAdapter;

    /**
     * All adapters below share this database. In each adapter, the SQL returned by createQuery()
     * and the placeholder numbers used in bind must stay in step.
     */
    public SwitcherDaoImpl(RoomDatabase __db) {
        this.database = __db;
        // Inserts into smart_switcher_controllers. Placeholder n binds column n of createQuery():
        // uuid, device_uuid, friendly_name, password, enable_notification, confirm_triggering
        // and workspace_profile_uuid take 1 to 7 in that order. Adding or moving a column means
        // renumbering bind.
        this.insertControllerAdapter = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT makes SQLite stop the statement and throw on a constraint
                // conflict. Inside insert(), that skips setTransactionSuccessful, so
                // endTransaction rolls the write back and the exception reaches the caller.
                return "INSERT OR ABORT INTO `smart_switcher_controllers` (`uuid`,`device_uuid`,`friendly_name`,`password`,`enable_notification`,`confirm_triggering`,`workspace_profile_uuid`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object item) {
                // This bind takes a plain Object, so anything other than a WorkspaceProfileEntity
                // throws ClassCastException here.
                bind(statement, (WorkspaceProfileEntity) item);
            }

            // Field-to-column pairing used by both the insert and the full update: uniqueId to
            // uuid, timestamp to device_uuid, title to friendly_name, summary to password, active
            // to enable_notification, pinned to confirm_triggering, profileId to
            // workspace_profile_uuid. The readers below use the same pairing in reverse.
            public void bind(SupportSQLiteStatement statement, WorkspaceProfileEntity entity) {
                // bindString on an Android statement does not accept null, so every nullable
                // string gets bindNull instead. For example, an entity with uniqueId "a" and a
                // null title binds "a" to placeholder 1 and NULL to placeholder 3.
                if (entity.uniqueId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.uniqueId);
                }
                // timestamp is written as a number into device_uuid with no null branch. findById
                // later searches that same column by a long.
                statement.bindLong(2, entity.timestamp);
                if (entity.title == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.title);
                }
                if (entity.summary == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.summary);
                }
                // Booleans are stored as 1 or 0. The readers turn any nonzero value back into
                // true.
                statement.bindLong(5,entity.active ? 1L : 0L);
                statement.bindLong(6,entity.pinned ? 1L : 0L);
                // A null profileId stores NULL in workspace_profile_uuid. Such a row is never
                // returned by listByParent or findByUniqueIdAndTimestamp, because their "= ?" test
                // is never true against NULL.
                if (entity.profileId == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, entity.profileId);
                }
            }
        };

        // Inserts into smart_switchers. Placeholders 1 to 10 follow createQuery()'s columns, from
        // uuid through action_2_time.
        this.insertSwitcherAdapter = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                // Same abort-on-conflict rule as the controller insert. Here insertDevice supplies
                // the transaction that is rolled back.
                return "INSERT OR ABORT INTO `smart_switchers` (`uuid`,`controller_uuid`,`switcher_index`,`enable`,`friendly_name`,`icon_type`,`action_1_type`,`action_1_time`,`action_2_type`,`action_2_time`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object item) {
                bind(statement, (DeviceEntity) item);
            }

            // Pairing for switchers, shared with the full switcher update: uniqueId to uuid, model
            // to controller_uuid, type to switcher_index, online to enable, address to
            // friendly_name, signal to icon_type, level to action_1_type, updatedAt to
            // action_1_time, status to action_2_type, createdAt to action_2_time.
            public void bind(SupportSQLiteStatement statement, DeviceEntity entity) {
                if (entity.uniqueId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.uniqueId);
                }
                if (entity.model == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.model);
                }
                // type fills switcher_index, the column that listByName sorts on and findDeviceAt
                // matches against.
                statement.bindLong(3, (long) entity.type);
                // online is stored as 1 or 0 in enable. Any nonzero value reads back as true.
                statement.bindLong(4, (long) (entity.online ? 1L : 0L));
                if (entity.address == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.address);
                }
                // These numeric fields are bound without null checks. Placeholders 6 to 10 must
                // stay in the column order that createQuery() lists.
                statement.bindLong(6, (long) entity.signal);
                statement.bindLong(7, (long) entity.level);
                statement.bindLong(8, entity.updatedAt);
                statement.bindLong(9, (long) entity.status);
                statement.bindLong(10, entity.createdAt);
            }
        };

        // Deletes by uuid alone, so only uniqueId is bound and the other fields of the entity are
        // ignored. If uniqueId is null, the statement becomes "uuid = NULL", which SQL never
        // treats as true, so nothing is deleted and no error is raised.
        this.deleteControllerAdapter =
                new EntityDeletionOrUpdateAdapter(__db) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM `smart_switcher_controllers` WHERE `uuid` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement statement, Object item) {
                        bind(statement, (WorkspaceProfileEntity) item);
                    }

                    public void bind(SupportSQLiteStatement statement,
                                   WorkspaceProfileEntity entity) {
                        if (entity.uniqueId == null) {
                            statement.bindNull(1);
                        } else {
                            statement.bindString(1, entity.uniqueId);
                        }
                    }
                };

        // Removes a single switcher row matched by uuid. As with the controller delete, a null
        // uniqueId matches no row.
        this.deleteSwitcherAdapter =
                new EntityDeletionOrUpdateAdapter(__db) {
                    @Override
                    public String createQuery() {
                        return "DELETE FROM `smart_switchers` WHERE `uuid` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement statement, Object item) {
                        bind(statement, (DeviceEntity) item);
                    }

                    public void bind(SupportSQLiteStatement statement, DeviceEntity entity) {
                        if (entity.uniqueId == null) {
                            statement.bindNull(1);
                        } else {
                            statement.bindString(1, entity.uniqueId);
                        }
                    }
                };

        // Rewrites every controller column. Placeholders 1 to 7 follow the insert's order, and
        // placeholder 8 is the key in the WHERE clause.
        this.updateControllerAdapter =
                new EntityDeletionOrUpdateAdapter(__db) {
                    @Override
                    public String createQuery() {
                        return "UPDATE OR ABORT `smart_switcher_controllers` SET `uuid` = ?,`device_uuid` = ?,`friendly_name` = ?,`password` = ?,`enable_notification` = ?,`confirm_triggering` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement statement, Object item) {
                        bind(statement, (WorkspaceProfileEntity) item);
                    }

                    public void bind(SupportSQLiteStatement statement,
                               WorkspaceProfileEntity entity) {
                        if (entity.uniqueId == null) {
                            statement.bindNull(1);
                        } else {
                            statement.bindString(1, entity.uniqueId);
                        }
                        statement.bindLong(2, entity.timestamp);
                        if (entity.title == null) {
                            statement.bindNull(3);
                        } else {
                            statement.bindString(3, entity.title);
                        }
                        if (entity.summary == null) {
                            statement.bindNull(4);
                        } else {
                            statement.bindString(4, entity.summary);
                        }
                        statement.bindLong(5,entity.active ? 1L : 0L);
                        statement.bindLong(6,entity.pinned ? 1L : 0L);
                        if (entity.profileId == null) {
                            statement.bindNull(7);
                        } else {
                            statement.bindLong(7, entity.profileId);
                        }
                        // Placeholder 8 is filled from the same uniqueId as placeholder 1, so SET
                        // uuid writes back the value the row was found by. This statement cannot
                        // rename a row. A null uniqueId matches nothing and updates zero rows.
                        if (entity.uniqueId == null) {
                            statement.bindNull(8);
                        } else {
                            statement.bindString(8, entity.uniqueId);
                        }
                    }
                };

        // Partial update: it rewrites uuid with its own value and changes workspace_profile_uuid.
        // Every other column keeps its stored value, so the caller only needs to set two fields.
        this.updateWorkspaceAdapter =
                new EntityDeletionOrUpdateAdapter(__db) {
                    @Override
                    public String createQuery() {
                        return "UPDATE OR ABORT `smart_switcher_controllers` SET `uuid` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement statement, Object item) {
                        bind(statement, (ProfileDao.WorkspaceProfileUpdateEntity) item);
                    }

                    public void bind(SupportSQLiteStatement statement, ProfileDao.WorkspaceProfileUpdateEntity entity) {
                        if (entity.uniqueId == null) {
                            statement.bindNull(1);
                        } else {
                            statement.bindString(1, entity.uniqueId);
                        }
                        // A null workspaceProfileId writes NULL. For example, binding ("a", null)
                        // clears the parent of row a, and listByParent then no longer returns that
                        // row for any id.
                        if (entity.workspaceProfileId == null) {
                            statement.bindNull(2);
                        } else {
                            statement.bindLong(2, entity.workspaceProfileId);
                        }
                        // Placeholder 3 is the WHERE key. It repeats uniqueId, just as placeholder
                        // 1 does.
                        if (entity.uniqueId == null) {
                            statement.bindNull(3);
                        } else {
                            statement.bindString(3, entity.uniqueId);
                        }
                    }
                };

        // Rewrites all ten switcher columns. Placeholder 11 is the key in the WHERE clause.
        this.updateSwitcherAdapter =
                new EntityDeletionOrUpdateAdapter(__db) {
                    @Override
                    public String createQuery() {
                        return "UPDATE OR ABORT `smart_switchers` SET `uuid` = ?,`controller_uuid` = ?,`switcher_index` = ?,`enable` = ?,`friendly_name` = ?,`icon_type` = ?,`action_1_type` = ?,`action_1_time` = ?,`action_2_type` = ?,`action_2_time` = ? WHERE `uuid` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement statement, Object item) {
                        bind(statement, (DeviceEntity) item);
                    }

                    public void bind(SupportSQLiteStatement statement, DeviceEntity entity) {
                        if (entity.uniqueId == null) {
                            statement.bindNull(1);
                        } else {
                            statement.bindString(1, entity.uniqueId);
                        }
                        if (entity.model == null) {
                            statement.bindNull(2);
                        } else {
                            statement.bindString(2, entity.model);
                        }
                        statement.bindLong(3, (long) entity.type);
                        statement.bindLong(4, entity.online ? 1L : 0L);
                        if (entity.address == null) {
                            statement.bindNull(5);
                        } else {
                            statement.bindString(5, entity.address);
                        }
                        statement.bindLong(6, (long) entity.signal);
                        statement.bindLong(7, (long) entity.level);
                        statement.bindLong(8, entity.updatedAt);
                        statement.bindLong(9, (long) entity.status);
                        statement.bindLong(10, entity.createdAt);
                        // The key repeats uniqueId, so the row keeps its uuid. With a null
                        // uniqueId, no row matches and handle reports zero.
                        if (entity.uniqueId == null) {
                            statement.bindNull(11);
                        } else {
                            statement.bindString(11, entity.uniqueId);
                        }
                    }
                };
    }

    /**
     * Always returns an empty list.
     */
    public static List requiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Adds one controller row in its own transaction. The adapter's insert discards any row id, so
     * the caller gets no value back and learns of a conflict only through the exception.
     */
    @Override
    public void insert(final WorkspaceProfileEntity controller) {
        // This is Room's guard against running this blocking call from inside a suspending
        // transaction. It runs before beginTransaction, so a failed check leaves no transaction
        // open.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertControllerAdapter.insert(controller);
            // Success is marked only after the adapter call has returned. That is what lets
            // endTransaction commit. If the call threw, the mark is never set and endTransaction
            // rolls back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes the controller row whose uuid equals controller.uniqueId. There is no return value,
     * so a null or unknown uniqueId removes nothing and the caller cannot tell.
     */
    @Override
    public void remove(final WorkspaceProfileEntity controller) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // If handle throws, setTransactionSuccessful() is skipped, but finally still calls
            // endTransaction(), so beginTransaction() and endTransaction() pair on every path.
            this.deleteControllerAdapter.handle(controller);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns whatever handle reports for the update. If handle throws, endTransaction() still
     * runs and the exception reaches the caller with no return value.
     */
    @Override
    public int update(final WorkspaceProfileEntity controller) {
        // The result starts at 0 and has handle's row count added to it. For example, a uniqueId
        // matching one row returns 1, and an unknown or null uniqueId returns 0.
        int result = 0;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            result += this.updateControllerAdapter.handle((controller));
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return result;
    }

    /**
     * Runs the partial update that writes only uuid and workspace_profile_uuid, and returns
     * what handle reports for it.
     */
    @Override
    public int updateWorkspaceProfile(WorkspaceProfileUpdateEntity entity) {
        // The count is returned only after endTransaction, so a nonzero value means a committed
        // change. A WorkspaceProfileUpdateEntity whose uniqueId is not in the table yields 0.
        int result = 0;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            result += this.updateWorkspaceAdapter.handle(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return result;
    }

    /**
     * Same transaction pattern as insert(), but for smart_switchers. The parameter is named
     * controller, but it holds the switcher's DeviceEntity.
     */
    @Override
    public void insertDevice(final DeviceEntity controller) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertSwitcherAdapter.insert(controller);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Rewrites every switcher column for the row whose uuid equals switcher.uniqueId, and returns
     * handle's result.
     */
    @Override
    public int updateDevice(final DeviceEntity switcher) {
        // Zero means no row carried that uuid, including the case where uniqueId is null. One
        // means the row was rewritten.
        int result = 0;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            result += this.updateSwitcherAdapter.handle((switcher));
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return  result;
    }

    /**
     * Loads one switcher by uuid. LIMIT 1 caps the result at one row, and the method returns null
     * when nothing matches. A null key also returns null, since it binds "uuid = NULL".
     */
    @Override
    public DeviceEntity findDeviceByKey(final String key) {
        final String _sql = "SELECT * FROM smart_switchers WHERE uuid = ? LIMIT 1";
        // Takes a pooled query object with room for one argument. The release() in the finally
        // block returns it to the pool, so the object must not be used after that point.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        database.assertNotSuspendingTransaction();
        // Runs outside any transaction. The cursor holds database resources until it is closed in
        // the finally block below.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws IllegalArgumentException if SELECT * does not return
            // one of these ten columns.
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfControllerUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "controller_uuid");
            final int _cursorIndexOfSwitcherIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "switcher_index");
            final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
            final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfIconType = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_type");
            final int _cursorIndexOfAction1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "action_1_type");
            final int _cursorIndexOfAction1Time = CursorUtil.getColumnIndexOrThrow(_cursor, "action_1_time");
            final int _cursorIndexOfAction2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "action_2_type");
            final int _cursorIndexOfAction2Time = CursorUtil.getColumnIndexOrThrow(_cursor, "action_2_time");
            final DeviceEntity _result;
            // moveToFirst returns false on an empty result, which sends the method to the null
            // branch.
            if (_cursor.moveToFirst()) {
                _result = new DeviceEntity();
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _result.uniqueId = null;
                } else {
                    _result.uniqueId = _cursor.getString(_cursorIndexOfUuid);
                }
                if (_cursor.isNull(_cursorIndexOfControllerUuid)) {
                    _result.model = null;
                } else {
                    _result.model = _cursor.getString(_cursorIndexOfControllerUuid);
                }
                // This reverses the insert bind. switcher_index goes into type, and the following
                // columns go into signal, level, updatedAt, status and createdAt in the same order
                // they were written.
                _result.type = _cursor.getInt(_cursorIndexOfSwitcherIndex);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnable);
                // Any nonzero value reads as true. For example, 2 gives online == true and 0 gives
                // false.
                _result.online = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
                    _result.address = null;
                } else {
                    _result.address = _cursor.getString(_cursorIndexOfFriendlyName);
                }
                _result.signal = _cursor.getInt(_cursorIndexOfIconType);
                _result.level = _cursor.getInt(_cursorIndexOfAction1Type);
                _result.updatedAt = _cursor.getLong(_cursorIndexOfAction1Time);
                _result.status = _cursor.getInt(_cursorIndexOfAction2Type);
                _result.createdAt = _cursor.getLong(_cursorIndexOfAction2Time);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both steps run even if mapping a column throws. The cursor is closed before its
            // query object goes back to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Loads one controller by uuid and maps it with the controller pairing. Returns null when no
     * row matches or when key is null.
     */
    @Override
    public WorkspaceProfileEntity findByUniqueId(final String key) {
        final String _sql = "SELECT * FROM smart_switcher_controllers WHERE uuid = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
            final int _cursorIndexOfConfirmTriggering = CursorUtil.getColumnIndexOrThrow(_cursor, "confirm_triggering");
            final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final WorkspaceProfileEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new WorkspaceProfileEntity();
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _result.uniqueId = null;
                } else {
                    _result.uniqueId = _cursor.getString(_cursorIndexOfUuid);
                }
                // device_uuid is read back into timestamp, mirroring placeholder 2 of the insert.
                _result.timestamp = _cursor.getLong(_cursorIndexOfDeviceUuid);
                if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfFriendlyName);
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _result.summary = null;
                } else {
                    _result.summary = _cursor.getString(_cursorIndexOfPassword);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnableNotification);
                _result.active = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfConfirmTriggering);
                _result.pinned = _tmp_1 != 0;
                // A NULL column becomes a null profileId rather than 0. This keeps "no parent"
                // distinct from a parent id of 0.
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
                    _result.profileId = null;
                } else {
                    _result.profileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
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
     * Finds a controller through its physical device. Controllers are joined to physical_devices
     * on device_uuid, and the argument is compared with d.address. A controller whose device_uuid
     * has no matching physical_devices row is never returned.
     */
    @Override
    public WorkspaceProfileEntity findActiveByUniqueId(final String uniqueId) {
        // The select takes only s.*, so the result has exactly the controller columns the readers
        // below expect. With LIMIT 1 and no ORDER BY, if several controllers match the address,
        // SQLite decides which one comes back.
        final String _sql = "SELECT s.* FROM smart_switcher_controllers s INNER JOIN physical_devices d ON d.uuid = s.device_uuid  WHERE d.address == ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uniqueId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uniqueId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
            final int _cursorIndexOfConfirmTriggering = CursorUtil.getColumnIndexOrThrow(_cursor, "confirm_triggering");
            final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final WorkspaceProfileEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new WorkspaceProfileEntity();
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _result.uniqueId = null;
                } else {
                    _result.uniqueId = _cursor.getString(_cursorIndexOfUuid);
                }
                _result.timestamp = _cursor.getLong(_cursorIndexOfDeviceUuid);
                if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfFriendlyName);
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _result.summary = null;
                } else {
                    _result.summary = _cursor.getString(_cursorIndexOfPassword);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnableNotification);
                _result.active = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfConfirmTriggering);
                _result.pinned = _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
                    _result.profileId = null;
                } else {
                    _result.profileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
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
     * Returns every controller row. Without ORDER BY, the row order is whatever SQLite produces,
     * and an empty table gives an empty list, not null.
     */
    @Override
    public List findAll() {
        final String _sql = "SELECT * FROM smart_switcher_controllers";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
            final int _cursorIndexOfConfirmTriggering = CursorUtil.getColumnIndexOrThrow(_cursor, "confirm_triggering");
            final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            // The list is sized to the cursor's row count, so adding every row never has to grow
            // it.
            final List<WorkspaceProfileEntity> _result = new ArrayList<WorkspaceProfileEntity>(_cursor.getCount());
            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0.
            // The loop stops after the last row.
            while (_cursor.moveToNext()) {
                final WorkspaceProfileEntity _item;
                _item = new WorkspaceProfileEntity();
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _item.uniqueId = null;
                } else {
                    _item.uniqueId = _cursor.getString(_cursorIndexOfUuid);
                }
                _item.timestamp = _cursor.getLong(_cursorIndexOfDeviceUuid);
                if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfFriendlyName);
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _item.summary = null;
                } else {
                    _item.summary = _cursor.getString(_cursorIndexOfPassword);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnableNotification);
                _item.active = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfConfirmTriggering);
                _item.pinned = _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
                    _item.profileId = null;
                } else {
                    _item.profileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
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
     * The id is bound as a long and is never NULL. Rows whose workspace_profile_uuid is NULL are
     * therefore never included, and an unknown id yields an empty list.
     */
    @Override
    public List listByParent(final long id) {
        final String _sql = "SELECT * FROM smart_switcher_controllers WHERE workspace_profile_uuid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
            final int _cursorIndexOfConfirmTriggering = CursorUtil.getColumnIndexOrThrow(_cursor, "confirm_triggering");
            final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final List<WorkspaceProfileEntity> _result = new ArrayList<WorkspaceProfileEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WorkspaceProfileEntity _item;
                _item = new WorkspaceProfileEntity();
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _item.uniqueId = null;
                } else {
                    _item.uniqueId = _cursor.getString(_cursorIndexOfUuid);
                }
                _item.timestamp = _cursor.getLong(_cursorIndexOfDeviceUuid);
                if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfFriendlyName);
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _item.summary = null;
                } else {
                    _item.summary = _cursor.getString(_cursorIndexOfPassword);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnableNotification);
                _item.active = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfConfirmTriggering);
                _item.pinned = _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
                    _item.profileId = null;
                } else {
                    _item.profileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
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
     * Returns the switchers whose controller_uuid equals the argument, sorted by switcher_index
     * ascending. For example, stored indexes 2, 0, 1 come back as 0, 1, 2. A null argument matches
     * nothing and gives an empty list.
     */
    @Override
    public List listByName(final String uniqueId) {
        final String _sql = "SELECT * FROM smart_switchers WHERE controller_uuid = ? ORDER BY switcher_index";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uniqueId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uniqueId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfControllerUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "controller_uuid");
            final int _cursorIndexOfSwitcherIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "switcher_index");
            final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
            final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfIconType = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_type");
            final int _cursorIndexOfAction1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "action_1_type");
            final int _cursorIndexOfAction1Time = CursorUtil.getColumnIndexOrThrow(_cursor, "action_1_time");
            final int _cursorIndexOfAction2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "action_2_type");
            final int _cursorIndexOfAction2Time = CursorUtil.getColumnIndexOrThrow(_cursor, "action_2_time");
            // Each row becomes a new DeviceEntity, built with the same column-to-field pairing as
            // findDeviceByKey.
            final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DeviceEntity _item;
                _item = new DeviceEntity();
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _item.uniqueId = null;
                } else {
                    _item.uniqueId = _cursor.getString(_cursorIndexOfUuid);
                }
                if (_cursor.isNull(_cursorIndexOfControllerUuid)) {
                    _item.model = null;
                } else {
                    _item.model = _cursor.getString(_cursorIndexOfControllerUuid);
                }
                _item.type = _cursor.getInt(_cursorIndexOfSwitcherIndex);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnable);
                _item.online = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
                    _item.address = null;
                } else {
                    _item.address = _cursor.getString(_cursorIndexOfFriendlyName);
                }
                _item.signal = _cursor.getInt(_cursorIndexOfIconType);
                _item.level = _cursor.getInt(_cursorIndexOfAction1Type);
                _item.updatedAt = _cursor.getLong(_cursorIndexOfAction1Time);
                _item.status = _cursor.getInt(_cursorIndexOfAction2Type);
                _item.createdAt = _cursor.getLong(_cursorIndexOfAction2Time);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds the switcher at one index of one controller. For example, ("c", 3) returns the row
     * with controller_uuid "c" and switcher_index 3, or null if there is none.
     */
    @Override
    public DeviceEntity findDeviceAt(final String uniqueId, final int index) {
        final String _sql = "SELECT * FROM smart_switchers WHERE controller_uuid = ? AND switcher_index = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uniqueId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uniqueId);
        }
        _argIndex = 2;
        // The int index is widened to long for binding. Placeholder 2 is the switcher_index
        // condition.
        _statement.bindLong(_argIndex, index);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfControllerUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "controller_uuid");
            final int _cursorIndexOfSwitcherIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "switcher_index");
            final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
            final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfIconType = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_type");
            final int _cursorIndexOfAction1Type = CursorUtil.getColumnIndexOrThrow(_cursor, "action_1_type");
            final int _cursorIndexOfAction1Time = CursorUtil.getColumnIndexOrThrow(_cursor, "action_1_time");
            final int _cursorIndexOfAction2Type = CursorUtil.getColumnIndexOrThrow(_cursor, "action_2_type");
            final int _cursorIndexOfAction2Time = CursorUtil.getColumnIndexOrThrow(_cursor, "action_2_time");
            final DeviceEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new DeviceEntity();
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _result.uniqueId = null;
                } else {
                    _result.uniqueId = _cursor.getString(_cursorIndexOfUuid);
                }
                if (_cursor.isNull(_cursorIndexOfControllerUuid)) {
                    _result.model = null;
                } else {
                    _result.model = _cursor.getString(_cursorIndexOfControllerUuid);
                }
                _result.type = _cursor.getInt(_cursorIndexOfSwitcherIndex);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnable);
                _result.online = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
                    _result.address = null;
                } else {
                    _result.address = _cursor.getString(_cursorIndexOfFriendlyName);
                }
                _result.signal = _cursor.getInt(_cursorIndexOfIconType);
                _result.level = _cursor.getInt(_cursorIndexOfAction1Type);
                _result.updatedAt = _cursor.getLong(_cursorIndexOfAction1Time);
                _result.status = _cursor.getInt(_cursorIndexOfAction2Type);
                _result.createdAt = _cursor.getLong(_cursorIndexOfAction2Time);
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
     * Joins controllers to multiplexed_devices on m.local_id = sw.uuid. A controller is returned
     * only if its device_uuid equals id and a linked multiplexed_devices row has the given type
     * and remote_id. Otherwise the method returns null.
     */
    @Override
    public WorkspaceProfileEntity findByDeviceAndRemoteId(final long id, final String uniqueId,
                                         final DeviceCategory category) {
        final String _sql = "SELECT sw.* FROM smart_switcher_controllers sw INNER JOIN multiplexed_devices m ON m.local_id = sw.uuid  WHERE sw.device_uuid = ? AND m.type == ? AND m.remote_id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        _argIndex = 2;
        // The category is turned into an integer for m.type. If the conversion gives null, NULL is
        // bound, "m.type == NULL" is never true, and the method returns null. The boolean
        // temporaries below are named _tmp_1 and _tmp_2 because this method already uses _tmp.
        final Integer _tmp = app.devices.DeviceEntity.DeviceTypeConverter.toInteger(category);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3;
        if (uniqueId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uniqueId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
            final int _cursorIndexOfConfirmTriggering = CursorUtil.getColumnIndexOrThrow(_cursor, "confirm_triggering");
            final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final WorkspaceProfileEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new WorkspaceProfileEntity();
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _result.uniqueId = null;
                } else {
                    _result.uniqueId = _cursor.getString(_cursorIndexOfUuid);
                }
                // device_uuid is read into timestamp, the same as in the other controller readers.
                // This is the column that sw.device_uuid was matched against in the WHERE clause.
                _result.timestamp = _cursor.getLong(_cursorIndexOfDeviceUuid);
                if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfFriendlyName);
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _result.summary = null;
                } else {
                    _result.summary = _cursor.getString(_cursorIndexOfPassword);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfEnableNotification);
                _result.active = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfConfirmTriggering);
                _result.pinned = _tmp_2 != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
                    _result.profileId = null;
                } else {
                    _result.profileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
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
     * Despite the method's name, this searches device_uuid, the column that timestamp is written
     * to, and not uuid. With LIMIT 1 and no ORDER BY, if several rows share that value, SQLite
     * picks which one is returned.
     */
    @Override
    public WorkspaceProfileEntity findById(final long entityId) {
        final String _sql = "SELECT * FROM smart_switcher_controllers WHERE device_uuid = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, entityId);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
            final int _cursorIndexOfConfirmTriggering = CursorUtil.getColumnIndexOrThrow(_cursor, "confirm_triggering");
            final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final WorkspaceProfileEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new WorkspaceProfileEntity();
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _result.uniqueId = null;
                } else {
                    _result.uniqueId = _cursor.getString(_cursorIndexOfUuid);
                }
                _result.timestamp = _cursor.getLong(_cursorIndexOfDeviceUuid);
                if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfFriendlyName);
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _result.summary = null;
                } else {
                    _result.summary = _cursor.getString(_cursorIndexOfPassword);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnableNotification);
                _result.active = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfConfirmTriggering);
                _result.pinned = _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
                    _result.profileId = null;
                } else {
                    _result.profileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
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
     * Returns only workspace_profile_uuid for a controller uuid. Null comes back both when no row
     * matches and when the row's column is NULL, so a caller cannot tell those cases apart.
     */
    @Override
    public Long findIdByUniqueId(final String uniqueId) {
        final String _sql = "SELECT workspace_profile_uuid FROM smart_switcher_controllers WHERE uuid = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uniqueId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uniqueId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final Long _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is read directly because the SELECT names a single column, so no lookup
                // by name is needed.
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

    /**
     * Returns the controller_uuid of the switcher with the given uuid. Null means either that no
     * such switcher exists or that its controller_uuid is NULL.
     */
    @Override
    public String findValue(final String uuid) {
        final String _sql = "SELECT smart_switchers.controller_uuid FROM smart_switchers WHERE uuid = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uuid);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else{
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Both conditions must hold. For example, ("a", 5) returns row a only if its
     * workspace_profile_uuid is 5. If row a has a NULL parent, it never matches any entityId.
     */
    @Override
    public WorkspaceProfileEntity findByUniqueIdAndTimestamp(final String uniqueId,
                                                             final long entityId) {
        final String _sql = "SELECT * FROM smart_switcher_controllers WHERE uuid = ? AND workspace_profile_uuid = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (uniqueId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uniqueId);
        }
        _argIndex = 2;
        // Placeholder 2 is compared with workspace_profile_uuid, even though the parameter is
        // named entityId.
        _statement.bindLong(_argIndex, entityId);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
            final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
            final int _cursorIndexOfConfirmTriggering = CursorUtil.getColumnIndexOrThrow(_cursor, "confirm_triggering");
            final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
            final WorkspaceProfileEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new WorkspaceProfileEntity();
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _result.uniqueId = null;
                } else {
                    _result.uniqueId = _cursor.getString(_cursorIndexOfUuid);
                }
                _result.timestamp = _cursor.getLong(_cursorIndexOfDeviceUuid);
                if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfFriendlyName);
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _result.summary = null;
                } else {
                    _result.summary = _cursor.getString(_cursorIndexOfPassword);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfEnableNotification);
                _result.active = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfConfirmTriggering);
                _result.pinned = _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
                    _result.profileId = null;
                } else {
                    _result.profileId = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on every path, including an exception while reading a column. This keeps the
            // cursor from staying open and returns the pooled query.
            _cursor.close();
            _statement.release();
        }
    }
}
