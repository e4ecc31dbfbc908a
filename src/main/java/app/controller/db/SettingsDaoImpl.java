/*
 * Stores and reads BoostRecord rows in the peldevik_boost_settings table through Room. The
 * constructor builds statement adapters whose bind methods copy a record's fields into the SQL
 * placeholders in column order. save runs the insert adapter and update runs the update adapter,
 * each inside its own transaction. findByControllerUuid runs a pooled one-argument query and maps
 * the first row back into a record.
 */
package app.controller.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class SettingsDaoImpl extends SettingsDao {
    /**
     * Every public operation first asserts it is not inside a suspending transaction, then opens
     * its own transaction or query on this database.
     */
    private final RoomDatabase database;
    /**
     * Drives save. OR ABORT makes a conflicting row abort the statement with an exception, so save
     * never overwrites an existing row.
     */
    private final EntityInsertionAdapter<BoostRecord> insertAdapter;
    /**
     * Matches a row by uuid alone; only placeholder 1 is bound.
     */
    private final EntityDeletionOrUpdateAdapter<BoostRecord> deleteAdapter;
    /**
     * Drives update. It rewrites every column of the row whose uuid equals the record's.
     */
    private final EntityDeletionOrUpdateAdapter<BoostRecord> updateAdapter;

    public SettingsDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<BoostRecord>(roomDatabase) {
            @Override
            public String createQuery() {
                // The ten placeholders map one-to-one, in order, to this column list. Adding a
                // column means extending both this string and bind at the matching index.
                return "INSERT OR ABORT INTO `peldevik_boost_settings` (`uuid`,`controller_uuid`,`configuration_profile_uuid`,`system_voltage_type`,`system_voltage_multiplier`,`controller_type`,`alarm_voltage`,`light_control_delay`,`light_control_voltage`,`load_working_mode`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholders 1 to 3 are the nullable text ids, sent to bindNull when absent because
            // bindString does not accept null. Placeholders 4 to 10 are the int fields, widened to
            // long.
            @Override
            public void bind(SupportSQLiteStatement supportStatement, BoostRecord boostRecord) {
                String uuid = boostRecord.uuid;
                if (uuid == null) {
                    supportStatement.bindNull(1);
                } else {
                    supportStatement.bindString(1, uuid);
                }
                String controllerUuid = boostRecord.controllerUuid;
                if (controllerUuid == null) {
                    supportStatement.bindNull(2);
                } else {
                    supportStatement.bindString(2, controllerUuid);
                }
                String profileUuid = boostRecord.profileUuid;
                if (profileUuid == null) {
                    supportStatement.bindNull(3);
                } else {
                    supportStatement.bindString(3, profileUuid);
                }
                supportStatement.bindLong(4, boostRecord.systemVoltageType);
                supportStatement.bindLong(5, boostRecord.systemVoltageMultiplier);
                supportStatement.bindLong(6, boostRecord.controllerType);
                supportStatement.bindLong(7, boostRecord.alarmVoltage);
                supportStatement.bindLong(8, boostRecord.lightControlDelay);
                supportStatement.bindLong(9, boostRecord.lightControlVoltage);
                supportStatement.bindLong(10, boostRecord.loadWorkingMode);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<BoostRecord>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `peldevik_boost_settings` WHERE `uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportStatement, BoostRecord boostSettingEntity) {
                String uuid = boostSettingEntity.uuid;
                // A null uuid binds NULL, and `uuid = NULL` is never true in SQL, so nothing is
                // deleted.
                if (uuid == null) {
                    supportStatement.bindNull(1);
                } else {
                    supportStatement.bindString(1, uuid);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<BoostRecord>(roomDatabase) {
            @Override
            public String createQuery() {
                // Eleven placeholders: the ten SET columns plus the WHERE uuid. Both uuid slots
                // come from the same field, so the key column is rewritten with its own value.
                return "UPDATE OR ABORT `peldevik_boost_settings` SET `uuid` = ?,`controller_uuid` = ?,`configuration_profile_uuid` = ?,`system_voltage_type` = ?,`system_voltage_multiplier` = ?,`controller_type` = ?,`alarm_voltage` = ?,`light_control_delay` = ?,`light_control_voltage` = ?,`load_working_mode` = ? WHERE `uuid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportStatement, BoostRecord boostSettingEntity) {
                String uuid = boostSettingEntity.uuid;
                if (uuid == null) {
                    supportStatement.bindNull(1);
                } else {
                    supportStatement.bindString(1, uuid);
                }
                String controllerUuid = boostSettingEntity.controllerUuid;
                if (controllerUuid == null) {
                    supportStatement.bindNull(2);
                } else {
                    supportStatement.bindString(2, controllerUuid);
                }
                String profileUuid = boostSettingEntity.profileUuid;
                if (profileUuid == null) {
                    supportStatement.bindNull(3);
                } else {
                    supportStatement.bindString(3, profileUuid);
                }
                supportStatement.bindLong(4, boostSettingEntity.systemVoltageType);
                supportStatement.bindLong(5, boostSettingEntity.systemVoltageMultiplier);
                supportStatement.bindLong(6, boostSettingEntity.controllerType);
                supportStatement.bindLong(7, boostSettingEntity.alarmVoltage);
                supportStatement.bindLong(8, boostSettingEntity.lightControlDelay);
                supportStatement.bindLong(9, boostSettingEntity.lightControlVoltage);
                supportStatement.bindLong(10, boostSettingEntity.loadWorkingMode);
                // Binds the uuid again for the WHERE clause. A null uuid yields `uuid = NULL`,
                // which matches no row, so nothing changes and update returns 0.
                String whereUuid = boostSettingEntity.uuid;
                if (whereUuid == null) {
                    supportStatement.bindNull(11);
                } else {
                    supportStatement.bindString(11, whereUuid);
                }
            }
        };
    }

    /**
     * Returns an empty list, since every column maps to a String or an int that binds without
     * conversion.
     */
    public static List getConverters() {
        return Collections.emptyList();
    }

    @Override
    public BoostRecord findByControllerUuid(String controllerUuid) {
        // Acquires a pooled query with one argument slot. The finally block releases it back to
        // the pool, and it must stay that way.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM peldevik_boost_settings WHERE controller_uuid = ?", 1);
        if (controllerUuid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, controllerUuid);
        }
        this.database.assertNotSuspendingTransaction();
        RoomDatabase roomDatabase = this.database;
        BoostRecord record = null;
        // false uses the cursor directly instead of copying it, and null passes no cancellation
        // signal.
        Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            // Indices are resolved by name once before any row is read. A missing column throws
            // IllegalArgumentException instead of reading the wrong field.
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int controllerUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "controller_uuid");
            int profileUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "configuration_profile_uuid");
            int systemVoltageTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "system_voltage_type");
            int systemVoltageMultiplierIndex = CursorUtil.getColumnIndexOrThrow(cursor, "system_voltage_multiplier");
            int controllerTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "controller_type");
            int alarmVoltageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_voltage");
            int lightControlDelayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "light_control_delay");
            int lightControlVoltageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "light_control_voltage");
            int loadWorkingModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "load_working_mode");
            // Reads only the first matching row. With several rows for one controller the rest are
            // ignored, and with none the method returns null.
            if (cursor.moveToFirst()) {
                record = new BoostRecord();
                if (cursor.isNull(uuidIndex)) {
                    record.uuid = null;
                } else {
                    record.uuid = cursor.getString(uuidIndex);
                }
                if (cursor.isNull(controllerUuidIndex)) {
                    record.controllerUuid = null;
                } else {
                    record.controllerUuid = cursor.getString(controllerUuidIndex);
                }
                if (cursor.isNull(profileUuidIndex)) {
                    record.profileUuid = null;
                } else {
                    record.profileUuid = cursor.getString(profileUuidIndex);
                }
                record.systemVoltageType = cursor.getInt(systemVoltageTypeIndex);
                record.systemVoltageMultiplier = cursor.getInt(systemVoltageMultiplierIndex);
                record.controllerType = cursor.getInt(controllerTypeIndex);
                record.alarmVoltage = cursor.getInt(alarmVoltageIndex);
                record.lightControlDelay = cursor.getInt(lightControlDelayIndex);
                record.lightControlVoltage = cursor.getInt(lightControlVoltageIndex);
                record.loadWorkingMode = cursor.getInt(loadWorkingModeIndex);
            }
        } finally {
            // Runs even if reading throws, closing the cursor and returning the query to Room's
            // pool.
            cursor.close();
            query.release();
        }
        return record;
    }

    @Override
    public void save(BoostRecord boostSetting) {
        this.database.assertNotSuspendingTransaction();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // transaction back.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(boostSetting);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int update(BoostRecord boostSetting) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns the number of rows the UPDATE changed, which is 0 when no row has the
            // record's uuid.
            int changed = 0 + this.updateAdapter.handle(boostSetting);
            this.database.setTransactionSuccessful();
            // Returned from inside try; the finally block still ends the transaction, which
            // commits because it was marked successful.
            return changed;
        } finally {
            this.database.endTransaction();
        }
    }
}
