/*
 * Implements ProfileDao over the workspace_profiles table, with its uuid, name and card_size
 * columns. The constructor prepares three statement adapters that bind a Profile or a ProfileKey
 * to positional parameters, and insert, update and delete run them. The read methods acquire a
 * RoomSQLiteQuery, run it through DBUtil.query and map the cursor into Profile objects or a single
 * value. No result is cached, so every call queries the database.
 */
package app.workspace;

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
 * Each write runs between assertNotSuspendingTransaction()/beginTransaction() and endTransaction(),
 * with endTransaction() in a finally block, so it runs even when the statement throws. Each read
 * closes its cursor and calls release() on its statement in finally, on every path.
 */
public final class ProfileDaoImpl extends ProfileDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter insertStatement;
  private final EntityDeletionOrUpdateAdapter deleteStatement;
  private final EntityDeletionOrUpdateAdapter updateStatement;

  public ProfileDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertStatement = new EntityInsertionAdapter(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sb = new StringBuilder();
        // nullif(?, 0) binds NULL instead of 0, so a Profile whose uuid was left at its default 0
        // never inserts the literal key 0, while a value such as 42 is inserted as is. OR ABORT
        // makes a conflicting row fail the statement.
        _sb.append("INSERT OR ABORT INTO `workspace_profiles` (`uuid`,`name`,`card_size`) VALUES (nullif(?, 0),?,?)");
        return _sb.toString();
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Object object) {
        final Profile value = (Profile) object;
        stmt.bindLong(1, value.uuid);
        // A null name is bound as SQL NULL because bindString is never given null.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.cardSize);
      }
    };
    this.deleteStatement = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sb = new StringBuilder();
        // Only the key is bound, so delete needs a ProfileKey rather than a whole Profile; an
        // unknown uuid deletes nothing.
        _sb.append("DELETE FROM `workspace_profiles` WHERE `uuid` = ?");
        return _sb.toString();
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Object object) {
        final ProfileDao.ProfileKey value = (ProfileDao.ProfileKey) object;
        stmt.bindLong(1, value.uuid);
      }
    };
    this.updateStatement = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sb = new StringBuilder();
        // Parameter 4 selects the row and parameter 1 writes the same uuid back, so an update
        // never changes the key.
        _sb.append("UPDATE OR ABORT `workspace_profiles` SET `uuid` = ?,`name` = ?,`card_size` = ? WHERE `uuid` = ?");
        return _sb.toString();
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Object object) {
        final Profile value = (Profile) object;
        stmt.bindLong(1, value.uuid);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.cardSize);
        stmt.bindLong(4, value.uuid);
      }
    };
  }

  @Override
  public long insert(final Profile profile) {
    // setTransactionSuccessful() is reached only when the statement returned normally; on an
    // exception, only endTransaction() runs.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Under OR ABORT a constraint conflict surfaces here as an exception, so no id is returned.
      final long _result = insertStatement.insertAndReturnId(profile);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int update(final Profile profile) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed, and update passes it on; 0 means no row had
      // that uuid.
      _total +=updateStatement.handle(profile);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int delete(final ProfileKey key) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      int _total = 0;
      _total +=deleteStatement.handle(key);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List getAll() {
    final String _sql = "SELECT * FROM workspace_profiles";
    // Takes a pooled query object sized for zero arguments; the release() call in finally returns
    // it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop, so the mapping does not
      // depend on the column order of SELECT *; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCardSize = CursorUtil.getColumnIndexOrThrow(_cursor, "card_size");
      // getCount() presizes the list, and an empty table gives an empty list, not null.
      final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Profile _item;
        _item = new Profile();
        final long _tmpUuid;
        _tmpUuid = _cursor.getLong(_cursorIndexOfUuid);
        _item.uuid = _tmpUuid;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.name = _tmpName;
        final int _tmpCardSize;
        _tmpCardSize = _cursor.getInt(_cursorIndexOfCardSize);
        _item.cardSize = _tmpCardSize;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    // COUNT(uuid) counts rows with a non-null uuid. An aggregate without GROUP BY yields exactly
    // one row, so the else branch returns 0 only when the cursor has no row.
    final String _sql = "SELECT COUNT(uuid) FROM workspace_profiles";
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
  public Profile getByUuid(final long uuid) {
    // LIMIT 1 returns at most one row; when no row has this uuid, moveToFirst is false and the
    // method returns null, which callers must handle.
    final String _sql = "SELECT * FROM workspace_profiles WHERE uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uuid);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCardSize = CursorUtil.getColumnIndexOrThrow(_cursor, "card_size");
      final Profile _result;
      if (_cursor.moveToFirst()) {
        _result = new Profile();
        final long _tmpUuid;
        _tmpUuid = _cursor.getLong(_cursorIndexOfUuid);
        _result.uuid = _tmpUuid;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.name = _tmpName;
        final int _tmpCardSize;
        _tmpCardSize = _cursor.getInt(_cursorIndexOfCardSize);
        _result.cardSize = _tmpCardSize;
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
  public boolean hasProfiles() {
    // EXISTS yields one row holding 1 or 0, which is turned into a boolean by comparing with 0;
    // the inner LIMIT 1 stops at the first row.
    final String _sql = "SELECT EXISTS(SELECT * FROM workspace_profiles LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean hasDevices(final long uuid) {
    // The LEFT JOINs keep the profile row even when nothing matches, and GROUP BY collapses the
    // joined rows to one group for the profile. HAVING drops that group when all five
    // COUNT(DISTINCT ...) values are 0. A row therefore comes back only if the profile exists and
    // at least one battery, group, peldevik controller, voltmeter or smart switcher controller
    // points at it.
    final String _sql = "SELECT workspace_profiles.uuid FROM workspace_profiles LEFT JOIN batteries ON workspace_profiles.uuid = batteries.workspace_profile_uuid LEFT JOIN groups ON workspace_profiles.uuid = groups.workspace_profile_uuid LEFT JOIN peldevik_controllers ON workspace_profiles.uuid = peldevik_controllers.workspace_profile_uuid LEFT JOIN voltmeters ON workspace_profiles.uuid = voltmeters.workspace_profile_uuid LEFT JOIN smart_switcher_controllers ON workspace_profiles.uuid = smart_switcher_controllers.workspace_profile_uuid WHERE workspace_profiles.uuid = ? GROUP BY workspace_profiles.uuid HAVING NOT ((COUNT(DISTINCT batteries.uuid) = 0) AND (COUNT(DISTINCT groups.uuid) = 0) AND (COUNT(DISTINCT peldevik_controllers.uuid) = 0) AND (COUNT(DISTINCT voltmeters.uuid) = 0) AND (COUNT(DISTINCT smart_switcher_controllers.uuid) = 0))";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uuid);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // The first column holds the matched uuid, and the result is true when that value is
        // non-zero; with no row the result is false.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the shared immutable empty list, so adding to it throws UnsupportedOperationException.
   */
  public static List emptyList() {
    return Collections.emptyList();
  }
}
