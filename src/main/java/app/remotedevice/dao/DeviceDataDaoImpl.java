/*
 * Room implementation of DeviceDataDao. It builds prepared insert and update adapters once per
 * database and uses built SQL for the lookups and the IN-list delete. Every write runs inside its
 * own begin, setTransactionSuccessful and endTransaction block. upsert wraps super.upsert in an
 * outer transaction, so those blocks nest inside it, and an exception in any step rolls back all
 * of them. Lookups bind their arguments to a pooled RoomSQLiteQuery and read the cursor by column
 * name. The cursor is closed and the query released in finally on every path.
 */
package app.remotedevice.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeviceDataDaoImpl extends DeviceDataDao {
  /**
   * The single database that every adapter, statement and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Insertion adapters compile their INSERT once and rebind it for each entity they write.
   */
  private final EntityInsertionAdapter<DeviceData> __insertionAdapter_deviceData;

  private final EntityInsertionAdapter<DeviceDataParameter> __insertionAdapter_deviceDataParameter;

  /**
   * Update adapters run an UPDATE keyed on the entity's primary key.
   */
  private final EntityDeletionOrUpdateAdapter<DeviceData> __updateAdapterOfDeviceData;

  private final EntityDeletionOrUpdateAdapter<DeviceDataParameter> __updateAdapterOfDeviceDataParameter;

  public DeviceDataDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapter_deviceData = new EntityInsertionAdapter<DeviceData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next rowid. A nonzero id
        // is inserted as given and aborts if it clashes with an existing row.
        return "INSERT OR ABORT INTO `remote_device_data` (`id`,`device_id`,`timestamp`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceData entity) {
        // Bind positions follow the INSERT's column list: 1 is id, 2 is device_id and 3 is
        // timestamp.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.deviceId);
        statement.bindLong(3, entity.timestamp);
      }
    };
    this.__insertionAdapter_deviceDataParameter = new EntityInsertionAdapter<DeviceDataParameter>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Parameter ids use the same nullif rule, so rows built with id 0 get a generated
        // unique_id.
        return "INSERT OR ABORT INTO `remote_device_data_parameters` (`unique_id`,`parameter_id`,`data_id`,`value_type`,`value`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DeviceDataParameter entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.parameterId);
        statement.bindLong(3, entity.dataId);
        statement.bindLong(4, entity.valueType);
        // value is the one nullable column. Android's bindString does not accept null, so a null
        // value goes through bindNull and is stored as SQL NULL.
        if (entity.value == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.value);
        }
      }
    };
    this.__updateAdapterOfDeviceData = new EntityDeletionOrUpdateAdapter<DeviceData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The id is both set and matched in WHERE, so the row keeps its key. An entity whose id
        // matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `remote_device_data` SET `id` = ?,`device_id` = ?,`timestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceData entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.deviceId);
        statement.bindLong(3, entity.timestamp);
        // The fourth placeholder is the WHERE id, which repeats the first.
        statement.bindLong(4, entity.id);
      }
    };
    this.__updateAdapterOfDeviceDataParameter = new EntityDeletionOrUpdateAdapter<DeviceDataParameter>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Parameters are matched on unique_id. upsert sets this from the stored row before it
        // calls update.
        return "UPDATE OR ABORT `remote_device_data_parameters` SET `unique_id` = ?,`parameter_id` = ?,`data_id` = ?,`value_type` = ?,`value` = ? WHERE `unique_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DeviceDataParameter entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.parameterId);
        statement.bindLong(3, entity.dataId);
        statement.bindLong(4, entity.valueType);
        if (entity.value == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.value);
        }
        // The sixth placeholder is the WHERE unique_id.
        statement.bindLong(6, entity.id);
      }
    };
  }

  /**
   * No type converters are needed, because every column maps to a long, an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  protected long insertData(@NonNull final DeviceData values) {
    // Room check that throws if a suspending transaction is active, because this call blocks.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row, and upsert writes it back into deviceData.id.
      final long _result = __insertionAdapter_deviceData.insertAndReturnId(values);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected long[] insertParameters(@NonNull final List<DeviceDataParameter> values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned ids come in the same order as values, which upsert relies on when it copies
      // them back by index.
      final long[] _result = __insertionAdapter_deviceDataParameter.insertAndReturnIdsArray(values);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final DeviceData deviceData, final List<DeviceDataParameter> parameters) {
    // Outer transaction around the whole upsert. Each inner write's begin and end joins it, so an
    // exception anywhere rolls back the data row and all parameter changes together. A partial
    // save is never committed.
    this.__db.beginTransaction();
    try {
      super.upsert(deviceData, parameters);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  protected void updateData(@NonNull final DeviceData values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the prepared UPDATE once for this entity. The count of affected rows is ignored.
      __updateAdapterOfDeviceData.handle(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected void updateParameters(@NonNull final List<DeviceDataParameter> values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE once for each element of the list, inside this single transaction.
      __updateAdapterOfDeviceDataParameter.handleMultiple(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected void deleteParameters(final long[] ids) {
    __db.assertNotSuspendingTransaction();
    // Builds an IN list with one placeholder per id; for example, three ids give "IN (?,?,?)". The
    // statement is compiled fresh on each call because its length varies.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM remote_device_data_parameters WHERE unique_id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // SQLite bind positions start at 1, and each id takes the next one.
    int _argIndex = 1;
    for (long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // Deletes only the listed unique ids. The returned row count is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DeviceData findFirstByDeviceId(final long deviceId) {
    // LIMIT 1 picks one row when several share a device_id. With no ORDER BY, which row that is is
    // not defined.
    final String _sql = "SELECT * FROM remote_device_data WHERE device_id = ? LIMIT 1";
    // Borrows a pooled query with one argument slot, which is returned to the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deviceId);
    __db.assertNotSuspendingTransaction();
    // The false argument means the cursor is not copied into memory, and null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name. getColumnIndexOrThrow throws if the schema lacks one of them.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final DeviceData _result;
      // Only the first row is read. An empty result gives null, not an exception.
      if (_cursor.moveToFirst()) {
        _result = new DeviceData();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.deviceId = _cursor.getLong(_cursorIndexOfDeviceId);
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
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
  public List<DeviceData> findAllByDeviceId(final long[] deviceIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM remote_device_data WHERE device_id IN (");
    final int _inputSize = deviceIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, because the query has no other placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : deviceIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // The list is sized to the cursor's row count. It holds one DeviceData per matching row, and
      // no match gives an empty list, never null.
      final List<DeviceData> _result = new ArrayList<DeviceData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DeviceData _item_1;
        _item_1 = new DeviceData();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.deviceId = _cursor.getLong(_cursorIndexOfDeviceId);
        _item_1.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DeviceDataParameter> findAllByDataId(final long dataId) {
    final String _sql = "SELECT * FROM remote_device_data_parameters WHERE data_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dataId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The Java field id is filled from the unique_id column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final int _cursorIndexOfParameterId = CursorUtil.getColumnIndexOrThrow(_cursor, "parameter_id");
      final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_id");
      final int _cursorIndexOfValueType = CursorUtil.getColumnIndexOrThrow(_cursor, "value_type");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<DeviceDataParameter> _result = new ArrayList<DeviceDataParameter>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DeviceDataParameter _item;
        _item = new DeviceDataParameter();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // parameter_id and value_type are read as int to match their fields.
        _item.parameterId = _cursor.getInt(_cursorIndexOfParameterId);
        _item.dataId = _cursor.getLong(_cursorIndexOfDataId);
        _item.valueType = _cursor.getInt(_cursorIndexOfValueType);
        // The isNull check keeps SQL NULL as a Java null instead of an empty or converted value.
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _item.value = null;
        } else {
          _item.value = _cursor.getString(_cursorIndexOfValue);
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
   * Same shape as findAllByDeviceId, but it returns parameter rows for several data rows at once,
   * in cursor order.
   */
  @Override
  public List<DeviceDataParameter> findAllByDataIds(final long[] dataIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM remote_device_data_parameters WHERE data_id IN (");
    final int _inputSize = dataIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : dataIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final int _cursorIndexOfParameterId = CursorUtil.getColumnIndexOrThrow(_cursor, "parameter_id");
      final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_id");
      final int _cursorIndexOfValueType = CursorUtil.getColumnIndexOrThrow(_cursor, "value_type");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<DeviceDataParameter> _result = new ArrayList<DeviceDataParameter>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DeviceDataParameter _item_1;
        _item_1 = new DeviceDataParameter();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.parameterId = _cursor.getInt(_cursorIndexOfParameterId);
        _item_1.dataId = _cursor.getLong(_cursorIndexOfDataId);
        _item_1.valueType = _cursor.getInt(_cursorIndexOfValueType);
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _item_1.value = null;
        } else {
          _item_1.value = _cursor.getString(_cursorIndexOfValue);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
