/*
 * Stores EnergyStats rows in peldevik_energy_stats and reads them back summed into calendar
 * buckets. insertStats runs an insert adapter inside a transaction. The four query methods differ
 * only in the bucket, a local day or hour taken from end_timestamp, and in whether they match one
 * controller uuid or any uuid in a list. Each query filters on begin_timestamp and groups by the
 * formatted key. Per bucket it sums both energy columns and takes the earliest begin and the
 * latest end, then maps the rows by position into new EnergyStats objects in ascending key order.
 */
package app.controller.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Stores peldevik_energy_stats rows and aggregates them into daily or hourly buckets. Query results
 * are read by column position, so the SELECT order (id, controller_uuid, consumed, generated,
 * begin, end) must match getLong indices 0 to 5. group_key at index 6 is never read.
 */
public final class EnergyStatsDaoImpl implements EnergyStatsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfEnergyStats;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEnergyStats;

  public EnergyStatsDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) turns an id of 0 into NULL so that SQLite picks the id. The other five
    // parameters follow this column list, where begin and end come before the energy values,
    // unlike the SELECT order of the queries.
    this.__insertionAdapterOfEnergyStats = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `peldevik_energy_stats` (`id`,`controller_uuid`,`begin_timestamp`,`end_timestamp`,`consumed_energy`,`generated_energy`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        EnergyStatsDaoImpl.this.bindInsertStats(statement, (EnergyStats) entity);
      }
    };
    // Parameter 7 repeats the id as the WHERE key, so the SET clause leaves the id unchanged.
    this.__updateAdapterOfEnergyStats = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `peldevik_energy_stats` SET `id` = ?,`controller_uuid` = ?,`begin_timestamp` = ?,`end_timestamp` = ?,`consumed_energy` = ?,`generated_energy` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        EnergyStatsDaoImpl.this.bindUpdateStats(statement, (EnergyStats) entity);
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Groups only by group_key, not by controller, so the rows of all listed controllers that end on
   * the same local day are summed into one result. id and controller_uuid are bare columns in an
   * aggregate, which SQLite fills from one row of the group, so they name a single source row
   * rather than the whole bucket. A null element binds NULL and matches nothing in the IN list.
   */
  @Override
  public List getDailyStatsForControllers(final List controllerUuids,
      final long beginTimestamp) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT  peldevik_energy_stats.id, ");
    _stringBuilder.append("peldevik_energy_stats.controller_uuid, ");
    _stringBuilder.append("SUM(consumed_energy) AS consumed_energy, ");
    _stringBuilder.append("SUM(generated_energy) AS generated_energy, ");
    _stringBuilder.append("MIN(begin_timestamp) AS begin_timestamp, ");
    _stringBuilder.append("MAX(end_timestamp) AS end_timestamp, ");
    // end_timestamp is in milliseconds; integer division by 1000 gives whole seconds for
    // unixepoch, and localtime moves the bucket boundaries to the local time zone. The key is
    // zero-padded, so sorting it as text puts it in time order and ORDER BY group_key lists the
    // days oldest first.
    _stringBuilder.append("STRFTIME('%Y-%m-%d', end_timestamp / 1000, 'unixepoch', 'localtime') AS group_key ");
    _stringBuilder.append("FROM peldevik_energy_stats ");
    _stringBuilder.append("WHERE controller_uuid IN (");
    final int _inputSize = controllerUuids.size();
    // One placeholder per controller uuid
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The filter uses begin_timestamp while the bucket comes from end_timestamp. A row that starts
    // before beginTimestamp is left out even if it ends after it, and a row that starts late one
    // day and ends after midnight counts toward the next day.
    _stringBuilder.append(") AND begin_timestamp >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ");
    _stringBuilder.append("GROUP BY group_key ORDER BY group_key");
    final String _sql = _stringBuilder.toString();
    // One argument per uuid plus the start time. For three uuids, the uuids bind to positions 1 to
    // 3 and the loop leaves _argIndex at 4 for beginTimestamp.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : (List<String>) controllerUuids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    _statement.bindLong(_argIndex, beginTimestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<EnergyStats> _result = new ArrayList<EnergyStats>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EnergyStats _item_1;
        _item_1 = new EnergyStats();
        // The begin and end read here are the MIN and MAX over the bucket, so they span from the
        // first start to the last end of the grouped rows rather than describing one stored row.
        _item_1.energyStatsId = _cursor.getLong(0);
        if (_cursor.isNull(1)) {
          _item_1.controllerUuid = null;
        } else {
          _item_1.controllerUuid = _cursor.getString(1);
        }
        _item_1.consumedEnergy = _cursor.getLong(2);
        _item_1.generatedEnergy = _cursor.getLong(3);
        _item_1.beginTimestamp = _cursor.getLong(4);
        _item_1.endTimestamp = _cursor.getLong(5);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same as getDailyStatsForControllers except that the key adds the hour, so each result covers
   * one local clock hour across all listed controllers. For example, rows ending at 10:15 and
   * 10:45 share a key and are summed, while a row ending at 11:05 starts the next bucket.
   */
  @Override
  public List getHourlyStatsForControllers(final List controllerUuids,
      final long beginTimestamp) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT  peldevik_energy_stats.id, ");
    _stringBuilder.append("peldevik_energy_stats.controller_uuid, ");
    _stringBuilder.append("SUM(consumed_energy) AS consumed_energy, ");
    _stringBuilder.append("SUM(generated_energy) AS generated_energy, ");
    _stringBuilder.append("MIN(begin_timestamp) AS begin_timestamp, ");
    _stringBuilder.append("MAX(end_timestamp) AS end_timestamp, ");
    // ' %H' adds the 24-hour local hour to the day, which keeps the key zero-padded and so still
    // sorted in time order.
    _stringBuilder.append("STRFTIME('%Y-%m-%d %H', end_timestamp / 1000, 'unixepoch', 'localtime') AS group_key ");
    _stringBuilder.append("FROM peldevik_energy_stats ");
    _stringBuilder.append("WHERE controller_uuid IN (");
    final int _inputSize = controllerUuids.size();
    // One placeholder per controller uuid
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND begin_timestamp >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ");
    _stringBuilder.append("GROUP BY group_key ORDER BY group_key");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : (List<String>) controllerUuids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    _statement.bindLong(_argIndex, beginTimestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<EnergyStats> _result = new ArrayList<EnergyStats>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EnergyStats _item_1;
        _item_1 = new EnergyStats();
        _item_1.energyStatsId = _cursor.getLong(0);
        if (_cursor.isNull(1)) {
          _item_1.controllerUuid = null;
        } else {
          _item_1.controllerUuid = _cursor.getString(1);
        }
        _item_1.consumedEnergy = _cursor.getLong(2);
        _item_1.generatedEnergy = _cursor.getLong(3);
        _item_1.beginTimestamp = _cursor.getLong(4);
        _item_1.endTimestamp = _cursor.getLong(5);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts in its own transaction; if the insert throws, the transaction is ended without being
   * marked successful and nothing is kept.
   */
  @Override
  public void insertStats(final EnergyStats stats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEnergyStats.insert(stats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Single-controller form of the daily query; it has two fixed parameters, so the argument index
   * is set directly. A null uuid binds NULL, and controller_uuid = NULL matches no row, so the
   * list is then empty. Rows of this controller that end on the same local day form one element.
   */
  @Override
  public List getDailyStatsForController(final String controllerUuid,
      final long beginTimestamp) {
    final String _sql = "SELECT  peldevik_energy_stats.id, peldevik_energy_stats.controller_uuid, SUM(consumed_energy) AS consumed_energy, SUM(generated_energy) AS generated_energy, MIN(begin_timestamp) AS begin_timestamp, MAX(end_timestamp) AS end_timestamp, STRFTIME('%Y-%m-%d', end_timestamp / 1000, 'unixepoch', 'localtime') AS group_key FROM peldevik_energy_stats WHERE controller_uuid = ? AND begin_timestamp >= ? GROUP BY group_key ORDER BY group_key";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (controllerUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, controllerUuid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, beginTimestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<EnergyStats> _result = new ArrayList<EnergyStats>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EnergyStats _item;
        _item = new EnergyStats();
        _item.energyStatsId = _cursor.getLong(0);
        if (_cursor.isNull(1)) {
          _item.controllerUuid = null;
        } else {
          _item.controllerUuid = _cursor.getString(1);
        }
        _item.consumedEnergy = _cursor.getLong(2);
        _item.generatedEnergy = _cursor.getLong(3);
        _item.beginTimestamp = _cursor.getLong(4);
        _item.endTimestamp = _cursor.getLong(5);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Hourly counterpart of getDailyStatsForController; each element sums the rows of one controller
   * that end in the same local hour and begin at or after the filter time.
   */
  @Override
  public List getHourlyStatsForController(final String controllerUuid,
      final long beginTimestamp) {
    final String _sql = "SELECT  peldevik_energy_stats.id, peldevik_energy_stats.controller_uuid, SUM(consumed_energy) AS consumed_energy, SUM(generated_energy) AS generated_energy, MIN(begin_timestamp) AS begin_timestamp, MAX(end_timestamp) AS end_timestamp, STRFTIME('%Y-%m-%d %H', end_timestamp / 1000, 'unixepoch', 'localtime') AS group_key FROM peldevik_energy_stats WHERE controller_uuid = ? AND begin_timestamp >= ? GROUP BY group_key ORDER BY group_key";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (controllerUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, controllerUuid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, beginTimestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<EnergyStats> _result = new ArrayList<EnergyStats>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EnergyStats _item;
        _item = new EnergyStats();
        _item.energyStatsId = _cursor.getLong(0);
        if (_cursor.isNull(1)) {
          _item.controllerUuid = null;
        } else {
          _item.controllerUuid = _cursor.getString(1);
        }
        _item.consumedEnergy = _cursor.getLong(2);
        _item.generatedEnergy = _cursor.getLong(3);
        _item.beginTimestamp = _cursor.getLong(4);
        _item.endTimestamp = _cursor.getLong(5);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The text column gets NULL for a null uuid; the id at parameter 1 passes through nullif in the
   * SQL.
   */
  private void bindInsertStats(final SupportSQLiteStatement statement, final EnergyStats entity) {
    statement.bindLong(1, entity.energyStatsId);
    if (entity.controllerUuid == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.controllerUuid);
    }
    statement.bindLong(3, entity.beginTimestamp);
    statement.bindLong(4, entity.endTimestamp);
    statement.bindLong(5, entity.consumedEnergy);
    statement.bindLong(6, entity.generatedEnergy);
  }

  /**
   * Same first six bindings as the insert, with the id again at parameter 7 for the WHERE clause.
   */
  private void bindUpdateStats(final SupportSQLiteStatement statement, final EnergyStats entity) {
    statement.bindLong(1, entity.energyStatsId);
    if (entity.controllerUuid == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.controllerUuid);
    }
    statement.bindLong(3, entity.beginTimestamp);
    statement.bindLong(4, entity.endTimestamp);
    statement.bindLong(5, entity.consumedEnergy);
    statement.bindLong(6, entity.generatedEnergy);
    statement.bindLong(7, entity.energyStatsId);
  }
}
