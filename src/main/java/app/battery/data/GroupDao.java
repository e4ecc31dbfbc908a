/*
 * Reads and writes rows of the SQLite groups table through Room, turning each row into a
 * GroupRecord and back. The constructor builds four statement adapters: insert, delete, full
 * update, and a narrower update of uuid and workspace_profile_uuid. The write methods run these
 * adapters inside their own transaction. Each query method acquires a pooled RoomSQLiteQuery,
 * binds its arguments, walks the cursor, and closes the cursor and releases the statement in a
 * finally block. The circuit_connection_type column passes through GroupRecord.ConnectionTypeCodec
 * in both directions, and enable_status_notification is stored as 0 or 1.
 */
package app.battery.data;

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

public final class GroupDao implements FenviVioDao {
  /**
   * Shared by all four adapters and every query. Its beginTransaction and endTransaction calls
   * wrap each write method below.
   */
  private final RoomDatabase database;

  /**
   * Runs INSERT OR ABORT. A row that violates a table constraint makes the statement abort and the
   * insert throw, and the transaction in insert then rolls back.
   */
  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Changes only uuid and workspace_profile_uuid and leaves name, the notification flag and the
   * circuit type as stored. It is bound from a FenviVioDao.WorkspaceProfileUpdateEntity rather
   * than from a GroupRecord.
   */
  private final EntityDeletionOrUpdateAdapter workspaceProfileUpdateAdapter;

  public GroupDao(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `groups` (`uuid`,`name`,`enable_status_notification`,`circuit_connection_type`,`workspace_profile_uuid`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        bindInsert(statement, (GroupRecord) entity);
      }

      // Fills placeholders 1 to 5 in the column order of the INSERT text. Null String and Long
      // fields are bound as SQL NULL.
      public void bindInsert(final SupportSQLiteStatement statement, final GroupRecord value) {
        if (value.uuid == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.uuid);
        }
        if (value.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.name);
        }
        // SQLite has no boolean type, so true is written as 1 and false as 0.
        final int _tmp = value.enableStatusNotification ? 1 : 0;
        statement.bindLong(3, _tmp);
        // The codec's bimap turns the enum into its stored integer: Parallel becomes 1 and Serial
        // becomes 0. A null circuit type gives null here, which is stored as NULL.
        final Integer _tmp_1 = GroupRecord.ConnectionTypeCodec.toCode(value.circuitConnectionType);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        if (value.workspaceProfileUuid == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.workspaceProfileUuid);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `groups` WHERE `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        bindDelete(statement, (GroupRecord) entity);
      }

      // Only the key is bound. A record whose uuid is null matches no row, because uuid = NULL is
      // never true in SQL, and handle then reports 0 rows.
      public void bindDelete(final SupportSQLiteStatement statement, final GroupRecord value) {
        if (value.uuid == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.uuid);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `groups` SET `uuid` = ?,`name` = ?,`enable_status_notification` = ?,`circuit_connection_type` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        bindUpdate(statement, (GroupRecord) entity);
      }

      public void bindUpdate(final SupportSQLiteStatement statement, final GroupRecord value) {
        if (value.uuid == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.uuid);
        }
        if (value.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.name);
        }
        final int _tmp = value.enableStatusNotification ? 1 : 0;
        statement.bindLong(3, _tmp);
        final Integer _tmp_1 = GroupRecord.ConnectionTypeCodec.toCode(value.circuitConnectionType);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        if (value.workspaceProfileUuid == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.workspaceProfileUuid);
        }
        // Parameter 6 is the WHERE key and comes from the same uuid field as parameter 1. The row
        // is therefore rewritten in place under the same uuid. A record whose uuid matches no row
        // changes nothing.
        if (value.uuid == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.uuid);
        }
      }
    };
    this.workspaceProfileUpdateAdapter = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `groups` SET `uuid` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        bindProfileUpdate(statement, (FenviVioDao.WorkspaceProfileUpdateEntity) entity);
      }

      public void bindProfileUpdate(final SupportSQLiteStatement statement,
          final FenviVioDao.WorkspaceProfileUpdateEntity value) {
        if (value.uniqueId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.uniqueId);
        }
        if (value.workspaceProfileId == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, value.workspaceProfileId);
        }
        // As in the full update, the WHERE key repeats uniqueId, so the matched row keeps its uuid
        // and only workspace_profile_uuid takes the new value.
        if (value.uniqueId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.uniqueId);
        }
      }
    };
  }

  @Override
  public List<GroupRecord> getAll() {
    // Reads the whole table with no ORDER BY, so the list follows whatever order SQLite returns.
    // An empty table gives an empty list, not null.
    final String _sql = "SELECT * FROM groups";
    // The query comes from Room's statement pool with zero arguments. The finally block releases
    // it so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEnableStatusNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
      final int _cursorIndexOfCircuitConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "circuit_connection_type");
      final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
      // The list is presized to the cursor's row count, so it does not grow while it is filled.
      final List<GroupRecord> _result = new ArrayList<GroupRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupRecord _item;
        _item = new GroupRecord();
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _item.uuid = null;
        } else {
          _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableStatusNotification);
        // Any non-zero value reads as true, so a stored 2 would also enable notifications.
        _item.enableStatusNotification = _tmp != 0;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCircuitConnectionType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCircuitConnectionType);
        }
        // A NULL column and an integer other than 0 or 1 both give a null circuit type. Either one
        // replaces the Parallel default that new GroupRecord() set.
        _item.circuitConnectionType = GroupRecord.ConnectionTypeCodec.toCircuitType(_tmp_1);
        if (_cursor.isNull(_cursorIndexOfWorkspaceProfileUuid)) {
          _item.workspaceProfileUuid = null;
        } else {
          _item.workspaceProfileUuid = _cursor.getLong(_cursorIndexOfWorkspaceProfileUuid);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are freed here even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupRecord findInWorkspaceProfile(final String uuid, final long workspaceProfileUuid) {
    // Both conditions must hold. A null uuid is bound as NULL, which equals nothing, so such a
    // call returns null. LIMIT 1 keeps at most one row, and that row is mapped the same way as in
    // getAll.
    final String _sql = "SELECT * FROM groups WHERE uuid = ? AND workspace_profile_uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (uuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uuid);
    }
    _statement.bindLong(2, workspaceProfileUuid);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEnableStatusNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
      final int _cursorIndexOfCircuitConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "circuit_connection_type");
      final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
      final GroupRecord _result;
      // No matching row gives null rather than an empty record.
      if (_cursor.moveToFirst()) {
        _result = new GroupRecord();
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _result.uuid = null;
        } else {
          _result.uuid = _cursor.getString(_cursorIndexOfUuid);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableStatusNotification);
        _result.enableStatusNotification = _tmp != 0;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCircuitConnectionType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCircuitConnectionType);
        }
        _result.circuitConnectionType = GroupRecord.ConnectionTypeCodec.toCircuitType(_tmp_1);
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
  public List<GroupRecord> findSince(final long workspaceProfileUuid) {
    // Uses equality on workspace_profile_uuid, not a range. Groups whose column is NULL are never
    // returned.
    final String _sql = "SELECT * FROM groups WHERE workspace_profile_uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, workspaceProfileUuid);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEnableStatusNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
      final int _cursorIndexOfCircuitConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "circuit_connection_type");
      final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
      final List<GroupRecord> _result = new ArrayList<GroupRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupRecord _item;
        _item = new GroupRecord();
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _item.uuid = null;
        } else {
          _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableStatusNotification);
        _item.enableStatusNotification = _tmp != 0;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCircuitConnectionType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCircuitConnectionType);
        }
        _item.circuitConnectionType = GroupRecord.ConnectionTypeCodec.toCircuitType(_tmp_1);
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
  public Long getTimestamp(final String uuid) {
    // Reads the workspace_profile_uuid of the group with this uuid. Null comes back both when no
    // row matches and when the column is NULL, so a caller cannot tell the two apart.
    final String _sql = "SELECT workspace_profile_uuid FROM groups WHERE uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (uuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uuid);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final Long _result;
      if (_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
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
  public String getGroupName(final String batteryUuid) {
    // Returns the uuid of the group that the given battery refers to through batteries.group_id.
    // The inner join yields no row when the battery is missing or its group_id matches no group,
    // and the method then returns null. With no LIMIT, only the first joined row is read.
    final String _sql = "SELECT groups.uuid FROM groups INNER JOIN batteries ON batteries.group_id == groups.uuid AND batteries.uuid == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (batteryUuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, batteryUuid);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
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
  public GroupRecord findByUniqueId(final String batteryUuid) {
    // Uses the same join as getGroupName but selects every groups column, so the battery's whole
    // group is built as a GroupRecord. Returns null when the join is empty.
    final String _sql = "SELECT groups.* FROM groups INNER JOIN batteries ON batteries.group_id == groups.uuid AND batteries.uuid == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (batteryUuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, batteryUuid);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEnableStatusNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
      final int _cursorIndexOfCircuitConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "circuit_connection_type");
      final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
      final GroupRecord _result;
      if (_cursor.moveToFirst()) {
        _result = new GroupRecord();
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _result.uuid = null;
        } else {
          _result.uuid = _cursor.getString(_cursorIndexOfUuid);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableStatusNotification);
        _result.enableStatusNotification = _tmp != 0;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCircuitConnectionType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCircuitConnectionType);
        }
        _result.circuitConnectionType = GroupRecord.ConnectionTypeCodec.toCircuitType(_tmp_1);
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
  public GroupRecord findByName(final String uuid) {
    // Matches on the uuid column, not on name. Only the first row returned is mapped.
    final String _sql = "SELECT * FROM groups WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (uuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uuid);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEnableStatusNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_status_notification");
      final int _cursorIndexOfCircuitConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "circuit_connection_type");
      final int _cursorIndexOfWorkspaceProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_profile_uuid");
      final GroupRecord _result;
      if (_cursor.moveToFirst()) {
        _result = new GroupRecord();
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _result.uuid = null;
        } else {
          _result.uuid = _cursor.getString(_cursorIndexOfUuid);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnableStatusNotification);
        _result.enableStatusNotification = _tmp != 0;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCircuitConnectionType)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCircuitConnectionType);
        }
        _result.circuitConnectionType = GroupRecord.ConnectionTypeCodec.toCircuitType(_tmp_1);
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
  public int getCount() {
    // COUNT(uuid) counts only rows whose uuid is not NULL, and an empty table gives 0. The else
    // branch covers a cursor that has no row at all.
    final String _sql = "SELECT COUNT(uuid) FROM groups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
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
  public void insert(final GroupRecord group) {
    database.assertNotSuspendingTransaction();
    // endTransaction rolls back unless setTransactionSuccessful has run. An exception from the
    // insert therefore leaves the table unchanged and reaches the caller.
    database.beginTransaction();
    try {
      insertionAdapter.insert(group);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int updateWorkspaceProfile(final FenviVioDao.WorkspaceProfileUpdateEntity entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows whose uuid equals entity.uniqueId, which is 0 when none
      // does. That number becomes the method's result.
      _total += workspaceProfileUpdateAdapter.handle(entity);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final GroupRecord group) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The row count from handle is dropped, so updating a group that does not exist passes
      // without any error.
      updateAdapter.handle(group);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final GroupRecord group) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // As with update, a uuid that matches no row deletes nothing and raises no error.
      deletionAdapter.handle(group);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  public static List<Class<?>> emptyList() {
    return Collections.emptyList();
  }
}
