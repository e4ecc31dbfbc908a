/*
 * Stores voltmeter settings rows and their voltage samples in SQLite through Room, and reads the
 * samples back averaged into time buckets. The constructor builds insert, update and delete
 * adapters plus one shared range-delete statement, all tied to the same RoomDatabase. Every write
 * runs between beginTransaction and endTransaction, and setTransactionSuccessful is reached only
 * when the step did not throw, so a failure is rolled back. Each read acquires a RoomSQLiteQuery
 * and binds arguments by 1-based index. It then copies cursor columns into Voltmeter,
 * VoltmeterEnergyStat or CountRequest objects and closes the cursor and releases the query in
 * finally. The start_id and end_id returned by list are the same kind of id bounds that
 * deleteRange takes.
 */
package app.voltmeter;

import app.devices.DeviceEntity;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import device.DeviceCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class VoltmeterDao2 extends VoltmeterDao {
  /**
   * Database that owns every adapter, statement and transaction in this class; all of them must
   * run against this one instance.
   */
  private final RoomDatabase __db;

  /**
   * Inserts a full voltmeters row; used by insertReturningId to get the new key back.
   */
  private final EntityInsertionAdapter<Voltmeter> __insertionAdapterOfVoltmeter;

  /**
   * Inserts one voltmeter_energy_stats row; used by insertStat.
   */
  private final EntityInsertionAdapter<VoltmeterEnergyStat> __insertionAdapterOfVoltmeterEnergyStat;

  /**
   * Deletes a voltmeters row matched only by uuid; used by delete.
   */
  private final EntityDeletionOrUpdateAdapter<Voltmeter> __deletionAdapterOfVoltmeter;

  /**
   * Rewrites every column of a voltmeters row keyed by uuid; used by update(Voltmeter).
   */
  private final EntityDeletionOrUpdateAdapter<Voltmeter> __updateAdapterOfVoltmeter;

  /**
   * Changes only workspace_profile_uuid of a voltmeters row; used by
   * update(VoltmeterWorkspaceProfileUpdateEntity).
   */
  private final EntityDeletionOrUpdateAdapter<VoltmeterWorkspaceProfileUpdateEntity> __updateAdapterOfVoltmeterWorkspaceProfileUpdateEntity;

  private final EntityDeletionOrUpdateAdapter<VoltmeterEnergyStat> __updateAdapterOfVoltmeterEnergyStat;

  /**
   * One compiled DELETE that is reused across calls; deleteRange must acquire it and release it so
   * the next caller can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfRange;

  public VoltmeterDao2(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVoltmeter = new EntityInsertionAdapter<Voltmeter>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes NULL instead of a uuid of 0, so an object that was never saved does
        // not insert the literal key 0. INSERT OR ABORT makes a constraint conflict fail the
        // statement instead of replacing the existing row.
        return "INSERT OR ABORT INTO `voltmeters` (`uuid`,`device_uuid`,`friendly_name`,`enable_notification`,`battery_capacity`,`battery_type`,`enable_smart_soc`,`workspace_profile_uuid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voltmeter value) {
        stmt.bindLong(1, value.uuid);
        stmt.bindLong(2, value.deviceUuid);
        if (value.friendlyName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.friendlyName);
        }
        // Booleans are stored as 1 or 0, and the read methods turn them back with != 0; for
        // example, enableNotification true is stored as 1.
        stmt.bindLong(4, value.enableNotification ? 1 : 0);
        stmt.bindLong(5, value.batteryCapacity);
        stmt.bindLong(6, value.batteryType);
        stmt.bindLong(7, value.enableSmartSoc ? 1 : 0);
        // A null Long must be bound as NULL, because passing it to bindLong would unbox it and
        // throw NullPointerException.
        if (value.workspaceProfileUuid == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.workspaceProfileUuid);
        }
      }
    };
    this.__insertionAdapterOfVoltmeterEnergyStat = new EntityInsertionAdapter<VoltmeterEnergyStat>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) on id works the same way as for voltmeters: a recordId of 0 is written as
        // NULL instead of the key 0.
        return "INSERT OR ABORT INTO `voltmeter_energy_stats` (`id`,`voltmeter_uuid`,`timestamp`,`voltage`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoltmeterEnergyStat value) {
        stmt.bindLong(1, value.recordId);
        stmt.bindLong(2, value.voltmeterUuid);
        stmt.bindLong(3, value.timestamp);
        // Voltage is stored as a whole number (long), so whatever unit the caller uses must
        // already be an integer.
        stmt.bindLong(4, value.voltage);
      }
    };
    this.__deletionAdapterOfVoltmeter = new EntityDeletionOrUpdateAdapter<Voltmeter>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key matters for deletion; the other fields of the passed object are
        // ignored.
        return "DELETE FROM `voltmeters` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voltmeter value) {
        // If no row has this uuid, the delete removes nothing and raises no error.
        stmt.bindLong(1, value.uuid);
      }
    };
    this.__updateAdapterOfVoltmeter = new EntityDeletionOrUpdateAdapter<Voltmeter>(__db) {
      @Override
      public String createQuery() {
        // uuid appears both in SET and in WHERE. Both are bound from value.uuid, so the key is
        // rewritten to its own value and the row keeps its identity.
        return "UPDATE OR ABORT `voltmeters` SET `uuid` = ?,`device_uuid` = ?,`friendly_name` = ?,`enable_notification` = ?,`battery_capacity` = ?,`battery_type` = ?,`enable_smart_soc` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voltmeter value) {
        stmt.bindLong(1, value.uuid);
        stmt.bindLong(2, value.deviceUuid);
        if (value.friendlyName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.friendlyName);
        }
        stmt.bindLong(4, value.enableNotification ? 1 : 0);
        stmt.bindLong(5, value.batteryCapacity);
        stmt.bindLong(6, value.batteryType);
        stmt.bindLong(7, value.enableSmartSoc ? 1 : 0);
        if (value.workspaceProfileUuid == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.workspaceProfileUuid);
        }
        // Slot 9 is the WHERE key. It must match an existing uuid or the update changes zero rows.
        stmt.bindLong(9, value.uuid);
      }
    };
    this.__updateAdapterOfVoltmeterWorkspaceProfileUpdateEntity = new EntityDeletionOrUpdateAdapter<VoltmeterWorkspaceProfileUpdateEntity>(__db) {
      @Override
      public String createQuery() {
        // Partial update: apart from rewriting uuid to itself, only the profile link changes, and
        // name, battery and flag columns keep their stored values.
        return "UPDATE OR ABORT `voltmeters` SET `uuid` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoltmeterWorkspaceProfileUpdateEntity value) {
        stmt.bindLong(1, value.uniqueId);
        // A null workspaceProfileId binds NULL, which clears the voltmeter's profile link.
        if (value.workspaceProfileId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.workspaceProfileId);
        }
        // uniqueId is bound both as the new uuid and as the WHERE key, so it must be the uuid of
        // an existing voltmeter.
        stmt.bindLong(3, value.uniqueId);
      }
    };
    this.__updateAdapterOfVoltmeterEnergyStat = new EntityDeletionOrUpdateAdapter<VoltmeterEnergyStat>(__db) {
      @Override
      public String createQuery() {
        // Full rewrite of one sample keyed by id; the id in slot 5 selects the row and slot 1 sets
        // it to the same value.
        return "UPDATE OR ABORT `voltmeter_energy_stats` SET `id` = ?,`voltmeter_uuid` = ?,`timestamp` = ?,`voltage` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoltmeterEnergyStat value) {
        stmt.bindLong(1, value.recordId);
        stmt.bindLong(2, value.voltmeterUuid);
        stmt.bindLong(3, value.timestamp);
        stmt.bindLong(4, value.voltage);
        stmt.bindLong(5, value.recordId);
      }
    };
    this.__preparedStmtOfRange = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // BETWEEN includes both ends and the voltmeter_uuid filter limits deletion to one device.
        // For example, startId 10 and endId 14 remove ids 10, 11, 12, 13 and 14 of that voltmeter,
        // and nothing when startId is greater than endId.
        return "DELETE FROM voltmeter_energy_stats WHERE  voltmeter_uuid = ? AND id BETWEEN ? AND ?";
      }
    };
  }

  /**
   * Returns the shared immutable empty list from Collections, so a caller that tries to add to it
   * gets UnsupportedOperationException.
   */
  public static List emptyList() {
    return Collections.emptyList();
  }

  @Override
  public int deleteRange(final long voltmeterUuid, final long startId, final long endId) {
    // Room check made before running blocking database work on this thread.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRange.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, voltmeterUuid);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, startId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, endId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the affected row count, which becomes the method result after
      // a successful commit.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // If executeUpdateDelete threw, setTransactionSuccessful was skipped and endTransaction
      // rolls the delete back. The statement is still released on that path.
      __db.endTransaction();
      __preparedStmtOfRange.release(_stmt);
    }
  }


  @Override
  public void delete(final Voltmeter obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVoltmeter.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List findBetween(final long voltmeterUuid, final long start) {
    final String _sql = "SELECT  voltmeter_energy_stats.id, voltmeter_energy_stats.voltmeter_uuid, AVG(voltage) AS voltage, MIN(timestamp) AS timestamp, (timestamp - ?) / 86400000 AS group_key FROM voltmeter_energy_stats WHERE  voltmeter_uuid = ? AND  timestamp >= ? GROUP BY group_key ORDER BY group_key";
    // start is bound twice: slot 1 is the bucket origin in the group_key expression and slot 3 is
    // the lower bound of the timestamp filter, so both use the same instant.
    final int _argCount = 3 ;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, voltmeterUuid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, start);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions follow the SELECT list: id 0, voltmeter_uuid 1, voltage 2, timestamp 3.
      // group_key at position 4 is never read, so reordering the SELECT means changing these
      // numbers.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfVoltmeterUuid = 1;
      final int _cursorIndexOfVoltage = 2;
      final int _cursorIndexOfTimestamp = 3;
      // Sized to the row count. With no matching samples the loop never runs and an empty list,
      // not null, is returned.
      final List _result = new ArrayList(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VoltmeterEnergyStat _item;
        _item = new VoltmeterEnergyStat();
        _item.recordId = _cursor.getLong(_cursorIndexOfId);
        _item.voltmeterUuid = _cursor.getLong(_cursorIndexOfVoltmeterUuid);
        // AVG produces a real number, but it is read with getLong into a long field, so the
        // returned voltage has no fractional part.
        _item.voltage = _cursor.getLong(_cursorIndexOfVoltage);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List findPages(final long voltmeterUuid, final long pageTimestamp) {
    final String _sql = "SELECT  voltmeter_energy_stats.id, voltmeter_energy_stats.voltmeter_uuid, AVG(voltage) AS voltage, MIN(timestamp) AS timestamp, (timestamp - ?) / 3600000 AS group_key FROM voltmeter_energy_stats WHERE  voltmeter_uuid = ? AND  timestamp >= ? GROUP BY group_key ORDER BY group_key";
    final int _argCount = 3 ;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // pageTimestamp fills both slot 1 (bucket origin) and slot 3 (filter), matching the two
    // placeholders in the query.
    _statement.bindLong(_argIndex, pageTimestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, voltmeterUuid);
    _argIndex = 3;
    _statement.bindLong(_argIndex, pageTimestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfVoltmeterUuid = 1;
      final int _cursorIndexOfVoltage = 2;
      final int _cursorIndexOfTimestamp = 3;
      // An empty list, not null, is returned when the voltmeter has no samples at or after
      // pageTimestamp.
      final List _result = new ArrayList(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VoltmeterEnergyStat _item;
        _item = new VoltmeterEnergyStat();
        _item.recordId = _cursor.getLong(_cursorIndexOfId);
        _item.voltmeterUuid = _cursor.getLong(_cursorIndexOfVoltmeterUuid);
        _item.voltage = _cursor.getLong(_cursorIndexOfVoltage);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long getWorkspaceProfileId(final long voltmeterUuid) {
    final String _sql = "SELECT workspace_profile_uuid FROM voltmeters WHERE uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, voltmeterUuid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if (_cursor.moveToFirst()) {
        // A NULL column must be checked with isNull before getLong, otherwise it would be returned
        // as a number instead of null.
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

  @Override
  public List list(final long voltmeterUuid, final long pageTimestamp) {
    final String _sql = "SELECT  MIN(timestamp) AS start_timestamp, MAX(timestamp) AS end_timestamp, MIN(id) AS start_id, MAX(id) AS end_id, AVG(voltage) AS average_voltage, COUNT(id) AS records_count FROM voltmeter_energy_stats WHERE voltmeter_uuid = ? AND timestamp < ? GROUP BY timestamp / 3600000 HAVING records_count > 1 ORDER BY start_timestamp";
    final int _argCount = 2 ;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, voltmeterUuid);
    _argIndex = 2;
    // timestamp < ? is strict, so a sample exactly at pageTimestamp is left out of every group.
    _statement.bindLong(_argIndex, pageTimestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are not in SELECT order: 0 start_timestamp, 1 end_timestamp, 2 start_id, 3 end_id,
      // 4 average_voltage, 5 records_count.
      final int _cursorIndexOfStartId = 2;
      final int _cursorIndexOfEndId = 3;
      final int _cursorIndexOfStartTime = 0;
      final int _cursorIndexOfEndTime = 1;
      final int _cursorIndexOfPageSize = 4;
      final int _cursorIndexOfExpectedCount = 5;
      final List _result = new ArrayList(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CountRequest _item;
        _item = new CountRequest();
        // requestId gets start_id and referenceId gets end_id, the lowest and highest sample ids
        // in the hour. deleteRange takes the same kind of id bounds.
        _item.requestId = _cursor.getLong(_cursorIndexOfStartId);
        _item.referenceId = _cursor.getLong(_cursorIndexOfEndId);
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
        // count receives column 4, average_voltage, read with getInt, and expectedCount receives
        // records_count from column 5.
        _item.count = _cursor.getInt(_cursorIndexOfPageSize);
        _item.expectedCount = _cursor.getInt(_cursorIndexOfExpectedCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Voltmeter findByName(final String address) {
    final String _sql = "SELECT v.* FROM voltmeters v INNER JOIN physical_devices d ON d.uuid = v.device_uuid "
            + " WHERE d.address == ? LIMIT 1";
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
      // Columns are looked up by name because v.* fixes no positions. getColumnIndexOrThrow throws
      // if the voltmeters table lacks one of these columns.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
      final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
      final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryType = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_type");
      final int _cursorIndexOfEnableSmartSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_smart_soc");
      final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
      final Voltmeter _result;
      // Only the first row is mapped. When moveToFirst is false, nothing matched and null is
      // returned.
      if(_cursor.moveToFirst()) {
        _result = new Voltmeter();
        _result.uuid = _cursor.getLong(_cursorIndexOfUuid);
        _result.deviceUuid = _cursor.getLong(_cursorIndexOfDeviceUuid);
        if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
          _result.friendlyName = null;
        } else {
          _result.friendlyName = _cursor.getString(_cursorIndexOfFriendlyName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableNotification);
        // A stored 0 becomes false and any other integer becomes true.
        _result.enableNotification = _tmp != 0;
        _result.batteryCapacity = _cursor.getInt(_cursorIndexOfBatteryCapacity);
        _result.batteryType = _cursor.getInt(_cursorIndexOfBatteryType);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableSmartSoc);
        _result.enableSmartSoc = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
          _result.workspaceProfileUuid = null;
        } else {
          _result.workspaceProfileUuid = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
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

  @Override
  public Voltmeter findById(final long deviceUuid) {
    final String _sql = "SELECT * FROM voltmeters WHERE device_uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceUuid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
      final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
      final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryType = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_type");
      final int _cursorIndexOfEnableSmartSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_smart_soc");
      final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
      final Voltmeter _result;
      if(_cursor.moveToFirst()) {
        _result = new Voltmeter();
        _result.uuid = _cursor.getLong(_cursorIndexOfUuid);
        _result.deviceUuid = _cursor.getLong(_cursorIndexOfDeviceUuid);
        if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
          _result.friendlyName = null;
        } else {
          _result.friendlyName = _cursor.getString(_cursorIndexOfFriendlyName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableNotification);
        _result.enableNotification = _tmp != 0;
        _result.batteryCapacity = _cursor.getInt(_cursorIndexOfBatteryCapacity);
        _result.batteryType = _cursor.getInt(_cursorIndexOfBatteryType);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableSmartSoc);
        _result.enableSmartSoc = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
          _result.workspaceProfileUuid = null;
        } else {
          _result.workspaceProfileUuid = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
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

  @Override
  public Voltmeter findByDeviceAndRemoteId(final long deviceUuid, final String address,
      final DeviceCategory category) {
    final String _sql = "SELECT v.* FROM voltmeters v INNER JOIN multiplexed_devices m ON m.local_id = v.uuid "
            + " WHERE v.device_uuid = ? AND m.type == ? AND m.remote_id = ?"
            + " LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceUuid);
    _argIndex = 2;

    // The category enum is turned into its stored integer by DeviceEntity.DeviceTypeConverter. If
    // that conversion yields null, NULL is bound and m.type == NULL never matches, so null is
    // returned.
    final Integer _tmp = DeviceEntity.DeviceTypeConverter.toInteger(category);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    // A null address likewise binds NULL and can never equal remote_id.
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
      final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
      final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryType = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_type");
      final int _cursorIndexOfEnableSmartSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_smart_soc");
      final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
      final Voltmeter _result;
      if(_cursor.moveToFirst()) {
        _result = new Voltmeter();
        _result.uuid = _cursor.getLong(_cursorIndexOfUuid);
        _result.deviceUuid = _cursor.getLong(_cursorIndexOfDeviceUuid);
        if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
          _result.friendlyName = null;
        } else {
          _result.friendlyName = _cursor.getString(_cursorIndexOfFriendlyName);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableNotification);
        _result.enableNotification = _tmp_1 != 0;
        _result.batteryCapacity = _cursor.getInt(_cursorIndexOfBatteryCapacity);
        _result.batteryType = _cursor.getInt(_cursorIndexOfBatteryType);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEnableSmartSoc);
        _result.enableSmartSoc = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
          _result.workspaceProfileUuid = null;
        } else {
          _result.workspaceProfileUuid = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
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

  @Override
  public Voltmeter load(final long uuid) {
    final String _sql = "SELECT * FROM voltmeters WHERE uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uuid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
      final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
      final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryType = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_type");
      final int _cursorIndexOfEnableSmartSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_smart_soc");
      final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
      final Voltmeter _result;
      if(_cursor.moveToFirst()) {
        _result = new Voltmeter();
        _result.uuid = _cursor.getLong(_cursorIndexOfUuid);
        _result.deviceUuid = _cursor.getLong(_cursorIndexOfDeviceUuid);
        if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
          _result.friendlyName = null;
        } else {
          _result.friendlyName = _cursor.getString(_cursorIndexOfFriendlyName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableNotification);
        _result.enableNotification = _tmp != 0;
        _result.batteryCapacity = _cursor.getInt(_cursorIndexOfBatteryCapacity);
        _result.batteryType = _cursor.getInt(_cursorIndexOfBatteryType);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableSmartSoc);
        _result.enableSmartSoc = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
          _result.workspaceProfileUuid = null;
        } else {
          _result.workspaceProfileUuid = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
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

  @Override
  public Voltmeter find(final long uuid, final long workspaceProfileUuid) {
    final String _sql = "SELECT * FROM voltmeters WHERE uuid = ? AND workspace_profile_uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uuid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, workspaceProfileUuid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
      final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
      final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryType = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_type");
      final int _cursorIndexOfEnableSmartSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_smart_soc");
      final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
      final Voltmeter _result;
      if(_cursor.moveToFirst()) {
        _result = new Voltmeter();
        _result.uuid = _cursor.getLong(_cursorIndexOfUuid);
        _result.deviceUuid = _cursor.getLong(_cursorIndexOfDeviceUuid);
        if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
          _result.friendlyName = null;
        } else {
          _result.friendlyName = _cursor.getString(_cursorIndexOfFriendlyName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableNotification);
        _result.enableNotification = _tmp != 0;
        _result.batteryCapacity = _cursor.getInt(_cursorIndexOfBatteryCapacity);
        _result.batteryType = _cursor.getInt(_cursorIndexOfBatteryType);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableSmartSoc);
        _result.enableSmartSoc = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
          _result.workspaceProfileUuid = null;
        } else {
          _result.workspaceProfileUuid = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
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

  @Override
  public List findAll() {
    final String _sql = "SELECT * FROM voltmeters";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
      final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
      final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryType = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_type");
      final int _cursorIndexOfEnableSmartSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_smart_soc");
      final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
      // Sized to the row count; each row becomes a new Voltmeter with null name and null profile
      // kept as null.
      final List _result = new ArrayList(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Voltmeter _item;
        _item = new Voltmeter();
        _item.uuid = _cursor.getLong(_cursorIndexOfUuid);
        _item.deviceUuid = _cursor.getLong(_cursorIndexOfDeviceUuid);
        if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
          _item.friendlyName = null;
        } else {
          _item.friendlyName = _cursor.getString(_cursorIndexOfFriendlyName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableNotification);
        _item.enableNotification = _tmp != 0;
        _item.batteryCapacity = _cursor.getInt(_cursorIndexOfBatteryCapacity);
        _item.batteryType = _cursor.getInt(_cursorIndexOfBatteryType);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableSmartSoc);
        _item.enableSmartSoc = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
          _item.workspaceProfileUuid = null;
        } else {
          _item.workspaceProfileUuid = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List findByWorkspace(final long workspaceProfileUuid) {
    final String _sql = "SELECT * FROM voltmeters WHERE workspace_profile_uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workspaceProfileUuid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendly_name");
      final int _cursorIndexOfEnableNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_notification");
      final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryType = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_type");
      final int _cursorIndexOfEnableSmartSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_smart_soc");
      final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
      final List _result = new ArrayList(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Voltmeter _item;
        _item = new Voltmeter();
        _item.uuid = _cursor.getLong(_cursorIndexOfUuid);
        _item.deviceUuid = _cursor.getLong(_cursorIndexOfDeviceUuid);
        if (_cursor.isNull(_cursorIndexOfFriendlyName)) {
          _item.friendlyName = null;
        } else {
          _item.friendlyName = _cursor.getString(_cursorIndexOfFriendlyName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableNotification);
        _item.enableNotification = _tmp != 0;
        _item.batteryCapacity = _cursor.getInt(_cursorIndexOfBatteryCapacity);
        _item.batteryType = _cursor.getInt(_cursorIndexOfBatteryType);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableSmartSoc);
        _item.enableSmartSoc = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
          _item.workspaceProfileUuid = null;
        } else {
          _item.workspaceProfileUuid = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertStat(final VoltmeterEnergyStat obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVoltmeterEnergyStat.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertReturningId(final Voltmeter obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfVoltmeter.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void replaceWithMean(final long voltmeterUuid, final CountRequest request,
      final VoltmeterEnergyStat reference) {
    __db.beginTransaction();
    try {
      super.replaceWithMean(voltmeterUuid, request, reference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final VoltmeterWorkspaceProfileUpdateEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _total =  __updateAdapterOfVoltmeterWorkspaceProfileUpdateEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Voltmeter target) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final int _total =  __updateAdapterOfVoltmeter.handle(target);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }
}
