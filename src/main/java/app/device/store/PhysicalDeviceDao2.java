/*
 * Maps the physical_devices table onto Room. The constructor builds each statement once. Writes
 * bind a row through bindRow, which stores the type through DeviceTypeMapper, and reads decode
 * rows back through queryOne and queryList. The joined look-ups find a device by the uuid of a row
 * in another table that points at it. Every read and write first asserts that no suspending
 * transaction is open, and each write then runs inside its own transaction.
 */
package app.device.store;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The physical_devices DAO on the app's Room database: delete removes the given row
 * (PhysicalDeviceRepository.remove and deleteTemporaryDevices), update writes the row back, getAll
 * lists the rows still flagged as not yet connected, and the single lookups follow the device
 * kinds DeviceManager asks by.
 */
public final class PhysicalDeviceDao2 extends PhysicalDeviceDao {
    /**
     * Qualified with the table so the joined queries return only the device's five columns; a
     * SELECT * there would also bring the joined table's uuid, and queryList finds its columns by
     * name.
     */
    private static final String COLUMNS = "physical_devices.uuid, physical_devices.address, physical_devices.name, physical_devices.type, physical_devices.flags";

    private final RoomDatabase database;
    private final EntityInsertionAdapter<PhysicalDevice> insertion;
    private final EntityDeletionOrUpdateAdapter<PhysicalDevice> deletion;
    private final EntityDeletionOrUpdateAdapter<PhysicalDevice> update;
    /**
     * These shared statements are compiled once and reused across calls; runStatement acquires one
     * and releases it after each use.
     */
    private final SharedSQLiteStatement nameUpdate;
    private final SharedSQLiteStatement flagsUpdate;

    public PhysicalDeviceDao2(final RoomDatabase database) {
        this.database = database;
        this.insertion = new EntityInsertionAdapter<PhysicalDevice>(database) {
            @Override
            protected String createQuery() {
                // nullif turns an id of 0 into NULL, so a new row gets a generated uuid.
                return "INSERT OR ABORT INTO `physical_devices` (`uuid`,`address`,`name`,`type`,`flags`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, PhysicalDevice entity) {
                // Insert and update share bindRow, so positions 1 to 5 follow the same column
                // order in both queries.
                bindRow(statement, entity);
            }
        };
        this.deletion = new EntityDeletionOrUpdateAdapter<PhysicalDevice>(database) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `physical_devices` WHERE `uuid` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, PhysicalDevice entity) {
                statement.bindLong(1, entity.uuid);
            }
        };
        this.update = new EntityDeletionOrUpdateAdapter<PhysicalDevice>(database) {
            @Override
            protected String createQuery() {
                // The SET writes uuid back too; it gets the same value as the WHERE key, so a
                // row's uuid never changes through this query.
                return "UPDATE OR ABORT `physical_devices` SET `uuid` = ?,`address` = ?,`name` = ?,`type` = ?,`flags` = ? WHERE `uuid` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, PhysicalDevice entity) {
                bindRow(statement, entity);
                // Position 6 is the WHERE key, taken from the same field as position 1.
                statement.bindLong(6, entity.uuid);
            }
        };
        this.nameUpdate = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return "UPDATE `physical_devices` SET `name` = ? WHERE `uuid` = ?";
            }
        };
        this.flagsUpdate = new SharedSQLiteStatement(database) {
            @Override
            protected String createQuery() {
                return "UPDATE `physical_devices` SET `flags` = ? WHERE `uuid` = ?";
            }
        };
    }

    // This DAO needs no type converters; the type column goes through DeviceTypeMapper.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Binds uuid, address, name, type and flags to positions 1 to 5. Null strings and types
     * without a code are stored as NULL.
     */
    private static void bindRow(SupportSQLiteStatement statement, PhysicalDevice entity) {
        statement.bindLong(1, entity.uuid);
        bindText(statement, 2, entity.address);
        bindText(statement, 3, entity.name);
        // For example, Multiplexer is stored as 5; a null type, or a type missing from the map,
        // gives null.
        Integer code = PhysicalDevice.DeviceTypeMapper.toCode(entity.type);
        if (code == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, code);
        }
        statement.bindLong(5, entity.flags);
    }

    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Owns the query it is given: the cursor is closed and the query released in finally, even
     * when decoding throws, so callers must not reuse it.
     */
    private List<PhysicalDevice> queryList(RoomSQLiteQuery statement) {
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Column indexes are resolved once before the loop, and this throws if a column is
            // absent from the result.
            int uuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int address = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            int name = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int type = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int flags = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
            List<PhysicalDevice> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PhysicalDevice item = new PhysicalDevice();
                item.uuid = cursor.getLong(uuid);
                item.address = cursor.isNull(address) ? null : cursor.getString(address);
                item.name = cursor.isNull(name) ? null : cursor.getString(name);
                // A NULL type column, or a code the mapper does not know, leaves type null.
                item.type = PhysicalDevice.DeviceTypeMapper.fromCode(cursor.isNull(type) ? null : cursor.getInt(type));
                item.flags = cursor.getInt(flags);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * The key's runtime type picks the binding. A Long, such as the autoboxed id of findById,
     * binds as an integer. Any other non-null key is cast to String, so another type would throw
     * ClassCastException.
     */
    private PhysicalDevice queryOne(String sql, Object key) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql + " LIMIT 1", 1);
        // In SQL, a comparison with NULL is never true, so a null key finds no row and the method
        // returns null.
        if (key == null) {
            statement.bindNull(1);
        } else if (key instanceof Long) {
            statement.bindLong(1, (Long) key);
        } else {
            statement.bindString(1, (String) key);
        }
        List<PhysicalDevice> rows = queryList(statement);
        // The LIMIT 1 keeps the result list to at most one row; an empty list means no match.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * For findByAddress this builds "SELECT … FROM physical_devices INNER JOIN batteries t ON
     * t.device_uuid = physical_devices.uuid WHERE t.uuid = ? LIMIT 1". The table and column come
     * only from this class's constants.
     */
    private PhysicalDevice findJoined(String table, String deviceColumn, Object key) {
        return queryOne("SELECT " + COLUMNS + " FROM physical_devices INNER JOIN " + table + " t ON t." + deviceColumn + " = physical_devices.uuid WHERE t.uuid = ?", key);
    }

    @Override
    public List<PhysicalDevice> getAllDevices() {
        return queryList(RoomSQLiteQuery.acquire("SELECT * FROM physical_devices", 0));
    }

    @Override
    public PhysicalDevice findById(long deviceId) {
        return queryOne("SELECT * FROM physical_devices WHERE uuid = ?", deviceId);
    }

    @Override
    public List<PhysicalDevice> findByIds(long[] deviceIds) {
        // One placeholder per id: three ids give "IN (?,?,?)", matching the argument count passed
        // to acquire.
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM physical_devices WHERE uuid IN (");
        StringUtil.appendPlaceholders(sql, deviceIds.length);
        sql.append(")");
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql.toString(), deviceIds.length);
        for (int i = 0; i < deviceIds.length; i++) {
            // Bind positions are 1-based, so id i goes to position i + 1.
            statement.bindLong(i + 1, deviceIds[i]);
        }
        return queryList(statement);
    }

    /**
     * The device of the peldevik controller with this uuid.
     */
    @Override
    public PhysicalDevice findByName(String name) {
        return findJoined("peldevik_controllers", "peldevik_device_uuid", name);
    }

    /**
     * The device of the battery with this uuid.
     */
    @Override
    public PhysicalDevice findByAddress(String address) {
        return findJoined("batteries", "device_uuid", address);
    }

    /**
     * The device of the voltmeter with this id.
     */
    @Override
    public PhysicalDevice findByRowId(long id) {
        return findJoined("voltmeters", "device_uuid", id);
    }

    /**
     * The device whose Bluetooth address is this.
     */
    @Override
    public PhysicalDevice findByUuid(String uuid) {
        return queryOne("SELECT * FROM physical_devices WHERE address = ?", uuid);
    }

    /**
     * The device of the PIR sensor with this id.
     */
    @Override
    public PhysicalDevice findByDeviceId(long deviceId) {
        return findJoined("zalrevel_pirs", "device_uuid", deviceId);
    }

    /**
     * The device of the switcher controller with this uuid.
     */
    @Override
    public PhysicalDevice findByLocalId(String localId) {
        return findJoined("smart_switcher_controllers", "device_uuid", localId);
    }

    /**
     * The device a peldevik controller with this uuid runs on (its device_id), where its host
     * is a multiplexer.
     */
    @Override
    public PhysicalDevice findByRemoteId(String remoteId) {
        return findJoined("peldevik_controllers", "device_id", remoteId);
    }

    /**
     * The devices still flagged as not yet connected (see updateLogicalType).
     */
    @Override
    public List<PhysicalDevice> getAll() {
        return queryList(RoomSQLiteQuery.acquire("SELECT * FROM physical_devices WHERE flags != 0", 0));
    }

    @Override
    public void updateName(NameRef nameRef) {
        // The name binds as text through runStatement; a null name is stored as NULL.
        runStatement(nameUpdate, nameRef.name, nameRef.id);
    }

    /**
     * Stores the flag in the flags column; a null flag is stored as 0.
     */
    @Override
    public void updateLogicalType(LogicalTypeRef logicalTypeRef) {
        // The value is passed as a Long so that runStatement binds it as an integer rather than as
        // text.
        runStatement(flagsUpdate, logicalTypeRef.type == null ? 0L : logicalTypeRef.type.longValue(), logicalTypeRef.id);
    }

    /**
     * Binds the value at position 1 (integer for a Long, text or NULL otherwise) and the id at
     * position 2. The outer finally returns the statement to the shared pool even if the
     * transaction throws.
     */
    private void runStatement(SharedSQLiteStatement shared, Object value, long id) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = shared.acquire();
        if (value instanceof Long) {
            statement.bindLong(1, (Long) value);
        } else {
            bindText(statement, 1, (String) value);
        }
        statement.bindLong(2, id);
        try {
            database.beginTransaction();
            try {
                // The changed-row count is ignored; an id with no row changes nothing and raises
                // no error.
                statement.executeUpdateDelete();
                // This is reached only when the statement did not throw; otherwise endTransaction
                // rolls the change back.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            shared.release(statement);
        }
    }

    /**
     * Writes the row back under its uuid and gives the number of rows changed.
     */
    @Override
    public int update(PhysicalDevice physicalDevice) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Gives the number of rows matched by the uuid, so 0 means no stored row has this
            // uuid.
            int changed = update.handle(physicalDevice);
            database.setTransactionSuccessful();
            return changed;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public long insertAndGetId(PhysicalDevice physicalDevice) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Gives the row id SQLite reports. A uuid of 0 becomes NULL through nullif, and a
            // conflict aborts with an exception before the transaction is marked successful.
            long id = insertion.insertAndReturnId(physicalDevice);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes the row with the device's uuid; the rows that hang off it go with it.
     */
    @Override
    public void delete(PhysicalDevice physicalDevice) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The count of deleted rows is dropped; deleting a uuid that is not stored changes
            // nothing.
            deletion.handle(physicalDevice);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
