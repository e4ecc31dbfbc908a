/*
 * Implements MultiplexedDeviceDao on a Room database, reading and writing rows of the
 * multiplexed_devices table as DeviceEntity objects. The constructor builds one statement adapter
 * per write: insert, delete by id, full update, and three partial updates for silence, hub and
 * name. Each write method runs a single adapter call inside its own transaction. Each read method
 * binds its arguments into a pooled RoomSQLiteQuery, copies cursor rows into new DeviceEntity
 * objects, and closes the cursor and releases the query in a finally block. The type column passes
 * through DeviceEntity.DeviceTypeConverter in both directions.
 */
package app.devices;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;

import device.DeviceCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceDao extends MultiplexedDeviceDao {
  // Shared by every adapter and method; each method checks it is not inside a suspending
  // transaction before touching it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeviceEntity> __insertAdapterOfDeviceEntity;

  private final EntityDeletionOrUpdateAdapter<DeviceEntity> __deleteAdapterOfDeviceEntity;

  private final EntityDeletionOrUpdateAdapter<DeviceEntity> __updateAdapterOfDeviceEntity;

  // The three partial-update adapters take MultiplexedDeviceDao's small state types and rewrite
  // only the id plus one column, leaving every other column of the row untouched.
  private final EntityDeletionOrUpdateAdapter<MultiplexedDeviceDao.DeviceSilenceState> __updateAdapterOfDeviceSilenceState;

  private final EntityDeletionOrUpdateAdapter<MultiplexedDeviceDao.DeviceHubPair> __updateAdapterOfDeviceHubPair;

  private final EntityDeletionOrUpdateAdapter<MultiplexedDeviceDao.NamedDeviceKey> __updateAdapterOfNamedDeviceKey;

  // Each adapter takes its SQL from createQuery and binds one object's fields to the positional
  // parameters, so the binding order in each bind method must match that adapter's column list
  // exactly.
  public DeviceDao(RoomDatabase database) {
    this.__db = database;
    this.__insertAdapterOfDeviceEntity = new EntityInsertionAdapter<DeviceEntity>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity that still has the default id 0 is
        // inserted without an explicit id; OR ABORT makes a constraint conflict fail the
        // statement.
        return "INSERT OR ABORT INTO `multiplexed_devices` (`id`,`type`,`local_id`,`remote_id`,`name`,`is_silenced`,`hub_id`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DeviceEntity entity) {
        stmt.bindLong(1, entity.id);
        final Integer _tmp;
        // A null category, or one missing from the converter map, yields a null code and is stored
        // as NULL.
        _tmp = DeviceEntity.DeviceTypeConverter.toInteger(entity.type);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (entity.localId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.localId);
        }
        if (entity.remoteId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.remoteId);
        }
        if (entity.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.name);
        }
        final int _tmp_1;
        // Stored as 1 or 0; the readers below turn any nonzero value back into true.
        _tmp_1 = entity.isSilenced ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        stmt.bindLong(7, entity.hubId);
      }
    };
    this.__deleteAdapterOfDeviceEntity = new EntityDeletionOrUpdateAdapter<DeviceEntity>(database) {
      @Override
      public String createQuery() {
        // Only the entity's id is used; if no row has that id, nothing is deleted and no error is
        // raised.
        return "DELETE FROM `multiplexed_devices` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DeviceEntity entity) {
        stmt.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfDeviceEntity = new EntityDeletionOrUpdateAdapter<DeviceEntity>(database) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including id, which is set to the same value it is matched
        // on, so the row keeps its key.
        return "UPDATE OR ABORT `multiplexed_devices` SET `id` = ?,`type` = ?,`local_id` = ?,`remote_id` = ?,`name` = ?,`is_silenced` = ?,`hub_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DeviceEntity entity) {
        stmt.bindLong(1, entity.id);
        final Integer _tmp;
        _tmp = DeviceEntity.DeviceTypeConverter.toInteger(entity.type);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (entity.localId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.localId);
        }
        if (entity.remoteId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.remoteId);
        }
        if (entity.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.name);
        }
        final int _tmp_1;
        _tmp_1 = entity.isSilenced ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        stmt.bindLong(7, entity.hubId);
        // The WHERE parameter repeats the id bound at position 1; changing one without the other
        // would move the row to a new id.
        stmt.bindLong(8, entity.id);
      }
    };
    this.__updateAdapterOfDeviceSilenceState = new EntityDeletionOrUpdateAdapter<DeviceSilenceState>(database) {
      @Override
      public String createQuery() {
        // Touches only is_silenced; deviceId fills both the SET id and the WHERE id.
        return "UPDATE OR ABORT `multiplexed_devices` SET `id` = ?,`is_silenced` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DeviceSilenceState entity) {
        stmt.bindLong(1, entity.deviceId);
        final int _tmp;
        _tmp = entity.silenced ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, entity.deviceId);
      }
    };
    this.__updateAdapterOfDeviceHubPair = new EntityDeletionOrUpdateAdapter<DeviceHubPair>(database) {
      @Override
      public String createQuery() {
        // Touches only hub_id, again matching and re-setting the row by deviceId.
        return "UPDATE OR ABORT `multiplexed_devices` SET `id` = ?,`hub_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final DeviceHubPair entity) {
        stmt.bindLong(1, entity.deviceId);
        stmt.bindLong(2, entity.hubId);
        stmt.bindLong(3, entity.deviceId);
      }
    };
    this.__updateAdapterOfNamedDeviceKey = new EntityDeletionOrUpdateAdapter<NamedDeviceKey>(database) {
      @Override
      public String createQuery() {
        // Touches only name; a null name is stored as NULL.
        return "UPDATE OR ABORT `multiplexed_devices` SET `id` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final NamedDeviceKey entity) {
        stmt.bindLong(1, entity.id);
        if (entity.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, entity.name);
        }
        stmt.bindLong(3, entity.id);
      }
    };
  }

  @Override
  public void deleteDevice(final DeviceEntity entity) {
    // Room check that fails if called from a suspending transaction thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If handle throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // the delete back.
    try {
      __deleteAdapterOfDeviceEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DeviceEntity> getDevicesForHub(final long hubId) {
    // Takes a statement from Room's pool sized for one argument; it must be released in the
    // finally block so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM multiplexed_devices WHERE hub_id = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hubId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if the result lacks a column; the indexes are looked up once
      // and reused for every row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIsSilenced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_silenced");
      final int _cursorIndexOfHubId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_id");
      // Sized to the row count; with no matching rows the method returns an empty list, never
      // null.
      final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DeviceEntity _item;
        _item = new DeviceEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final Integer _tmp;
        // A NULL type becomes null, which toDeviceType passes through as a null category.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfType);
        }
        _item.type = DeviceEntity.DeviceTypeConverter.toDeviceType(_tmp);
        if (_cursor.isNull(_cursorIndexOfLocalId)) {
          _item.localId = null;
        } else {
          _item.localId = _cursor.getString(_cursorIndexOfLocalId);
        }
        if (_cursor.isNull(_cursorIndexOfRemoteId)) {
          _item.remoteId = null;
        } else {
          _item.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSilenced);
        _item.isSilenced = _tmp_1 != 0;
        _item.hubId = _cursor.getLong(_cursorIndexOfHubId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the pooled statement returned
      // in every case.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DeviceEntity findByName(final String localId, final DeviceCategory type) {
    // Matches the type code together with local_id equal to the localId argument; LIMIT 1 with no
    // ORDER BY returns one matching row if there are several.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM multiplexed_devices WHERE type = ? AND local_id = ? LIMIT 1", 2);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = DeviceEntity.DeviceTypeConverter.toInteger(type);
    // A null or unmapped category binds NULL, and type = NULL is never true in SQL, so the lookup
    // then returns null.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (localId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIsSilenced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_silenced");
      final int _cursorIndexOfHubId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_id");
      final DeviceEntity _result;
      // No matching row leaves the result null instead of throwing.
      if (_cursor.moveToFirst()) {
        _result = new DeviceEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfType);
        }
        _result.type = DeviceEntity.DeviceTypeConverter.toDeviceType(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfLocalId)) {
          _result.localId = null;
        } else {
          _result.localId = _cursor.getString(_cursorIndexOfLocalId);
        }
        if (_cursor.isNull(_cursorIndexOfRemoteId)) {
          _result.remoteId = null;
        } else {
          _result.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSilenced);
        _result.isSilenced = _tmp_2 != 0;
        _result.hubId = _cursor.getLong(_cursorIndexOfHubId);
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
  public DeviceEntity findByLocalId(final long id, final DeviceCategory type) {
    // Same query as findByName, but the second argument is bound as an integer instead of a
    // string.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM multiplexed_devices WHERE type = ? AND local_id = ? LIMIT 1", 2);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = DeviceEntity.DeviceTypeConverter.toInteger(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIsSilenced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_silenced");
      final int _cursorIndexOfHubId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_id");
      final DeviceEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new DeviceEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfType);
        }
        _result.type = DeviceEntity.DeviceTypeConverter.toDeviceType(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfLocalId)) {
          _result.localId = null;
        } else {
          _result.localId = _cursor.getString(_cursorIndexOfLocalId);
        }
        if (_cursor.isNull(_cursorIndexOfRemoteId)) {
          _result.remoteId = null;
        } else {
          _result.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSilenced);
        _result.isSilenced = _tmp_2 != 0;
        _result.hubId = _cursor.getLong(_cursorIndexOfHubId);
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
  public DeviceEntity findByKey(final String key, final DeviceCategory type) {
    // Looks up by remote_id instead of local_id; a null key binds NULL and so matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM multiplexed_devices WHERE type = ? AND remote_id = ? LIMIT 1", 2);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = DeviceEntity.DeviceTypeConverter.toInteger(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIsSilenced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_silenced");
      final int _cursorIndexOfHubId = CursorUtil.getColumnIndexOrThrow(_cursor, "hub_id");
      final DeviceEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new DeviceEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfType);
        }
        _result.type = DeviceEntity.DeviceTypeConverter.toDeviceType(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfLocalId)) {
          _result.localId = null;
        } else {
          _result.localId = _cursor.getString(_cursorIndexOfLocalId);
        }
        if (_cursor.isNull(_cursorIndexOfRemoteId)) {
          _result.remoteId = null;
        } else {
          _result.remoteId = _cursor.getString(_cursorIndexOfRemoteId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSilenced);
        _result.isSilenced = _tmp_2 != 0;
        _result.hubId = _cursor.getLong(_cursorIndexOfHubId);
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
  public int countInIds(final Set<Long> ids) {
    // The IN list is built at run time because its length follows the set; for three ids the SQL
    // reads "IN (?,?,?)" followed by the silence filter.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(id) FROM multiplexed_devices WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Only rows not silenced are counted, so ids of silenced devices add nothing to the total.
    _stringBuilder.append(") AND is_silenced = 0");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Parameters are numbered in the set's iteration order starting at 1; a null element binds
    // NULL, which matches no row.
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT always yields one row, so the 0 fallback covers only an empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insertDevice(final DeviceEntity device) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row; a conflict aborts the statement and the exception
      // propagates before the commit, so nothing is stored.
      final long _result = __insertAdapterOfDeviceEntity.insertAndReturnId(device);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateDevice(final DeviceEntity device) {
    // Returns the number of rows changed: 1 when a row with the entity's id exists, 0 when none
    // does.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfDeviceEntity.handle(device);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSilence(DeviceSilenceState state) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDeviceSilenceState.handle(state);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Moves one device to another hub by rewriting only hub_id; an unknown deviceId changes no row.
  @Override
  public void updateHub(DeviceHubPair deviceHubPair) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDeviceHubPair.handle(deviceHubPair);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateName(NamedDeviceKey namedDeviceKey) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfNamedDeviceKey.handle(namedDeviceKey);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns an empty list because the category conversion is done by calling DeviceTypeConverter's
  // static methods directly.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
