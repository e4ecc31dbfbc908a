/*
 * Implements PirDao on a RoomDatabase. Four statement adapters, built once in the constructor,
 * carry the writes. Each read acquires a pooled RoomSQLiteQuery, runs it through DBUtil.query and
 * copies cursor columns into new PirEntity objects. Reads find columns by name, turn the
 * is_screen_on integer into a boolean, and keep NULL friendly_name and workspace_profile_uuid as
 * null. Every method first asserts it is not inside a suspending transaction. Each read closes the
 * cursor and releases the pooled query in finally, so a failed column lookup still returns the
 * query to the pool.
 */
package app.pir2;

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

/**
 * Each write follows the same order: assertNotSuspendingTransaction(), then beginTransaction(),
 * then the adapter call and setTransactionSuccessful() inside try. endTransaction() comes last in
 * finally. setTransactionSuccessful() is reached only when the adapter call returns normally;
 * endTransaction() runs either way.
 */
public final class PirDaoImpl extends PirDao {
    /**
     * Every read queries this instance and every write runs its transaction on it; all four
     * adapters are built against the same instance.
     */
    private final RoomDatabase database;
    /**
     * Used only by insert, which asks it for the new row id.
     */
    private final EntityInsertionAdapter<PirEntity> __insertionAdapterOfPirEntity;
    /**
     * Used only by delete; it matches rows on uuid alone.
     */
    private final EntityDeletionOrUpdateAdapter<PirEntity> __deletionAdapterOfPirEntity;
    /**
     * Used only by update; it rewrites all five columns of the row whose uuid matches.
     */
    private final EntityDeletionOrUpdateAdapter<PirEntity> __updateAdapterOfPirEntity;
    /**
     * Used only by updateWorkspaceProfile; its statement names only the uuid and
     * workspace_profile_uuid columns.
     */
    private final EntityDeletionOrUpdateAdapter<PirWorkspaceProfileUpdate> __updateAdapterOfPirWorkspaceProfileUpdate;

    public PirDaoImpl(RoomDatabase database) {
        this.database = database;
        __insertionAdapterOfPirEntity = new EntityInsertionAdapter<PirEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a uuid of 0 into NULL, so an entity whose uuid is still 0 is
                // inserted with a NULL uuid instead of 0; any nonzero uuid is stored as given. OR
                // ABORT makes a constraint conflict throw and undo this statement.
                return "INSERT OR ABORT INTO `zalrevel_pirs` (`uuid`,`device_uuid`,`friendly_name`,`is_screen_on`,`workspace_profile_uuid`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PirEntity entity) {
                // Bind indexes 1 to 5 follow the column list in createQuery; change both together
                // or values land in the wrong columns.
                statement.bindLong(1, entity.uuid);
                statement.bindLong(2, entity.deviceUuid);
                if (entity.friendlyName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.friendlyName);
                }
                // is_screen_on is stored as 1 or 0; the read methods treat any nonzero value as
                // true.
                statement.bindLong(4, entity.isScreenOn ? 1L : 0L);
                // A null profile is bound as SQL NULL, not 0, and the read methods turn that NULL
                // back into null.
                if (entity.workspaceProfileUuid == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.workspaceProfileUuid);
                }
            }
        };
        __deletionAdapterOfPirEntity = new EntityDeletionOrUpdateAdapter<PirEntity>(database) {
            @Override
            public String createQuery() {
                // Only the uuid picks the row. Every other field of the passed entity is ignored,
                // and a uuid with no row deletes nothing without raising an error.
                return "DELETE FROM `zalrevel_pirs` WHERE `uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PirEntity entity) {
                statement.bindLong(1, entity.uuid);
            }
        };
        __updateAdapterOfPirEntity = new EntityDeletionOrUpdateAdapter<PirEntity>(database) {
            @Override
            public String createQuery() {
                // The WHERE uuid is bound from the same entity.uuid as the SET uuid, so this path
                // cannot move a row to a new uuid, and an entity with no matching row changes
                // nothing.
                return "UPDATE OR ABORT `zalrevel_pirs` SET `uuid` = ?,`device_uuid` = ?,`friendly_name` = ?,`is_screen_on` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PirEntity entity) {
                statement.bindLong(1, entity.uuid);
                statement.bindLong(2, entity.deviceUuid);
                if (entity.friendlyName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.friendlyName);
                }
                statement.bindLong(4, entity.isScreenOn ? 1L : 0L);
                if (entity.workspaceProfileUuid == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.workspaceProfileUuid);
                }
                // Index 6 is the uuid in the WHERE clause.
                statement.bindLong(6, entity.uuid);
            }
        };
        __updateAdapterOfPirWorkspaceProfileUpdate = new EntityDeletionOrUpdateAdapter<PirWorkspaceProfileUpdate>(database) {
            @Override
            public String createQuery() {
                // SET uuid repeats the WHERE value, so workspace_profile_uuid is the only column
                // whose value can change.
                return "UPDATE OR ABORT `zalrevel_pirs` SET `uuid` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PirWorkspaceProfileUpdate update) {
                statement.bindLong(1, update.uniqueId);
                // A null workspaceProfileId writes NULL; after that, getByUuidAndWorkspaceProfile
                // and getAllByWorkspaceProfile can no longer match the row.
                if (update.workspaceProfileId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, update.workspaceProfileId);
                }
                // Binds the same uniqueId again, this time for the WHERE clause.
                statement.bindLong(3, update.uniqueId);
            }
        };
    }

    /**
     * An empty list: no column mapping in this class goes through a converter class.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void delete(PirEntity pir) {
        // Throws if called inside a suspending transaction, before a transaction is opened here.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // If handle throws, the transaction is never marked successful, so endTransaction in
            // finally rolls the delete back.
            this.__deletionAdapterOfPirEntity.handle(pir);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public PirEntity getByDeviceUuid(long deviceId) {
        PirEntity entity;
        boolean screenOn;
        // acquire returns a pooled query sized for one bind argument; the release in finally gives
        // it back to the pool.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM zalrevel_pirs WHERE device_uuid = ? LIMIT 1", 1);
        statement.bindLong(1, deviceId);
        this.database.assertNotSuspendingTransaction();
        // The false flag tells DBUtil not to copy the cursor, and null passes no cancellation
        // signal; the returned cursor stays open until finally closes it.
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            // All column indexes are looked up by name before any row is read; a missing column
            // throws here, and finally still closes the cursor and releases the query.
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int deviceUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_uuid");
            int friendlyNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            int isScreenOnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_screen_on");
            int workspaceProfileUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            // moveToFirst is false on an empty result, so an unknown device uuid gives null rather
            // than an exception. The query has no ORDER BY, so if several rows share a
            // device_uuid, it does not fix which one LIMIT 1 keeps.
            if (cursor.moveToFirst()) {
                PirEntity row = new PirEntity();
                row.uuid = cursor.getLong(uuidIndex);
                row.deviceUuid = cursor.getLong(deviceUuidIndex);
                if (cursor.isNull(friendlyNameIndex)) {
                    row.friendlyName = null;
                } else {
                    row.friendlyName = cursor.getString(friendlyNameIndex);
                }
                // Any nonzero value reads as true, so 1 and 2 both give true; only 0 gives false.
                int screenOnFlag = cursor.getInt(isScreenOnIndex);
                if (screenOnFlag != 0) {
                    screenOn = true;
                } else {
                    screenOn = false;
                }
                row.isScreenOn = screenOn;
                // isNull is checked first so that a NULL column comes back as null, not as
                // whatever number getLong would return.
                if (cursor.isNull(workspaceProfileUuidIndex)) {
                    row.workspaceProfileUuid = null;
                } else {
                    row.workspaceProfileUuid = Long.valueOf(cursor.getLong(workspaceProfileUuidIndex));
                }
                entity = row;
            } else {
                entity = null;
            }
            return entity;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public PirEntity getByUuid(long uuid) {
        PirEntity entity;
        boolean screenOn;
        // Same mapping as getByDeviceUuid but keyed on the row uuid; no match gives null.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM zalrevel_pirs WHERE uuid = ? LIMIT 1", 1);
        statement.bindLong(1, uuid);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int deviceUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_uuid");
            int friendlyNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            int isScreenOnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_screen_on");
            int workspaceProfileUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            if (cursor.moveToFirst()) {
                PirEntity row = new PirEntity();
                row.uuid = cursor.getLong(uuidIndex);
                row.deviceUuid = cursor.getLong(deviceUuidIndex);
                if (cursor.isNull(friendlyNameIndex)) {
                    row.friendlyName = null;
                } else {
                    row.friendlyName = cursor.getString(friendlyNameIndex);
                }
                int screenOnFlag = cursor.getInt(isScreenOnIndex);
                if (screenOnFlag != 0) {
                    screenOn = true;
                } else {
                    screenOn = false;
                }
                row.isScreenOn = screenOn;
                if (cursor.isNull(workspaceProfileUuidIndex)) {
                    row.workspaceProfileUuid = null;
                } else {
                    row.workspaceProfileUuid = Long.valueOf(cursor.getLong(workspaceProfileUuidIndex));
                }
                entity = row;
            } else {
                entity = null;
            }
            return entity;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public PirEntity getByUuidAndWorkspaceProfile(long id, long workspaceId) {
        PirEntity entity;
        boolean screenOn;
        // Two bind arguments, so the query is acquired with size 2. id fills the first ?,
        // workspaceId the second, and workspace_profile_uuid = ? never matches NULL, so a row with
        // no profile is never returned.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM zalrevel_pirs WHERE uuid = ? AND workspace_profile_uuid = ? LIMIT 1", 2);
        statement.bindLong(1, id);
        statement.bindLong(2, workspaceId);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int deviceUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_uuid");
            int friendlyNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            int isScreenOnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_screen_on");
            int workspaceProfileUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            // Null both when the uuid is absent and when the row belongs to another profile; the
            // result does not tell these apart.
            if (cursor.moveToFirst()) {
                PirEntity row = new PirEntity();
                row.uuid = cursor.getLong(uuidIndex);
                row.deviceUuid = cursor.getLong(deviceUuidIndex);
                if (cursor.isNull(friendlyNameIndex)) {
                    row.friendlyName = null;
                } else {
                    row.friendlyName = cursor.getString(friendlyNameIndex);
                }
                int screenOnFlag = cursor.getInt(isScreenOnIndex);
                if (screenOnFlag != 0) {
                    screenOn = true;
                } else {
                    screenOn = false;
                }
                row.isScreenOn = screenOn;
                if (cursor.isNull(workspaceProfileUuidIndex)) {
                    row.workspaceProfileUuid = null;
                } else {
                    row.workspaceProfileUuid = Long.valueOf(cursor.getLong(workspaceProfileUuidIndex));
                }
                entity = row;
            } else {
                entity = null;
            }
            return entity;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<PirEntity> getAll() {
        String friendlyName;
        boolean screenOn;
        Long workspaceProfileUuid;
        // The query has no bind arguments, so its size is 0.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM zalrevel_pirs", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int deviceUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_uuid");
            int friendlyNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            int isScreenOnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_screen_on");
            int workspaceProfileUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            // The list is sized to the row count up front; an empty table gives an empty list,
            // never null.
            List<PirEntity> result = new ArrayList<>(cursor.getCount());
            // moveToNext starts from before the first row, so its first call lands on row 0 and
            // the loop visits each row once, in the order SQLite returns them.
            while (cursor.moveToNext()) {
                PirEntity item = new PirEntity();
                item.uuid = cursor.getLong(uuidIndex);
                item.deviceUuid = cursor.getLong(deviceUuidIndex);
                if (cursor.isNull(friendlyNameIndex)) {
                    friendlyName = null;
                } else {
                    friendlyName = cursor.getString(friendlyNameIndex);
                }
                item.friendlyName = friendlyName;
                if (cursor.getInt(isScreenOnIndex) != 0) {
                    screenOn = true;
                } else {
                    screenOn = false;
                }
                item.isScreenOn = screenOn;
                if (cursor.isNull(workspaceProfileUuidIndex)) {
                    workspaceProfileUuid = null;
                } else {
                    workspaceProfileUuid = Long.valueOf(cursor.getLong(workspaceProfileUuidIndex));
                }
                item.workspaceProfileUuid = workspaceProfileUuid;
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<PirEntity> getAllByWorkspaceProfile(long workspaceProfileUuid) {
        String friendlyName;
        boolean screenOn;
        Long profileUuid;
        // Rows whose profile is NULL never match, so this cannot list rows with no profile.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM zalrevel_pirs WHERE workspace_profile_uuid = ?", 1);
        statement.bindLong(1, workspaceProfileUuid);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int deviceUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_uuid");
            int friendlyNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_name");
            int isScreenOnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_screen_on");
            int workspaceProfileUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
            List<PirEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PirEntity item = new PirEntity();
                item.uuid = cursor.getLong(uuidIndex);
                item.deviceUuid = cursor.getLong(deviceUuidIndex);
                if (cursor.isNull(friendlyNameIndex)) {
                    friendlyName = null;
                } else {
                    friendlyName = cursor.getString(friendlyNameIndex);
                }
                item.friendlyName = friendlyName;
                if (cursor.getInt(isScreenOnIndex) != 0) {
                    screenOn = true;
                } else {
                    screenOn = false;
                }
                item.isScreenOn = screenOn;
                if (cursor.isNull(workspaceProfileUuidIndex)) {
                    profileUuid = null;
                } else {
                    profileUuid = Long.valueOf(cursor.getLong(workspaceProfileUuidIndex));
                }
                item.workspaceProfileUuid = profileUuid;
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public Long getWorkspaceProfileId(long uuid) {
        Long workspaceProfileUuid;
        // Only one column is selected, which is why the reads below use index 0 instead of a name
        // lookup.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT workspace_profile_uuid FROM zalrevel_pirs WHERE uuid = ? LIMIT 1", 1);
        statement.bindLong(1, uuid);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            // Null comes back both when no row has this uuid and when the row's profile is NULL.
            if (!cursor.moveToFirst()) {
                workspaceProfileUuid = null;
            } else if (cursor.isNull(0)) {
                workspaceProfileUuid = null;
            } else {
                workspaceProfileUuid = Long.valueOf(cursor.getLong(0));
            }
            return workspaceProfileUuid;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public long insert(PirEntity pirEntity) {
        long rowId;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // insertAndReturnId gives the row id SQLite reports for the new row. It is returned
            // only after endTransaction, and if the insert throws, nothing is returned at all.
            rowId = this.__insertionAdapterOfPirEntity.insertAndReturnId(pirEntity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return rowId;
    }

    @Override
    public int update(PirEntity pir) {
        int updates;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns the number of rows the statement changed; that is 0 when no row has
            // the entity's uuid.
            updates = 0 + this.__updateAdapterOfPirEntity.handle(pir);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return updates;
    }

    @Override
    public int updateWorkspaceProfile(PirWorkspaceProfileUpdate pir) {
        int updates;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The same count rule applies: 0 when no row has uniqueId.
            updates = 0 + this.__updateAdapterOfPirWorkspaceProfileUpdate.handle(pir);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return updates;
    }
}
