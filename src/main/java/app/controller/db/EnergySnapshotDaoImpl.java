/*
 * Writes and reads EnergySnapshot rows in peldevik_energy_snapshots through Room. The constructor
 * builds an insert adapter and an update adapter that fill their parameters through
 * bindInsertSnapshot and bindUpdateSnapshot. insertSnapshot and updateSnapshot each run their
 * adapter in a transaction of its own. findByControllerUuid reads at most one row for a controller
 * uuid and maps it by column name into a new EnergySnapshot.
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
 * Stores one EnergySnapshot per row in peldevik_energy_snapshots, keyed by the integer id.
 */
public final class EnergySnapshotDaoImpl implements EnergySnapshotDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfEnergySnapshot;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEnergySnapshot;

  public EnergySnapshotDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) applies only to the id, so 0 lets SQLite assign one, while any other id is
    // stored as given and aborts the insert if it clashes with an existing row.
    this.__insertionAdapterOfEnergySnapshot = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `peldevik_energy_snapshots` (`id`,`controller_uuid`,`timestamp`,`consumed_energy`,`generated_energy`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        EnergySnapshotDaoImpl.this.bindInsertSnapshot(statement, (EnergySnapshot) entity);
      }
    };
    // Parameters 1 and 6 both take energySnapshotId, so the WHERE clause finds the row by its id
    // and the SET clause writes that same id back. Because nullif never stores 0 on insert, an
    // entity still holding 0 matches no row inserted through insertSnapshot.
    this.__updateAdapterOfEnergySnapshot = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `peldevik_energy_snapshots` SET `id` = ?,`controller_uuid` = ?,`timestamp` = ?,`consumed_energy` = ?,`generated_energy` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        EnergySnapshotDaoImpl.this.bindUpdateSnapshot(statement, (EnergySnapshot) entity);
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Returns nothing, so this method doesn't report the id SQLite assigns when the entity's id is
   * 0. If the insert throws, the transaction is ended without being marked successful and nothing
   * is kept.
   */
  @Override
  public void insertSnapshot(final EnergySnapshot snapshot) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEnergySnapshot.insert(snapshot);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows the update changed, which is 0 when no row has the entity's id; an
   * exception skips setTransactionSuccessful and the change is rolled back.
   */
  @Override
  public int updateSnapshot(final EnergySnapshot snapshot) {
    int _result = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _result += __updateAdapterOfEnergySnapshot.handle(snapshot);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * LIMIT 1 with no ORDER BY returns one matching row when a controller has several, without
   * fixing which one. The result is null when no row matches, and always null for a null uuid,
   * since controller_uuid = NULL is never true.
   */
  @Override
  public EnergySnapshot findByControllerUuid(final String controllerUuid) {
    final String _sql = "SELECT peldevik_energy_snapshots.* FROM peldevik_energy_snapshots WHERE controller_uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (controllerUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, controllerUuid);
    }
    __db.assertNotSuspendingTransaction();
    final RoomDatabase _db = __db;
    final Cursor _cursor = DBUtil.query(_db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfControllerUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "controller_uuid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfConsumedEnergy = CursorUtil.getColumnIndexOrThrow(_cursor, "consumed_energy");
      final int _cursorIndexOfGeneratedEnergy = CursorUtil.getColumnIndexOrThrow(_cursor, "generated_energy");
      final EnergySnapshot _result;
      // An empty cursor leaves moveToFirst false, and the method then returns null.
      if(_cursor.moveToFirst()) {
        _result = new EnergySnapshot();
        _result.energySnapshotId = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfControllerUuid)) {
          _result.controllerUuid = null;
        } else {
          _result.controllerUuid = _cursor.getString(_cursorIndexOfControllerUuid);
        }
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.consumedEnergy = _cursor.getLong(_cursorIndexOfConsumedEnergy);
        _result.generatedEnergy = _cursor.getLong(_cursorIndexOfGeneratedEnergy);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on every path, including a throw from getColumnIndexOrThrow when a column is
      // missing.
      _cursor.close();
      _statement.release();
    }
  }

  private void bindInsertSnapshot(final SupportSQLiteStatement statement,
      final EnergySnapshot entity) {
    // An id of 0 becomes NULL in the statement so that a new id is generated
    statement.bindLong(1, entity.energySnapshotId);
    if (entity.controllerUuid == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.controllerUuid);
    }
    statement.bindLong(3, entity.timestamp);
    statement.bindLong(4, entity.consumedEnergy);
    statement.bindLong(5, entity.generatedEnergy);
  }

  /**
   * Parameters 1 to 5 follow the SET column order; parameter 6 repeats the id for the WHERE
   * clause.
   */
  private void bindUpdateSnapshot(final SupportSQLiteStatement statement,
      final EnergySnapshot entity) {
    statement.bindLong(1, entity.energySnapshotId);
    if (entity.controllerUuid == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.controllerUuid);
    }
    statement.bindLong(3, entity.timestamp);
    statement.bindLong(4, entity.consumedEnergy);
    statement.bindLong(5, entity.generatedEnergy);
    statement.bindLong(6, entity.energySnapshotId);
  }
}
