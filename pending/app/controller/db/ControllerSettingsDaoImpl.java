package app.controller.db;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

/**
 * Persists ControllerSettings rows in peldevik_controller_settings, keyed by the text column uuid.
 * Parameter positions 1 to 12 in the insert and update statements follow the same column order, so
 * the bind methods must change together with these SQL strings.
 */
public final class ControllerSettingsDaoImpl extends ControllerSettingsDao {
  private final x0.u_2 __db;

  private final x0.i_2 __insertionAdapterOfControllerSettings;

  private final x0.h_2 __deletionAdapterOfControllerSettings;

  private final x0.h_2 __updateAdapterOfControllerSettings;

  public ControllerSettingsDaoImpl(final x0.u_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfControllerSettings = new x0.i_2(__db) {
      @Override
      public String e() {
        // OR ABORT means a constraint violation stops this statement; an existing row is never
        // replaced.
        return "INSERT OR ABORT INTO `peldevik_controller_settings` (`uuid`,`controller_uuid`,`cutoff_voltage`,`restore_voltage`,`load_port_control_type`,`timer_on`,`timer_off`,`last_time_sync_timestamp`,`configuration_profile_uuid`,`system_voltage_type`,`system_voltage_multiplier`,`battery_total_capacity`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void i(final b1.k_2 statement,
          final Object entity) {
        ControllerSettingsDaoImpl.this.bindInsertSettings(statement, (ControllerSettings) entity);
      }
    };
    this.__deletionAdapterOfControllerSettings = new x0.h_2(__db) {
      @Override
      public String e() {
        return "DELETE FROM `peldevik_controller_settings` WHERE `uuid` = ?";
      }

      @Override
      public void i(final b1.k_2 statement,
          final Object entity) {
        ControllerSettingsDaoImpl.this.bindDeleteSettings(statement, (ControllerSettings) entity);
      }
    };
    this.__updateAdapterOfControllerSettings = new x0.h_2(__db) {
      @Override
      public String e() {
        // The uuid is both set and used as the key. bindUpdateSettings passes the same value at
        // positions 1 and 13, so an update never moves a row to another uuid.
        return "UPDATE OR ABORT `peldevik_controller_settings` SET `uuid` = ?,`controller_uuid` = ?,`cutoff_voltage` = ?,`restore_voltage` = ?,`load_port_control_type` = ?,`timer_on` = ?,`timer_off` = ?,`last_time_sync_timestamp` = ?,`configuration_profile_uuid` = ?,`system_voltage_type` = ?,`system_voltage_multiplier` = ?,`battery_total_capacity` = ? WHERE `uuid` = ?";
      }

      @Override
      public void i(final b1.k_2 statement,
          final Object entity) {
        ControllerSettingsDaoImpl.this.bindUpdateSettings(statement, (ControllerSettings) entity);
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public ControllerSettings findSettingsByControllerUuid(final String controllerUuid) {
    // There is no LIMIT and no ORDER BY. If several rows share a controller uuid, only the first
    // row the cursor yields is returned, and which row that is is not fixed. A null controllerUuid
    // binds SQL NULL, which equals nothing, so the result is null.
    final String _sql = "SELECT * FROM peldevik_controller_settings WHERE controller_uuid = ?";
    final x0.x_2 _statement = x0.x_2.g(_sql, 1);
    int _argIndex = 1;
    if (controllerUuid == null) {
      _statement.o0(_argIndex);
    } else {
      _statement.u(_argIndex, controllerUuid);
    }
    __db.d();
    final x0.u_2 _db = __db;
    final Cursor _cursor = z0.b_2.d(_db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = z0.a_2.e(_cursor, "uuid");
      final int _cursorIndexOfControllerUuid = z0.a_2.e(_cursor, "controller_uuid");
      final int _cursorIndexOfCutoffVoltage = z0.a_2.e(_cursor, "cutoff_voltage");
      final int _cursorIndexOfRestoreVoltage = z0.a_2.e(_cursor, "restore_voltage");
      final int _cursorIndexOfLoadPortControlType = z0.a_2.e(_cursor, "load_port_control_type");
      final int _cursorIndexOfTimerOn = z0.a_2.e(_cursor, "timer_on");
      final int _cursorIndexOfTimerOff = z0.a_2.e(_cursor, "timer_off");
      final int _cursorIndexOfLastTimeSyncTimestamp = z0.a_2.e(_cursor, "last_time_sync_timestamp");
      final int _cursorIndexOfConfigurationProfileUuid = z0.a_2.e(_cursor, "configuration_profile_uuid");
      final int _cursorIndexOfSystemVoltageType = z0.a_2.e(_cursor, "system_voltage_type");
      final int _cursorIndexOfSystemVoltageMultiplier = z0.a_2.e(_cursor, "system_voltage_multiplier");
      final int _cursorIndexOfBatteryTotalCapacity = z0.a_2.e(_cursor, "battery_total_capacity");
      final ControllerSettings _result;
      // An empty result gives null, not an empty settings object.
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
        // The numeric columns are read without a null check; only the three text columns can come
        // back as null.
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
      // Closing the cursor and releasing the statement happen here, so they also run when a column
      // read throws.
      _cursor.close();
      _statement.z();
    }
  }

  @Override
  public void insertSettings(final ControllerSettings settings) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfControllerSettings.j(settings);
      // Reached only if the insert did not throw; the call in finally runs on both paths.
      __db.C();
    } finally {
      __db.i();
    }
  }

  @Override
  public int updateSettings(final ControllerSettings settings) {
    int _result = 0;
    __db.d();
    __db.e();
    try {
      _result += __updateAdapterOfControllerSettings.j(settings);
      // Skipped when the update throws; the call in finally still runs.
      __db.C();
      return _result;
    } finally {
      __db.i();
    }
  }

  /**
   * Binds positions 1 to 12 in the column order of the insert statement. Null text fields are
   * bound as SQL NULL.
   */
  private void bindInsertSettings(final b1.k_2 statement,
      final ControllerSettings entity) {
    if (entity.uuid == null) {
      statement.o0(1);
    } else {
      statement.u(1, entity.uuid);
    }
    if (entity.controllerUuid == null) {
      statement.o0(2);
    } else {
      statement.u(2, entity.controllerUuid);
    }
    statement.M(3, entity.cutoffVoltage);
    statement.M(4, entity.restoreVoltage);
    statement.M(5, entity.loadPortControlType);
    statement.M(6, entity.timerOn);
    statement.M(7, entity.timerOff);
    statement.M(8, entity.lastTimeSyncTimestamp);
    if (entity.configurationProfileUuid == null) {
      statement.o0(9);
    } else {
      statement.u(9, entity.configurationProfileUuid);
    }
    statement.M(10, entity.systemVoltageType);
    statement.M(11, entity.systemVoltageMultiplier);
    statement.M(12, entity.batteryTotalCapacity);
  }

  /**
   * Binds only the key. A null uuid equals no row, so nothing is deleted.
   */
  private void bindDeleteSettings(final b1.k_2 statement,
      final ControllerSettings entity) {
    if (entity.uuid == null) {
      statement.o0(1);
    } else {
      statement.u(1, entity.uuid);
    }
  }

  /**
   * Positions 1 to 12 match bindInsertSettings; position 13 is the WHERE key.
   */
  private void bindUpdateSettings(final b1.k_2 statement,
      final ControllerSettings entity) {
    if (entity.uuid == null) {
      statement.o0(1);
    } else {
      statement.u(1, entity.uuid);
    }
    if (entity.controllerUuid == null) {
      statement.o0(2);
    } else {
      statement.u(2, entity.controllerUuid);
    }
    statement.M(3, entity.cutoffVoltage);
    statement.M(4, entity.restoreVoltage);
    statement.M(5, entity.loadPortControlType);
    statement.M(6, entity.timerOn);
    statement.M(7, entity.timerOff);
    statement.M(8, entity.lastTimeSyncTimestamp);
    if (entity.configurationProfileUuid == null) {
      statement.o0(9);
    } else {
      statement.u(9, entity.configurationProfileUuid);
    }
    statement.M(10, entity.systemVoltageType);
    statement.M(11, entity.systemVoltageMultiplier);
    statement.M(12, entity.batteryTotalCapacity);
    // Parameter 13 is the key of the WHERE clause
    if (entity.uuid == null) {
      statement.o0(13);
    } else {
      statement.u(13, entity.uuid);
    }
  }
}
