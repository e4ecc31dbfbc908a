/*
 * Implements the remote device DAO on a RoomDatabase. The constructor builds, once, an adapter or
 * shared statement holding the SQL text and binding for each write. Each write method runs inside
 * a transaction that is marked successful only after the statement returns, so a thrown SQL error
 * rolls the write back. Each read acquires a RoomSQLiteQuery, binds its arguments, runs it through
 * DBUtil.query and copies cursor columns into DeviceConfig objects. It then closes the cursor and
 * releases the statement in a finally block. The reads use the same column-to-field mapping as the
 * insert binding, so a row written by insert reads back into the same fields.
 */
package app.remotedevice.dao;

import android.database.Cursor;


import app.devices.DeviceEntity;
import app.device.store.PhysicalDevice;
import device.DeviceCategory;
import device.PhysicalDeviceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class RemoteDeviceDaoImpl extends RemoteDeviceDao {
    /**
     * Shared by every adapter, shared statement and query in this class; all transactions begin
     * and end on it.
     */
    private final RoomDatabase __db;

    /**
     * Its bind order must follow the INSERT column list; getAll and the finders read the same six
     * columns back into the same fields.
     */
    private final EntityInsertionAdapter __insertionAdapterOfDeviceConfig;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfQuery;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPhysicalIdParam;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfIdUpdate;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfFlagsUpdate;

    /**
     * SharedSQLiteStatement keeps one compiled statement for reuse across calls, which is why each
     * use must release it after executing.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePollingTimestamps;

    private final SharedSQLiteStatement __preparedStmtOfUpdatePollingAttempt;

    public RemoteDeviceDaoImpl(RoomDatabase __db) {
        this.__db = __db;

        this.__insertionAdapterOfDeviceConfig = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                // nullif turns a deviceId of 0 into NULL for the id column, so an unsaved object
                // is not stored with id 0, and the database can choose the key when id is an
                // integer primary key. OR ABORT makes a constraint clash throw and undo the
                // statement.
                return "INSERT OR ABORT INTO `remote_devices` (`id`,`remote_id`,`physical_id`,`flags`,`last_polling_attempt_timestamp`,`last_polling_successful_timestamp`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                // The adapter is declared with a raw type, so the Object overload casts; passing
                // anything but a DeviceConfig throws ClassCastException.
                bind(stmt, (DeviceConfig) value);
            }

            public void bind(SupportSQLiteStatement stmt, DeviceConfig value) {
                // The mapping is positional: deviceId goes to id, type to remote_id, sequence to
                // physical_id, enabled to flags, createdAt to the polling attempt timestamp and
                // updatedAt to the polling success timestamp.
                stmt.bindLong(1, value.deviceId);
                // type is a nullable Integer; unboxing null for bindLong would throw
                // NullPointerException, so null is bound explicitly as SQL NULL.
                if (value.type == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.type);
                }
                stmt.bindLong(3, value.sequence);
                stmt.bindLong(4, value.enabled);
                stmt.bindLong(5, value.createdAt);
                stmt.bindLong(6, value.updatedAt);
            }
        };
        this.__deletionAdapterOfQuery = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `remote_devices` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                Query query = (Query) value;
                bind(stmt, query);
            }

            // Query is abstract, so there is never a row to bind
            public void bind(SupportSQLiteStatement stmt, Query value) {
                throw null;
            }
        };
        this.__deletionAdapterOfPhysicalIdParam = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // Matches on physical_id rather than id, so one call can remove several rows.
                return "DELETE FROM `remote_devices` WHERE `physical_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                bind(stmt, (PhysicalIdParam) value);
            }

            public void bind(SupportSQLiteStatement stmt, PhysicalIdParam value) {
                stmt.bindLong(1, value.physicalId);
            }
        };
        this.__updateAdapterOfIdUpdate = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // id is set to the same value it is matched on, so the row keeps its key and only
                // remote_id changes.
                return "UPDATE OR ABORT `remote_devices` SET `id` = ?,`remote_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                bind(stmt, (IdUpdate) value);
            }

            public void bind(SupportSQLiteStatement stmt, IdUpdate value) {
                stmt.bindLong(1, value.id);
                if (value.remoteId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.remoteId);
                }

                // The third placeholder is the WHERE id, and binding value.id here is what selects
                // the row.
                stmt.bindLong(3, value.id);
            }
        };
        this.__updateAdapterOfFlagsUpdate = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // id is rewritten with its own value, so flags is the only column whose value
                // changes.
                return "UPDATE OR ABORT `remote_devices` SET `id` = ?,`flags` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                bind(stmt, (FlagsUpdate) value);
            }

            public void bind(SupportSQLiteStatement stmt, FlagsUpdate value) {
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.flags);

                stmt.bindLong(3, value.id);
            }
        };
        this.__preparedStmtOfUpdatePollingTimestamps = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholders, in order: attempt time, success time, then the physical_id to
                // match; updatePollingTimestamps binds them in that order.
                String query = "UPDATE OR ABORT `remote_devices` SET `last_polling_attempt_timestamp` = ?, " +
                        " `last_polling_successful_timestamp` = ? WHERE `physical_id` = ?";
                return query;
            }
        };
        this.__preparedStmtOfUpdatePollingAttempt = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Two placeholders: the attempt time, then the physical_id to match.
                String query = "UPDATE OR ABORT `remote_devices` SET `last_polling_attempt_timestamp` = ? WHERE `physical_id` = ?";
                return query;
            }
        };
    }

    @Override
    public int deleteByPhysicalId(PhysicalIdParam physicalId) {
        // Throws if called from inside a suspending transaction, so this blocking work is refused
        // there.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();

        int result;
        try {
            // handle returns the number of rows deleted; for example, three rows with that
            // physical id give 3 and no matching rows give 0.
            result = this.__deletionAdapterOfPhysicalIdParam.handle(physicalId) + 0;
            // Reached only if the delete did not throw; otherwise endTransaction rolls the delete
            // back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }

        return result;
    }

    @Override
    public List<DeviceConfig> getAll() {
        final String _sql = "SELECT * FROM remote_devices";

        // The query has no placeholders, so it is acquired with zero arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is used directly instead of being copied, and null means the
        // query cannot be cancelled.
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indices are resolved by name once before the loop; getColumnIndexOrThrow
            // throws if a column is absent from the result.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
            final int _cursorIndexOfPhysicalId = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_id");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
            final int _cursorIndexOfLastPollingAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_attempt_timestamp");
            final int _cursorIndexOfLastPollingSuccessfulTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_successful_timestamp");

            // Presized to the row count; an empty table yields an empty list, never null.
            final List<DeviceConfig> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                final DeviceConfig _item = new DeviceConfig();

                _item.deviceId = _cursor.getLong(_cursorIndexOfId);
                // getInt returns a primitive and cannot express NULL, so isNull is checked first
                // to keep a missing remote_id as a null type.
                if (_cursor.isNull(_cursorIndexOfRemoteId)) {
                    _item.type = null;
                } else {
                    _item.type = _cursor.getInt(_cursorIndexOfRemoteId);
                }
                _item.sequence = _cursor.getLong(_cursorIndexOfPhysicalId);
                _item.enabled = _cursor.getInt(_cursorIndexOfFlags);
                _item.createdAt = _cursor.getLong(_cursorIndexOfLastPollingAttemptTimestamp);
                _item.updatedAt = _cursor.getLong(_cursorIndexOfLastPollingSuccessfulTimestamp);
                _result.add(_item);
            }

            return _result;
        } finally {
            // Runs even if mapping throws; release returns the query object to Room's pool for
            // reuse, so it must not be used afterwards.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reports that this DAO needs no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public DeviceConfig findByBatteryUuid(String batteryUuid) {
        // Joins remote_devices.physical_id to physical_devices.uuid, then to the battery owned by
        // that physical device that has the given uuid. Selecting only remote_devices.* keeps the
        // six column names unique in the cursor. With no ORDER BY, LIMIT 1 returns an unspecified
        // one of several matches.
        final String _sql = "SELECT remote_devices.* FROM remote_devices " + "INNER JOIN physical_devices ON physical_devices.uuid = remote_devices.physical_id " + " INNER JOIN batteries "+"ON batteries.device_uuid = physical_devices.uuid AND "+"batteries.uuid = ? LIMIT 1";

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null uuid is bound as NULL, and = NULL is never true in SQL, so the lookup then
        // returns null.
        if (batteryUuid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, batteryUuid);
        }

        __db.assertNotSuspendingTransaction();

        Cursor _cursor = DBUtil.query(__db, _statement, false, null);

        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
            final int _cursorIndexOfPhysicalId = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_id");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
            final int _cursorIndexOfLastPollingAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_attempt_timestamp");
            final int _cursorIndexOfLastPollingSuccessfulTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_successful_timestamp");
            final DeviceConfig _result;

            // moveToFirst is false when no row matched, and the method then returns null.
            if (_cursor.moveToFirst()) {
                _result = new DeviceConfig();

                _result.deviceId = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfRemoteId)) {
                    _result.type = null;
                } else {
                    _result.type = _cursor.getInt(_cursorIndexOfRemoteId);
                }
                _result.sequence = _cursor.getLong(_cursorIndexOfPhysicalId);
                _result.enabled = _cursor.getInt(_cursorIndexOfFlags);
                _result.createdAt = _cursor.getLong(_cursorIndexOfLastPollingAttemptTimestamp);
                _result.updatedAt = _cursor.getLong(_cursorIndexOfLastPollingSuccessfulTimestamp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DeviceConfig findByZalrevelPirUuid(long batteryUuid) {
        final String _sql = "SELECT remote_devices.* FROM remote_devices " + "INNER JOIN physical_devices ON physical_devices.uuid = remote_devices.physical_id " + " INNER JOIN zalrevel_pirs "+"ON zalrevel_pirs.device_uuid = physical_devices.uuid AND "+"zalrevel_pirs.uuid = ? LIMIT 1";

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A primitive long cannot be null, so unlike the String lookups there is no NULL branch
        // when binding.
        _statement.bindLong(1, batteryUuid);

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        DeviceConfig result;

        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
            final int _cursorIndexOfPhysicalId = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_id");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
            final int _cursorIndexOfLastPollingAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_attempt_timestamp");

            final int _cursorIndexOfLastPollingSuccessfulTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_successful_timestamp");

            // At most one row can be present because of LIMIT 1, so only the first row is read.
            if (_cursor.moveToFirst()) {
                result = new DeviceConfig();
                result.deviceId = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfRemoteId)) {
                    result.type = null;
                } else {
                    result.type = _cursor.getInt(_cursorIndexOfRemoteId);
                }
                result.sequence = _cursor.getLong(_cursorIndexOfPhysicalId);
                result.enabled = _cursor.getInt(_cursorIndexOfFlags);
                result.createdAt = _cursor.getLong(_cursorIndexOfLastPollingAttemptTimestamp);
                result.updatedAt = _cursor.getLong(_cursorIndexOfLastPollingSuccessfulTimestamp);
            } else {
                result = null;
            }
            return result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DeviceConfig findByPeldevikUuid(String controllerUuid) {
        // peldevik_controllers is joined on peldevik_device_uuid, whereas the other lookups use
        // device_uuid.
        final String _sql = "SELECT remote_devices.* FROM remote_devices " + "INNER JOIN physical_devices ON physical_devices.uuid = remote_devices.physical_id " + " INNER JOIN peldevik_controllers "+"ON peldevik_controllers.peldevik_device_uuid = physical_devices.uuid AND "+"peldevik_controllers.uuid = ? LIMIT 1";

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // As with the battery lookup, a null uuid binds NULL and matches no row.
        if (controllerUuid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, controllerUuid);
        }

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        DeviceConfig result;

        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
            final int _cursorIndexOfPhysicalId = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_id");

            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");

            final int _cursorIndexOfLastPollingAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_attempt_timestamp");

            final int _cursorIndexOfLastPollingSuccessfulTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_successful_timestamp");

            if (_cursor.moveToFirst()) {
                result = new DeviceConfig();
                result.deviceId = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfRemoteId)) {
                    result.type = null;
                } else {
                    result.type = _cursor.getInt(_cursorIndexOfRemoteId);
                }

                result.sequence = _cursor.getLong(_cursorIndexOfPhysicalId);

                result.enabled = _cursor.getInt(_cursorIndexOfFlags);
                result.createdAt = _cursor.getLong(_cursorIndexOfLastPollingAttemptTimestamp);
                result.updatedAt = _cursor.getLong(_cursorIndexOfLastPollingSuccessfulTimestamp);
            } else {
                result = null;
            }
            return result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DeviceConfig findBySmartSwitcherUuid(String controllerUuid) {
        // Same join as the battery lookup, with smart_switcher_controllers joined on its
        // device_uuid column.
        final String _sql = "SELECT remote_devices.* FROM remote_devices " + "INNER JOIN physical_devices ON physical_devices.uuid = remote_devices.physical_id " + " INNER JOIN smart_switcher_controllers "+"ON smart_switcher_controllers.device_uuid = physical_devices.uuid AND "+"smart_switcher_controllers.uuid = ? LIMIT 1";

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null controller uuid binds NULL and yields a null result.
        if (controllerUuid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, controllerUuid);
        }

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        DeviceConfig result;

        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");

            final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");

            final int _cursorIndexOfPhysicalId = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_id");

            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");

            final int _cursorIndexOfLastPollingAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_attempt_timestamp");

            final int _cursorIndexOfLastPollingSuccessfulTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_successful_timestamp");

            // No matching smart switcher row leaves the cursor empty, and the result is null.
            if (_cursor.moveToFirst()) {
                result = new DeviceConfig();
                result.deviceId = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfRemoteId)) {
                    result.type = null;
                } else {
                    result.type = _cursor.getInt(_cursorIndexOfRemoteId);
                }

                result.sequence = _cursor.getLong(_cursorIndexOfPhysicalId);

                result.enabled = _cursor.getInt(_cursorIndexOfFlags);

                result.createdAt = _cursor.getLong(_cursorIndexOfLastPollingAttemptTimestamp);
                result.updatedAt = _cursor.getLong(_cursorIndexOfLastPollingSuccessfulTimestamp);
            } else {
                result = null;
            }
            return result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DeviceConfig findByVoltmeterUuid(long voltmeterUuid) {
        // Same shape as findByZalrevelPirUuid, with voltmeters.uuid as the long key.
        final String _sql = "SELECT remote_devices.* FROM remote_devices " + "INNER JOIN physical_devices ON physical_devices.uuid = remote_devices.physical_id " + " INNER JOIN voltmeters "+"ON voltmeters.device_uuid = physical_devices.uuid AND "+"voltmeters.uuid = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, voltmeterUuid);

        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        DeviceConfig result;

        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
            final int _cursorIndexOfPhysicalId = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_id");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
            final int _cursorIndexOfLastPollingAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_attempt_timestamp");
            final int _cursorIndexOfLastPollingSuccessfulTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_successful_timestamp");

            // An unknown voltmeter uuid gives an empty cursor and a null result.
            if (_cursor.moveToFirst()) {
                result = new DeviceConfig();
                result.deviceId = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfRemoteId)) {
                    result.type = null;
                } else {
                    result.type = _cursor.getInt(_cursorIndexOfRemoteId);
                }

                result.sequence = _cursor.getLong(_cursorIndexOfPhysicalId);

                result.enabled = _cursor.getInt(_cursorIndexOfFlags);

                result.createdAt = _cursor.getLong(_cursorIndexOfLastPollingAttemptTimestamp);

                result.updatedAt = _cursor.getLong(_cursorIndexOfLastPollingSuccessfulTimestamp);
            } else {
                result = null;
            }
            return result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DeviceConfig findByPhysicalId(long physicalId) {
        // Single-table lookup with no join, so * returns only remote_devices columns; if several
        // rows share the physical_id, LIMIT 1 returns one of them.
        final String _sql = "SELECT * FROM remote_devices WHERE physical_id = ? LIMIT 1";

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, physicalId);

        __db.assertNotSuspendingTransaction();

        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        final DeviceConfig result;

        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
            final int _cursorIndexOfPhysicalId = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_id");

            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");

            final int _cursorIndexOfLastPollingAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_attempt_timestamp");
            final int _cursorIndexOfLastPollingSuccessfulTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_successful_timestamp");
            // A physical id with no remote row returns null rather than throwing.
            if (_cursor.moveToFirst()) {
                result = new DeviceConfig();

                result.deviceId = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfRemoteId)) {
                    result.type = null;
                } else {
                    result.type = _cursor.getInt(_cursorIndexOfRemoteId);
                }

                result.sequence = _cursor.getLong(_cursorIndexOfPhysicalId);

                result.enabled = _cursor.getInt(_cursorIndexOfFlags);
                result.createdAt = _cursor.getLong(_cursorIndexOfLastPollingAttemptTimestamp);
                result.updatedAt = _cursor.getLong(_cursorIndexOfLastPollingSuccessfulTimestamp);
            } else {
                result = null;
            }
            return result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DeviceConfig findByLogicalIdAndType(String deviceLogicalId, DeviceCategory deviceType, Set<PhysicalDeviceType> excludedDeviceTypes) {
        // The NOT IN list needs one placeholder per excluded type, so the SQL text is built on
        // each call rather than held as a constant.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT rd.* FROM remote_devices rd ");
        _stringBuilder.append("INNER JOIN physical_devices pd ON pd.uuid = rd.physical_id ");
        // An empty set produces NOT IN (), which SQLite accepts and treats as true, so no type is
        // excluded.
        _stringBuilder.append("AND pd.type NOT IN (");
        // A null set throws NullPointerException here, before any query is built.
        final int _inputSize = excludedDeviceTypes.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ");
        _stringBuilder.append("INNER JOIN available_physical_devices a ON a.physical_id = pd.uuid ");
        _stringBuilder.append("AND a.logical_id = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" ");
        _stringBuilder.append("AND a.logical_type = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" LIMIT 1");

        final String _sql = _stringBuilder.toString();

        // Placeholders run as follows: excluded types at 1 to n, the logical id at n+1 and the
        // category at n+2. Example: two excluded types use indices 1 and 2, the logical id 3 and
        // the category 4, for a count of 4.
        final int _argCount = 1 + _inputSize + 1;

        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);

        int _argIndex = 1;

        for (PhysicalDeviceType _item_1 : excludedDeviceTypes) {
            // Each type is converted to its stored integer code. A null code binds NULL into the
            // list, and NOT IN against a list containing NULL is never true, so no row is then
            // found.
            final Integer _tmp = PhysicalDevice.DeviceTypeMapper.toCode(_item_1);
            if (_tmp == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _tmp);
            }
            _argIndex++;
        }

        // Sets the index explicitly rather than relying on the loop's final value; the two are
        // equal at n+1.
        _argIndex = 1 + _inputSize;

        // A null logical id binds NULL, and the = comparison then matches nothing.
        if (deviceLogicalId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceLogicalId);
        }

        _argIndex = 1 + _inputSize + 1;

        // The category is converted to its integer code; a null code binds NULL and matches no
        // row.
        final Integer _tmp_1 = DeviceEntity.DeviceTypeConverter.toInteger(deviceType);

        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }

        __db.assertNotSuspendingTransaction();

        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        final DeviceConfig result;

        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");

            final int _cursorIndexOfPhysicalId = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_id");

            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");

            final int _cursorIndexOfLastPollingAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_attempt_timestamp");

            final int _cursorIndexOfLastPollingSuccessfulTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_polling_successful_timestamp");
            // The joins must all succeed for a row to appear: an excluded type, a missing
            // availability entry or a different logical id or category each give null.
            if (_cursor.moveToFirst()) {
                result = new DeviceConfig();
                result.deviceId = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfRemoteId)) {
                    result.type = null;
                } else {
                    result.type = _cursor.getInt(_cursorIndexOfRemoteId);
                }

                result.sequence = _cursor.getLong(_cursorIndexOfPhysicalId);

                result.enabled = _cursor.getInt(_cursorIndexOfFlags);

                result.createdAt = _cursor.getLong(_cursorIndexOfLastPollingAttemptTimestamp);

                result.updatedAt = _cursor.getLong(_cursorIndexOfLastPollingSuccessfulTimestamp);
            } else {
                result = null;
            }
            return result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insert(DeviceConfig device) {
        // Inserts run in their own transaction, so an aborted insert leaves nothing committed.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();

        long rowId;

        try {
            // Returns the rowid of the new row; a constraint failure throws before
            // setTransactionSuccessful, so the transaction rolls back.
            rowId = this.__insertionAdapterOfDeviceConfig.insertAndReturnId(device);

            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }

        return rowId;
    }

    @Override
    public void updateFlags(FlagsUpdate value) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();

        try {
            // The affected-row count from handle is discarded, so an id that matches no row is not
            // reported.
            this.__updateAdapterOfFlagsUpdate.handle(value);

            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateId(IdUpdate value) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();

        try {
            // Only remote_id changes for the matched row; an unknown id updates nothing and raises
            // no error.
            this.__updateAdapterOfIdUpdate.handle(value);

            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updatePollingAttempt(long id, long attemptAt) {
        __db.assertNotSuspendingTransaction();

        // Takes the shared compiled statement, which must be handed back with release so later
        // calls can reuse it.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdatePollingAttempt.acquire();

        _stmt.bindLong(1, attemptAt);

        // The id argument is bound to physical_id, so callers must pass a physical id, not the row
        // id.
        _stmt.bindLong(2, id);

        // Bindings are set before the transaction starts, and only the execution runs inside it.
        __db.beginTransaction();
        try {
            // The number of rows affected is ignored, so a physical id with no row leaves the
            // table unchanged without an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();

            // Runs after endTransaction and also when execution throws, so the shared statement is
            // always returned.
            this.__preparedStmtOfUpdatePollingAttempt.release(_stmt);
        }
    }

    @Override
    public void updatePollingTimestamps(long id, long attemptAt, long successAt) {
        __db.assertNotSuspendingTransaction();

        SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdatePollingTimestamps.acquire();

        // Bind order follows the SQL: the attempt time first, then the success time.
        _stmt.bindLong(1, attemptAt);

        _stmt.bindLong(2, successAt);

        // The third value goes to physical_id in the WHERE clause, so every row with that physical
        // id gets both timestamps.
        _stmt.bindLong(3, id);

        __db.beginTransaction();
        try {
            // The attempt and success timestamps change together in a single statement, so they
            // cannot drift apart within one update.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();

            // Returned in the finally block even on failure, so the next call can reuse the
            // compiled statement.
            this.__preparedStmtOfUpdatePollingTimestamps.release(_stmt);
        }
    }
}
