/*
 * Room-style implementation of AvailableDeviceDao over the available_physical_devices table,
 * joined with physical_devices for one query. Writes run through two adapters built once in the
 * constructor, each inside an explicit transaction. Each read binds its parameters into a pooled
 * RoomSQLiteQuery, maps cursor columns onto new AvailableDevice or PhysicalDevice objects, and
 * then closes the cursor and releases the statement in a finally block. The logical type crosses
 * the database boundary as a nullable Integer through DeviceEntity.DeviceTypeConverter in both
 * directions.
 */
package app.device.store;

import android.database.Cursor;

import app.devices.DeviceEntity;
import androidx.sqlite.db.SupportSQLiteStatement;
import device.DeviceCategory;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AvailableDeviceDaoImpl extends AvailableDeviceDao {
  private final RoomDatabase database;

  /**
   * Holds the INSERT built from createQuery below; bind fills its four placeholders for each
   * entity.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAvailableDevice;

  /**
   * Deletes by key alone: bind reads only entity.id, so the other fields of the passed object need
   * not match the stored row.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAvailableDevice;

  public AvailableDeviceDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.__insertionAdapterOfAvailableDevice = new EntityInsertionAdapter<AvailableDevice>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL instead of 0 for an id of 0, the default of a new
        // AvailableDevice, while any nonzero id is inserted as given. OR ABORT makes a constraint
        // clash throw and undo this statement.
        return "INSERT OR ABORT INTO `available_physical_devices` (`unique_id`,`logical_type`,`logical_id`,`physical_id`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AvailableDevice entity) {
        statement.bindLong(1, entity.id);
        final Integer _tmp;
        // The converter yields a boxed Integer; a null result is bound as SQL NULL rather than
        // unboxed, which would throw NullPointerException.
        _tmp = DeviceEntity.DeviceTypeConverter.toInteger(entity.logicalType);
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        // Checked again here because the public field can be set to null after construction or
        // never set through the no-argument constructor.
        if (entity.logicalId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.logicalId);
        }
        statement.bindLong(4, entity.physicalId);
      }
    };
    this.__deletionAdapterOfAvailableDevice = new EntityDeletionOrUpdateAdapter<AvailableDevice>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `available_physical_devices` WHERE `unique_id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AvailableDevice entity) {
        statement.bindLong(1, entity.id);
      }
    };
  }

  // This DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final AvailableDevice... devices) {
    // setTransactionSuccessful() is reached only if every insert returns normally.
    // endTransaction() in the finally runs even when an insert throws.
    this.database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All devices share one transaction, so if the third of five inserts throws, endTransaction
      // without the success mark rolls back the first two as well.
      __insertionAdapterOfAvailableDevice.insert(devices);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final AvailableDevice device) {
    // Same order as insertAll: setTransactionSuccessful() only on success, endTransaction() always.
    this.database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle binds the device's id and runs the DELETE; an id matching no row deletes nothing
      // and the transaction still commits.
      __deletionAdapterOfAvailableDevice.handle(device);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public AvailableDevice findByPhysicalId(final long physicalId) {
    // LIMIT 1 returns at most one row; with no ORDER BY, which row comes back when several share
    // the physical id is not fixed.
    final String _sql = "SELECT * FROM available_physical_devices WHERE physical_id = ? LIMIT 1";
    // acquire takes a statement from Room's shared pool; the finally block below must release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, physicalId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final int _cursorIndexOfLogicalType = CursorUtil.getColumnIndexOrThrow(_cursor, "logical_type");
      final int _cursorIndexOfLogicalId = CursorUtil.getColumnIndexOrThrow(_cursor, "logical_id");
      final int _cursorIndexOfPhysicalId = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_id");
      final AvailableDevice _result;
      // moveToFirst is false on an empty result, so an unknown physical id returns null rather
      // than throwing; callers must null-check.
      if (_cursor.moveToFirst()) {
        _result = new AvailableDevice();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final Integer _tmp;
        // Reading NULL through getInt would give 0, so NULL is passed to the converter as null and
        // stays distinct from a stored 0.
        if (_cursor.isNull(_cursorIndexOfLogicalType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfLogicalType);
        }
        _result.logicalType = DeviceEntity.DeviceTypeConverter.toDeviceType(_tmp);
        if (_cursor.isNull(_cursorIndexOfLogicalId)) {
          _result.logicalId = null;
        } else {
          _result.logicalId = _cursor.getString(_cursorIndexOfLogicalId);
        }
        _result.physicalId = _cursor.getLong(_cursorIndexOfPhysicalId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both calls run on the exception path too, so a mapping failure still returns the statement
      // to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AvailableDevice findByLogicalAndPhysical(final String logicalId,
      final DeviceCategory logicalType, final long physicalId) {
    // Plain equality is used, so a null logicalId or a category that converts to null binds NULL;
    // since NULL = NULL is not true in SQL, such a lookup finds no row and returns null.
    final String _sql = "SELECT * FROM available_physical_devices where logical_id = ? AND logical_type = ? AND physical_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (logicalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, logicalId);
    }
    _argIndex = 2;
    final Integer _tmp;
    _tmp = DeviceEntity.DeviceTypeConverter.toInteger(logicalType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, physicalId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final int _cursorIndexOfLogicalType = CursorUtil.getColumnIndexOrThrow(_cursor, "logical_type");
      final int _cursorIndexOfLogicalId = CursorUtil.getColumnIndexOrThrow(_cursor, "logical_id");
      final int _cursorIndexOfPhysicalId = CursorUtil.getColumnIndexOrThrow(_cursor, "physical_id");
      final AvailableDevice _result;
      if (_cursor.moveToFirst()) {
        _result = new AvailableDevice();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLogicalType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfLogicalType);
        }
        _result.logicalType = DeviceEntity.DeviceTypeConverter.toDeviceType(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfLogicalId)) {
          _result.logicalId = null;
        } else {
          _result.logicalId = _cursor.getString(_cursorIndexOfLogicalId);
        }
        _result.physicalId = _cursor.getLong(_cursorIndexOfPhysicalId);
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
  public List<PhysicalDevice> findPhysicalDevices(final String logicalId,
      final DeviceCategory logicalType) {
    // The inner join keeps only physical devices with at least one link row for this logical id
    // and type. A physical device linked twice to the same pair under two unique_ids appears
    // twice; one with no such link is left out.
    final String _sql = "SELECT physical_devices.* FROM physical_devices INNER JOIN available_physical_devices a ON a.physical_id = physical_devices.uuid  AND a.logical_id = ? AND a.logical_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (logicalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, logicalId);
    }
    _argIndex = 2;
    final Integer _tmp;
    _tmp = DeviceEntity.DeviceTypeConverter.toInteger(logicalType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      // Pre-sized to the row count; an empty result yields an empty list, not null.
      final List<PhysicalDevice> _result = new ArrayList<PhysicalDevice>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PhysicalDevice _item;
        _item = new PhysicalDevice();
        _item.uuid = _cursor.getLong(_cursorIndexOfUuid);
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(_cursorIndexOfAddress);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfType);
        }
        _item.type = PhysicalDevice.DeviceTypeMapper.fromCode(_tmp_1);
        _item.flags = _cursor.getInt(_cursorIndexOfFlags);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
