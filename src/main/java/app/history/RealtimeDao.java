/*
 * Stores and reads device snapshots in two Room tables through hand-bound SQL: snapshot rows go in
 * through one insertion adapter and value rows through the other, both over the one database
 * handle. Each read acquires a pooled query, binds it, maps the cursor by column name, and in a
 * finally block closes the cursor and releases the query. Every write runs in a transaction, and
 * writeMembers wraps the whole inherited write in one more so that a failure rolls back every row.
 */
package app.history;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The Room implementation of TagGroup over realtime_data (groups, one per stored snapshot, keyed
 * by the device's remote_devices id) and realtime_parameters (their values).
 */
public final class RealtimeDao extends TagGroup {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RealtimeData> __insertionAdapterOfRealtimeData;

  private final EntityInsertionAdapter<RealtimeParameter> __insertionAdapterOfRealtimeParameter;

  public RealtimeDao(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRealtimeData = new EntityInsertionAdapter<RealtimeData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The nullif turns a rowId of 0 into NULL, so SQLite generates the id; any other value is
        // inserted as given, and OR ABORT makes a clash with an existing id fail with an
        // exception.
        return "INSERT OR ABORT INTO `realtime_data` (`id`,`device_id`,`timestamp`,`sent_as_partial`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final RealtimeData entity) {
        // Bind indexes follow the column list of the query, starting at 1.
        statement.bindLong(1, entity.rowId);
        statement.bindLong(2, entity.deviceId);
        statement.bindLong(3, entity.timestamp);
        // The flag is stored as integer 1 or 0, and loadMembers reads any nonzero value back as
        // true.
        statement.bindLong(4, entity.sentAsPartial ? 1 : 0);
      }
    };
    this.__insertionAdapterOfRealtimeParameter = new EntityInsertionAdapter<RealtimeParameter>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // As for snapshots, a uniqueId of 0 lets SQLite pick the id.
        return "INSERT OR ABORT INTO `realtime_parameters` (`unique_id`,`parameter_id`,`data_id`,`value_type`,`value`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RealtimeParameter entity) {
        statement.bindLong(1, entity.uniqueId);
        statement.bindLong(2, entity.parameterId);
        statement.bindLong(3, entity.dataId);
        statement.bindLong(4, entity.valueType);
        // A null value is kept as SQL NULL, which loadChildren turns back into null.
        if (entity.value == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.value);
        }
      }
    };
  }

  /**
   * No type converters are needed, since every column holds a primitive, a boolean or text.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * The snapshot row and all its values are written in one transaction.
   */
  @Override
  public void writeMembers(final RealtimeData rowData, final List<RealtimeParameter> values) {
    // If the inherited write throws, setTransactionSuccessful is skipped and endTransaction rolls
    // back, so none of the rows it wrote stay stored.
    __db.beginTransaction();
    try {
      super.writeMembers(rowData, values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Whether any snapshot is stored for the device.
   */
  @Override
  public boolean hasGroup(final long deviceId) {
    // EXISTS yields exactly one row holding 1 or 0.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM realtime_data WHERE device_id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, deviceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // moveToFirst guards against an empty cursor, which reads as false.
      return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
    } finally {
      // Closing and releasing in finally keeps the cursor and the pooled query from leaking when
      // reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insertData(final RealtimeData rowData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned id is the rowid of the new row, which the snapshot's values take as their
      // dataId.
      final long _result = __insertionAdapterOfRealtimeData.insertAndReturnId(rowData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertParameter(final RealtimeParameter param) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfRealtimeParameter.insertAndReturnId(param);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The device's snapshots (RealtimeData rows), oldest first.
   */
  @Override
  public List<RealtimeData> loadMembers(final long deviceId) {
    // Ascending timestamps give oldest first; rows with equal timestamps come in no set order.
    final String _sql = "SELECT * FROM realtime_data WHERE device_id = ? ORDER BY timestamp";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, deviceId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking columns up by name throws IllegalArgumentException if the table lacks one, instead
      // of reading a wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfSentAsPartial = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_as_partial");
      final List<RealtimeData> _result = new ArrayList<RealtimeData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RealtimeData _item = new RealtimeData();
        _item.rowId = _cursor.getLong(_cursorIndexOfId);
        _item.deviceId = _cursor.getLong(_cursorIndexOfDeviceId);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.sentAsPartial = _cursor.getInt(_cursorIndexOfSentAsPartial) != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes the device's snapshots taken at the given timestamps, with their values.
   */
  @Override
  public void deleteAtTimestamps(final long deviceId, final Collection<Long> timestamps) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM realtime_data WHERE device_id = ? AND timestamp IN (");
    // One placeholder per timestamp: three timestamps give IN (?,?,?), bound at indexes 2, 3 and 4
    // after the device id at 1.
    StringUtil.appendPlaceholders(_stringBuilder, timestamps.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    _stmt.bindLong(_argIndex++, deviceId);
    for (Object _item : timestamps) {
      // Each element is unboxed through Number, so a null element throws NullPointerException
      // before the delete runs.
      _stmt.bindLong(_argIndex++, ((Number) _item).longValue());
    }
    // The statement is compiled and bound outside the transaction and executed inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The values (RealtimeParameter rows) of one snapshot.
   */
  @Override
  public List<RealtimeParameter> loadChildren(final long dataId) {
    // There is no ORDER BY, so the values come back in no set order.
    final String _sql = "SELECT * FROM realtime_parameters WHERE data_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, dataId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final int _cursorIndexOfParameterId = CursorUtil.getColumnIndexOrThrow(_cursor, "parameter_id");
      final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_id");
      final int _cursorIndexOfValueType = CursorUtil.getColumnIndexOrThrow(_cursor, "value_type");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final List<RealtimeParameter> _result = new ArrayList<RealtimeParameter>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RealtimeParameter _item = new RealtimeParameter();
        _item.uniqueId = _cursor.getLong(_cursorIndexOfUniqueId);
        _item.parameterId = _cursor.getInt(_cursorIndexOfParameterId);
        _item.dataId = _cursor.getLong(_cursorIndexOfDataId);
        _item.valueType = _cursor.getInt(_cursorIndexOfValueType);
        // The isNull check keeps a NULL column as null instead of relying on getString.
        _item.value = _cursor.isNull(_cursorIndexOfValue) ? null : _cursor.getString(_cursorIndexOfValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
