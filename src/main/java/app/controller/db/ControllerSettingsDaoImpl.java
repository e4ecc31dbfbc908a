/*
 * Maps ControllerSettings objects to and from rows of peldevik_controller_settings through Room.
 * The constructor builds one statement adapter each for insert, delete and update, and each
 * adapter forwards to a private bind method that fills the positional parameters from the entity's
 * fields. insertSettings and updateSettings run their adapter inside a transaction on the shared
 * RoomDatabase. findSettingsByControllerUuid runs a one-parameter SELECT and copies the first row,
 * column by column, into a new ControllerSettings.
 */
package app.controller.db;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Persists ControllerSettings rows in peldevik_controller_settings, keyed by the text column uuid.
 * Parameter positions 1 to 12 in the insert and update statements follow the same column order, so
 * the bind methods must change together with these SQL strings.
 */
public final class ControllerSettingsDaoImpl extends ControllerSettingsDao {
  /**
   * Database that every statement in this class runs on; the transactions begun on it wrap the
   * adapter calls below.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfControllerSettings;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfControllerSettings;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfControllerSettings;

  public ControllerSettingsDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // OR ABORT makes a constraint conflict, such as an insert with a uuid that is already stored,
    // fail the statement with an exception instead of replacing the row.
    this.__insertionAdapterOfControllerSettings = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `peldevik_controller_settings` (`uuid`,`controller_uuid`,`cutoff_voltage`,`restore_voltage`,`load_port_control_type`,`timer_on`,`timer_off`,`last_time_sync_timestamp`,`configuration_profile_uuid`,`system_voltage_type`,`system_voltage_multiplier`,`battery_total_capacity`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        ControllerSettingsDaoImpl.this.bindInsertSettings(statement, (ControllerSettings) entity);
      }
    };
    // Deletes by uuid alone, so bindDeleteSettings fills only parameter 1; a null uuid binds NULL,
    // and uuid = NULL matches no row.
    this.__deletionAdapterOfControllerSettings = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `peldevik_controller_settings` WHERE `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        ControllerSettingsDaoImpl.this.bindDeleteSettings(statement, (ControllerSettings) entity);
      }
    };
    // The statement has 13 parameters: 1 to 12 set every column and 13 selects the row. Both 1 and
    // 13 take entity.uuid, so an update rewrites the row's fields but leaves its key as it was.
    this.__updateAdapterOfControllerSettings = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `peldevik_controller_settings` SET `uuid` = ?,`controller_uuid` = ?,`cutoff_voltage` = ?,`restore_voltage` = ?,`load_port_control_type` = ?,`timer_on` = ?,`timer_off` = ?,`last_time_sync_timestamp` = ?,`configuration_profile_uuid` = ?,`system_voltage_type` = ?,`system_voltage_multiplier` = ?,`battery_total_capacity` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        ControllerSettingsDaoImpl.this.bindUpdateSettings(statement, (ControllerSettings) entity);
      }
    };
  }

  /**
   * Empty because every field binds as a string, a long or NULL without any type converter.
   */
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Returns the settings from the first row whose controller_uuid equals the argument, or null
   * when none does. The SELECT has no LIMIT or ORDER BY, so when several rows share a controller
   * uuid only the first row the cursor yields is read, and which row that is isn't fixed. A null
   * argument binds NULL, and since controller_uuid = NULL is never true in SQL, the result is then
   * always null.
   */
  @Override
  public ControllerSettings findSettingsByControllerUuid(final String controllerUuid) {
    final String _sql = "SELECT * FROM peldevik_controller_settings WHERE controller_uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (controllerUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, controllerUuid);
    }
    // Checks that this blocking query isn't being run from inside a suspending Room transaction
    // before it touches the database.
    __db.assertNotSuspendingTransaction();
    final RoomDatabase _db = __db;
    final Cursor _cursor = DBUtil.query(_db, _statement, false, null);
    try {
      // Indices are looked up by name because SELECT * gives no fixed column order; a missing
      // column throws here rather than filling the wrong field.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfControllerUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "controller_uuid");
      final int _cursorIndexOfCutoffVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "cutoff_voltage");
      final int _cursorIndexOfRestoreVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "restore_voltage");
      final int _cursorIndexOfLoadPortControlType = CursorUtil.getColumnIndexOrThrow(_cursor, "load_port_control_type");
      final int _cursorIndexOfTimerOn = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_on");
      final int _cursorIndexOfTimerOff = CursorUtil.getColumnIndexOrThrow(_cursor, "timer_off");
      final int _cursorIndexOfLastTimeSyncTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_time_sync_timestamp");
      final int _cursorIndexOfConfigurationProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "configuration_profile_uuid");
      final int _cursorIndexOfSystemVoltageType = CursorUtil.getColumnIndexOrThrow(_cursor, "system_voltage_type");
      final int _cursorIndexOfSystemVoltageMultiplier = CursorUtil.getColumnIndexOrThrow(_cursor, "system_voltage_multiplier");
      final int _cursorIndexOfBatteryTotalCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_total_capacity");
      final ControllerSettings _result;
      // moveToFirst returns false on an empty result, which is the only path to a null return.
      if(_cursor.moveToFirst()) {
        _result = new ControllerSettings();
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _result.uuid = null;
        } else {
          _result.uuid = _cursor.getString(_cursorIndexOfUuid);
        }
        if (_cursor.isNull(_cursorIndexOfControllerUuid)) {
          _result.controllerUuid = null;
        } else {
          _result.controllerUuid = _cursor.getString(_cursorIndexOfControllerUuid);
        }
        // The voltage, type, multiplier and capacity fields are read as ints and the timer and
        // sync fields as longs, matching the widths passed to bindLong in the bind methods.
        _result.cutoffVoltage = _cursor.getInt(_cursorIndexOfCutoffVoltage);
        _result.restoreVoltage = _cursor.getInt(_cursorIndexOfRestoreVoltage);
        _result.loadPortControlType = _cursor.getInt(_cursorIndexOfLoadPortControlType);
        _result.timerOn = _cursor.getLong(_cursorIndexOfTimerOn);
        _result.timerOff = _cursor.getLong(_cursorIndexOfTimerOff);
        _result.lastTimeSyncTimestamp = _cursor.getLong(_cursorIndexOfLastTimeSyncTimestamp);
        if (_cursor.isNull(_cursorIndexOfConfigurationProfileUuid)) {
          _result.configurationProfileUuid = null;
        } else {
          _result.configurationProfileUuid = _cursor.getString(_cursorIndexOfConfigurationProfileUuid);
        }
        _result.systemVoltageType = _cursor.getInt(_cursorIndexOfSystemVoltageType);
        _result.systemVoltageMultiplier = _cursor.getInt(_cursorIndexOfSystemVoltageMultiplier);
        _result.batteryTotalCapacity = _cursor.getInt(_cursorIndexOfBatteryTotalCapacity);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws; after release the RoomSQLiteQuery is handed back to Room
      // and must not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts one row in its own transaction. If the insert throws, setTransactionSuccessful is
   * skipped, so endTransaction rolls the transaction back and the exception reaches the caller.
   */
  @Override
  public void insertSettings(final ControllerSettings settings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfControllerSettings.insert(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the row count reported by handle, which is 0 when no row has entity.uuid and always 0
   * for a null uuid. As with insertSettings, an exception skips setTransactionSuccessful and the
   * update is rolled back.
   */
  @Override
  public int updateSettings(final ControllerSettings settings) {
    int _result = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _result += __updateAdapterOfControllerSettings.handle(settings);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Fills the 12 insert parameters in the column order of the INSERT string. The three text fields
   * bind NULL when null, and the int fields widen to long for bindLong.
   */
  private void bindInsertSettings(final SupportSQLiteStatement statement,
      final ControllerSettings entity) {
    if (entity.uuid == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.uuid);
    }
    if (entity.controllerUuid == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.controllerUuid);
    }
    statement.bindLong(3, entity.cutoffVoltage);
    statement.bindLong(4, entity.restoreVoltage);
    statement.bindLong(5, entity.loadPortControlType);
    statement.bindLong(6, entity.timerOn);
    statement.bindLong(7, entity.timerOff);
    statement.bindLong(8, entity.lastTimeSyncTimestamp);
    if (entity.configurationProfileUuid == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.configurationProfileUuid);
    }
    statement.bindLong(10, entity.systemVoltageType);
    statement.bindLong(11, entity.systemVoltageMultiplier);
    statement.bindLong(12, entity.batteryTotalCapacity);
  }

  private void bindDeleteSettings(final SupportSQLiteStatement statement,
      final ControllerSettings entity) {
    if (entity.uuid == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.uuid);
    }
  }

  /**
   * Same 12 bindings as bindInsertSettings, followed by the key for parameter 13; keep the two
   * methods in step when a column changes.
   */
  private void bindUpdateSettings(final SupportSQLiteStatement statement,
      final ControllerSettings entity) {
    if (entity.uuid == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.uuid);
    }
    if (entity.controllerUuid == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.controllerUuid);
    }
    statement.bindLong(3, entity.cutoffVoltage);
    statement.bindLong(4, entity.restoreVoltage);
    statement.bindLong(5, entity.loadPortControlType);
    statement.bindLong(6, entity.timerOn);
    statement.bindLong(7, entity.timerOff);
    statement.bindLong(8, entity.lastTimeSyncTimestamp);
    if (entity.configurationProfileUuid == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.configurationProfileUuid);
    }
    statement.bindLong(10, entity.systemVoltageType);
    statement.bindLong(11, entity.systemVoltageMultiplier);
    statement.bindLong(12, entity.batteryTotalCapacity);
    // Parameter 13 is the key of the WHERE clause
    if (entity.uuid == null) {
      statement.bindNull(13);
    } else {
      statement.bindString(13, entity.uuid);
    }
  }
}
