/*
 * Implements each abstract ControllerProfileDao method against one RoomDatabase. Insert, update
 * and delete go through three adapters built once in the constructor; each adapter pairs a SQL
 * string with a bind method that copies ControllerProfile fields into numbered placeholders, and
 * each DAO call wraps its adapter in its own transaction. Reads acquire a pooled RoomSQLiteQuery,
 * bind any argument, run it through DBUtil.query, copy cursor columns into new objects, and close
 * the cursor and release the query in a finally block. A column added to the entity has to be
 * added in five places: both write statements and the three full-row readers.
 */
package app.controller.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps ControllerProfile to the peldevik_controller_profiles table by hand. Every bind position and
 * cursor read must stay in step with the column list in the SQL strings and with the
 * ControllerProfile fields.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ControllerProfileDaoImpl extends ControllerProfileDao {
  // Every method runs its statements on this database, and the write methods also use it to open
  // and end their transactions.
  private final RoomDatabase database;

  // Writes one full row with INSERT OR ABORT; as a shared statement it reuses one compiled
  // statement across calls.
  private final EntityInsertionAdapter<ControllerProfile> __insertionAdapterOfControllerProfile;

  // Deletes by uuid only; every other field of the passed profile is ignored.
  private final EntityDeletionOrUpdateAdapter<ControllerProfile> __deletionAdapterOfControllerProfile;

  // Rewrites every column of the row whose uuid equals the passed profile's uuid.
  private final EntityDeletionOrUpdateAdapter<ControllerProfile> __updateAdapterOfControllerProfile;

  // All three adapters take the same database, so their statements run inside the transactions
  // that delete, insert and update open on it.
  public ControllerProfileDaoImpl(RoomDatabase database) {
    this.database = database;
    this.__insertionAdapterOfControllerProfile = new EntityInsertionAdapter<ControllerProfile>(database) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder positions used in bind: uuid is 1, name is
        // 2, and so on up to boost_equalizing_charge_interval at 20, so the twenty question marks
        // must match the twenty columns. OR ABORT makes a duplicate uuid fail the statement with a
        // constraint error instead of replacing the existing row.
        return "INSERT OR ABORT INTO `peldevik_controller_profiles` (`uuid`,`name`,`charge_compensation_inclination_voltage`,`max_limit_charge_compensation_voltage`,`min_limit_charge_compensation_voltage`,`li_min_temp_charge_cutoff_voltage`,`over_voltage_cutoff`,`over_voltage_cutoff_charge_restart_voltage`,`under_volt_warning_indicator_reset`,`under_volt_warning_indicator_on`,`low_voltage_reconnect`,`low_voltage_disconnect`,`equalize_desulphation_voltage`,`boost_charge_voltage`,`float_charge_voltage`,`boost_charge_restart_voltage`,`equalize_duration`,`boost_duration_time`,`slim_equalizing_charge_interval`,`boost_equalizing_charge_interval`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ControllerProfile value) {
        // Reference fields are checked first because bindString rejects null and bindDouble would
        // unbox it; a null field is stored as SQL NULL instead.
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        // Primitive int fields are widened to long for bindLong and have no null case; a profile
        // whose field was never set stores 0, Java's default for int.
        stmt.bindLong(3, value.chargeCompensationInclinationVoltage);
        stmt.bindLong(4, value.maxLimitChargeCompensationVoltage);
        stmt.bindLong(5, value.minLimitChargeCompensationVoltage);
        // On write the Float is widened to double, and on read getFloat narrows it back, so any
        // float value comes back unchanged.
        if (value.liMinTempChargeCutoffVoltage == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.liMinTempChargeCutoffVoltage);
        }
        stmt.bindLong(7, value.overVoltageCutoff);
        stmt.bindLong(8, value.overVoltageCutoffChargeRestartVoltage);
        stmt.bindLong(9, value.underVoltWarningIndicatorReset);
        stmt.bindLong(10, value.underVoltWarningIndicatorOn);
        stmt.bindLong(11, value.lowVoltageReconnect);
        stmt.bindLong(12, value.lowVoltageDisconnect);
        // This field and equalizeDuration at position 17 are the only integer columns that can
        // hold NULL; unboxing happens only in the else branch.
        if (value.equalizeDesulphationVoltage == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.equalizeDesulphationVoltage);
        }
        stmt.bindLong(14, value.boostChargeVoltage);
        stmt.bindLong(15, value.floatChargeVoltage);
        stmt.bindLong(16, value.boostChargeRestartVoltage);
        if (value.equalizeDuration == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.equalizeDuration);
        }
        stmt.bindLong(18, value.boostDurationTime);
        stmt.bindLong(19, value.slimEqualizingChargeInterval);
        stmt.bindLong(20, value.boostEqualizingChargeInterval);
      }
    };
    this.__deletionAdapterOfControllerProfile = new EntityDeletionOrUpdateAdapter<ControllerProfile>(database) {
      @Override
      public String createQuery() {
        // Only the primary key is bound, so a profile with a uuid not in the table deletes nothing
        // and raises no error.
        return "DELETE FROM `peldevik_controller_profiles` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ControllerProfile value) {
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
      }
    };
    this.__updateAdapterOfControllerProfile = new EntityDeletionOrUpdateAdapter<ControllerProfile>(database) {
      @Override
      public String createQuery() {
        // The twenty SET placeholders follow the same column order as the insert, and a
        // twenty-first feeds WHERE, so the bind method repeats the insert bindings for positions 1
        // to 20 and then binds the key again. Since uuid is set to the same value it is matched
        // on, this statement never moves a row to a different uuid.
        return "UPDATE OR ABORT `peldevik_controller_profiles` SET `uuid` = ?,`name` = ?,`charge_compensation_inclination_voltage` = ?,`max_limit_charge_compensation_voltage` = ?,`min_limit_charge_compensation_voltage` = ?,`li_min_temp_charge_cutoff_voltage` = ?,`over_voltage_cutoff` = ?,`over_voltage_cutoff_charge_restart_voltage` = ?,`under_volt_warning_indicator_reset` = ?,`under_volt_warning_indicator_on` = ?,`low_voltage_reconnect` = ?,`low_voltage_disconnect` = ?,`equalize_desulphation_voltage` = ?,`boost_charge_voltage` = ?,`float_charge_voltage` = ?,`boost_charge_restart_voltage` = ?,`equalize_duration` = ?,`boost_duration_time` = ?,`slim_equalizing_charge_interval` = ?,`boost_equalizing_charge_interval` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ControllerProfile value) {
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindLong(3, value.chargeCompensationInclinationVoltage);
        stmt.bindLong(4, value.maxLimitChargeCompensationVoltage);
        stmt.bindLong(5, value.minLimitChargeCompensationVoltage);
        if (value.liMinTempChargeCutoffVoltage == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.liMinTempChargeCutoffVoltage);
        }
        stmt.bindLong(7, value.overVoltageCutoff);
        stmt.bindLong(8, value.overVoltageCutoffChargeRestartVoltage);
        stmt.bindLong(9, value.underVoltWarningIndicatorReset);
        stmt.bindLong(10, value.underVoltWarningIndicatorOn);
        stmt.bindLong(11, value.lowVoltageReconnect);
        stmt.bindLong(12, value.lowVoltageDisconnect);
        if (value.equalizeDesulphationVoltage == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.equalizeDesulphationVoltage);
        }
        stmt.bindLong(14, value.boostChargeVoltage);
        stmt.bindLong(15, value.floatChargeVoltage);
        stmt.bindLong(16, value.boostChargeRestartVoltage);
        if (value.equalizeDuration == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.equalizeDuration);
        }
        stmt.bindLong(18, value.boostDurationTime);
        stmt.bindLong(19, value.slimEqualizingChargeInterval);
        stmt.bindLong(20, value.boostEqualizingChargeInterval);
        // Position 21 is the WHERE key and uses the same uuid as position 1; for a profile with
        // uuid a, both positions get a, so the row keyed a is rewritten and keeps key a. With a
        // null uuid, WHERE uuid = NULL matches no row and update returns 0.
        if (value.uuid == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.uuid);
        }
      }
    };
  }

  // Returns the shared immutable empty list from Collections; calling add on it throws
  // UnsupportedOperationException.
  public static List<Class<?>> getEmptyList() {
    return Collections.emptyList();
  }

  // Runs the delete in its own transaction; the row count from handle is dropped, so a caller
  // cannot tell whether a row existed.
  @Override
  public void delete(ControllerProfile profile) {
    // Room throws IllegalStateException here if called inside a suspending transaction, which
    // keeps these blocking calls out of coroutine transactions.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      __deletionAdapterOfControllerProfile.handle(profile);
      // Success is marked only after handle returns, so an exception from the statement skips this
      // line and endTransaction then rolls the change back.
      this.database.setTransactionSuccessful();
    } finally {
      // Runs on both success and exception, so the transaction is always closed.
      this.database.endTransaction();
    }
  }

  // Reads every row with no ORDER BY, so callers cannot rely on a particular order; an empty table
  // gives an empty list, not null.
  @Override
  public List<ControllerProfile> getAll() {
    final String _sql = "SELECT * FROM peldevik_controller_profiles";
    // Takes a pooled query object with zero arguments; it is released in the finally block below
    // and must not be used afterward.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    // The false argument keeps the cursor as returned rather than copying it into memory, and the
    // null cancellation signal means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop; getColumnIndexOrThrow throws if
      // a name is absent from the result, so a mismatch between table and entity fails here
      // instead of reading the wrong column.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfChargeCompensationInclinationVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "charge_compensation_inclination_voltage");
      final int _cursorIndexOfMaxLimitChargeCompensationVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "max_limit_charge_compensation_voltage");
      final int _cursorIndexOfMinLimitChargeCompensationVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "min_limit_charge_compensation_voltage");
      final int _cursorIndexOfLiMinTempChargeCutoffVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "li_min_temp_charge_cutoff_voltage");
      final int _cursorIndexOfOverVoltageCutoff = CursorUtil.getColumnIndexOrThrow(_cursor, "over_voltage_cutoff");
      final int _cursorIndexOfOverVoltageCutoffChargeRestartVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "over_voltage_cutoff_charge_restart_voltage");
      final int _cursorIndexOfUnderVoltWarningIndicatorReset = CursorUtil.getColumnIndexOrThrow(_cursor, "under_volt_warning_indicator_reset");
      final int _cursorIndexOfUnderVoltWarningIndicatorOn = CursorUtil.getColumnIndexOrThrow(_cursor, "under_volt_warning_indicator_on");
      final int _cursorIndexOfLowVoltageReconnect = CursorUtil.getColumnIndexOrThrow(_cursor, "low_voltage_reconnect");
      final int _cursorIndexOfLowVoltageDisconnect = CursorUtil.getColumnIndexOrThrow(_cursor, "low_voltage_disconnect");
      final int _cursorIndexOfEqualizeDesulphationVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "equalize_desulphation_voltage");
      final int _cursorIndexOfBoostChargeVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_charge_voltage");
      final int _cursorIndexOfFloatChargeVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "float_charge_voltage");
      final int _cursorIndexOfBoostChargeRestartVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_charge_restart_voltage");
      final int _cursorIndexOfEqualizeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "equalize_duration");
      final int _cursorIndexOfBoostDurationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_duration_time");
      final int _cursorIndexOfSlimEqualizingChargeInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "slim_equalizing_charge_interval");
      final int _cursorIndexOfBoostEqualizingChargeInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_equalizing_charge_interval");
      // Sizes the list to the row count up front.
      final List<ControllerProfile> _result = new ArrayList<ControllerProfile>(_cursor.getCount());
      // Each row makes a fresh ControllerProfile, so the returned objects share no state with each
      // other.
      while(_cursor.moveToNext()) {
        final ControllerProfile _item;
        _item = new ControllerProfile();
        // String columns are checked with isNull first so a NULL becomes a null field.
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
        _item.chargeCompensationInclinationVoltage = _cursor.getInt(_cursorIndexOfChargeCompensationInclinationVoltage);
        _item.maxLimitChargeCompensationVoltage = _cursor.getInt(_cursorIndexOfMaxLimitChargeCompensationVoltage);
        _item.minLimitChargeCompensationVoltage = _cursor.getInt(_cursorIndexOfMinLimitChargeCompensationVoltage);
        if (_cursor.isNull(_cursorIndexOfLiMinTempChargeCutoffVoltage)) {
          _item.liMinTempChargeCutoffVoltage = null;
        } else {
          // Reads the stored double and narrows it back to the float that was bound on write.
          _item.liMinTempChargeCutoffVoltage = _cursor.getFloat(_cursorIndexOfLiMinTempChargeCutoffVoltage);
        }
        _item.overVoltageCutoff = _cursor.getInt(_cursorIndexOfOverVoltageCutoff);
        _item.overVoltageCutoffChargeRestartVoltage = _cursor.getInt(_cursorIndexOfOverVoltageCutoffChargeRestartVoltage);
        _item.underVoltWarningIndicatorReset = _cursor.getInt(_cursorIndexOfUnderVoltWarningIndicatorReset);
        _item.underVoltWarningIndicatorOn = _cursor.getInt(_cursorIndexOfUnderVoltWarningIndicatorOn);
        _item.lowVoltageReconnect = _cursor.getInt(_cursorIndexOfLowVoltageReconnect);
        _item.lowVoltageDisconnect = _cursor.getInt(_cursorIndexOfLowVoltageDisconnect);
        if (_cursor.isNull(_cursorIndexOfEqualizeDesulphationVoltage)) {
          _item.equalizeDesulphationVoltage = null;
        } else {
          _item.equalizeDesulphationVoltage = _cursor.getInt(_cursorIndexOfEqualizeDesulphationVoltage);
        }
        _item.boostChargeVoltage = _cursor.getInt(_cursorIndexOfBoostChargeVoltage);
        _item.floatChargeVoltage = _cursor.getInt(_cursorIndexOfFloatChargeVoltage);
        _item.boostChargeRestartVoltage = _cursor.getInt(_cursorIndexOfBoostChargeRestartVoltage);
        if (_cursor.isNull(_cursorIndexOfEqualizeDuration)) {
          _item.equalizeDuration = null;
        } else {
          _item.equalizeDuration = _cursor.getInt(_cursorIndexOfEqualizeDuration);
        }
        _item.boostDurationTime = _cursor.getInt(_cursorIndexOfBoostDurationTime);
        _item.slimEqualizingChargeInterval = _cursor.getInt(_cursorIndexOfSlimEqualizingChargeInterval);
        _item.boostEqualizingChargeInterval = _cursor.getInt(_cursorIndexOfBoostEqualizingChargeInterval);
        _result.add(_item);
      }
      // Returned before the finally block closes the cursor; this works because every value has
      // already been copied out of it.
      return _result;
    } finally {
      _cursor.close();
      // Returns the query object to the shared pool so later queries can reuse it.
      _statement.release();
    }
  }

  // Loads two columns per row instead of twenty, for callers that only need each profile's key and
  // name.
  @Override
  public List<ControllerGroupPair> getProfileSummaries() {
    final String _sql = "SELECT uuid, name FROM peldevik_controller_profiles";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final List<ControllerGroupPair> _result = new ArrayList<ControllerGroupPair>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ControllerGroupPair _item;
        _item = new ControllerGroupPair();
        // Columns are read by position: 0 is uuid and 1 is name, matching the SELECT order, so
        // reordering the SELECT would swap them.
        if (_cursor.isNull(0)) {
          _item.uuid = null;
        } else {
          _item.uuid = _cursor.getString(0);
        }
        if (_cursor.isNull(1)) {
          // The name column lands in the pair's groupId field.
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getString(1);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Follows a settings row to its profile: the join keeps only profile rows whose uuid equals
  // configuration_profile_uuid of a settings row that has the given controller_uuid.
  @Override
  public ControllerProfile findByControllerUuid(String controllerUuid) {
    // profile.* yields the profile columns without the alias prefix, so the same name lookups as
    // in getAll work; LIMIT 1 caps the result at one row even if the join produces more.
    final String _sql = "SELECT profile.* FROM peldevik_controller_profiles profile INNER JOIN peldevik_controller_settings settings ON profile.uuid = settings.configuration_profile_uuid AND settings.controller_uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Binding NULL makes controller_uuid = NULL evaluate to NULL, never true, so a null argument
    // finds no row and the method returns null.
    if (controllerUuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, controllerUuid);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfChargeCompensationInclinationVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "charge_compensation_inclination_voltage");
      final int _cursorIndexOfMaxLimitChargeCompensationVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "max_limit_charge_compensation_voltage");
      final int _cursorIndexOfMinLimitChargeCompensationVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "min_limit_charge_compensation_voltage");
      final int _cursorIndexOfLiMinTempChargeCutoffVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "li_min_temp_charge_cutoff_voltage");
      final int _cursorIndexOfOverVoltageCutoff = CursorUtil.getColumnIndexOrThrow(_cursor, "over_voltage_cutoff");
      final int _cursorIndexOfOverVoltageCutoffChargeRestartVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "over_voltage_cutoff_charge_restart_voltage");
      final int _cursorIndexOfUnderVoltWarningIndicatorReset = CursorUtil.getColumnIndexOrThrow(_cursor, "under_volt_warning_indicator_reset");
      final int _cursorIndexOfUnderVoltWarningIndicatorOn = CursorUtil.getColumnIndexOrThrow(_cursor, "under_volt_warning_indicator_on");
      final int _cursorIndexOfLowVoltageReconnect = CursorUtil.getColumnIndexOrThrow(_cursor, "low_voltage_reconnect");
      final int _cursorIndexOfLowVoltageDisconnect = CursorUtil.getColumnIndexOrThrow(_cursor, "low_voltage_disconnect");
      final int _cursorIndexOfEqualizeDesulphationVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "equalize_desulphation_voltage");
      final int _cursorIndexOfBoostChargeVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_charge_voltage");
      final int _cursorIndexOfFloatChargeVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "float_charge_voltage");
      final int _cursorIndexOfBoostChargeRestartVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_charge_restart_voltage");
      final int _cursorIndexOfEqualizeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "equalize_duration");
      final int _cursorIndexOfBoostDurationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_duration_time");
      final int _cursorIndexOfSlimEqualizingChargeInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "slim_equalizing_charge_interval");
      final int _cursorIndexOfBoostEqualizingChargeInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_equalizing_charge_interval");
      final ControllerProfile _result;
      // moveToFirst is false for an empty result, which leads to the null return below; when it is
      // true, only this first row is read.
      if(_cursor.moveToFirst()) {
        _result = new ControllerProfile();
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
        _result.chargeCompensationInclinationVoltage = _cursor.getInt(_cursorIndexOfChargeCompensationInclinationVoltage);
        _result.maxLimitChargeCompensationVoltage = _cursor.getInt(_cursorIndexOfMaxLimitChargeCompensationVoltage);
        _result.minLimitChargeCompensationVoltage = _cursor.getInt(_cursorIndexOfMinLimitChargeCompensationVoltage);
        if (_cursor.isNull(_cursorIndexOfLiMinTempChargeCutoffVoltage)) {
          _result.liMinTempChargeCutoffVoltage = null;
        } else {
          _result.liMinTempChargeCutoffVoltage = _cursor.getFloat(_cursorIndexOfLiMinTempChargeCutoffVoltage);
        }
        _result.overVoltageCutoff = _cursor.getInt(_cursorIndexOfOverVoltageCutoff);
        _result.overVoltageCutoffChargeRestartVoltage = _cursor.getInt(_cursorIndexOfOverVoltageCutoffChargeRestartVoltage);
        _result.underVoltWarningIndicatorReset = _cursor.getInt(_cursorIndexOfUnderVoltWarningIndicatorReset);
        _result.underVoltWarningIndicatorOn = _cursor.getInt(_cursorIndexOfUnderVoltWarningIndicatorOn);
        _result.lowVoltageReconnect = _cursor.getInt(_cursorIndexOfLowVoltageReconnect);
        _result.lowVoltageDisconnect = _cursor.getInt(_cursorIndexOfLowVoltageDisconnect);
        if (_cursor.isNull(_cursorIndexOfEqualizeDesulphationVoltage)) {
          _result.equalizeDesulphationVoltage = null;
        } else {
          _result.equalizeDesulphationVoltage = _cursor.getInt(_cursorIndexOfEqualizeDesulphationVoltage);
        }
        _result.boostChargeVoltage = _cursor.getInt(_cursorIndexOfBoostChargeVoltage);
        _result.floatChargeVoltage = _cursor.getInt(_cursorIndexOfFloatChargeVoltage);
        _result.boostChargeRestartVoltage = _cursor.getInt(_cursorIndexOfBoostChargeRestartVoltage);
        if (_cursor.isNull(_cursorIndexOfEqualizeDuration)) {
          _result.equalizeDuration = null;
        } else {
          _result.equalizeDuration = _cursor.getInt(_cursorIndexOfEqualizeDuration);
        }
        _result.boostDurationTime = _cursor.getInt(_cursorIndexOfBoostDurationTime);
        _result.slimEqualizingChargeInterval = _cursor.getInt(_cursorIndexOfSlimEqualizingChargeInterval);
        _result.boostEqualizingChargeInterval = _cursor.getInt(_cursorIndexOfBoostEqualizingChargeInterval);
      } else {
        // Reached both when no settings row has this controller_uuid and when that row's profile
        // uuid matches no profile.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one profile by primary key, so at most one row can match.
  @Override
  public ControllerProfile findByUuid(String uuid) {
    final String _sql = "SELECT * FROM peldevik_controller_profiles WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null uuid is bound as NULL and matches nothing, so the result is null rather than an
    // exception.
    if (uuid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uuid);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfChargeCompensationInclinationVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "charge_compensation_inclination_voltage");
      final int _cursorIndexOfMaxLimitChargeCompensationVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "max_limit_charge_compensation_voltage");
      final int _cursorIndexOfMinLimitChargeCompensationVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "min_limit_charge_compensation_voltage");
      final int _cursorIndexOfLiMinTempChargeCutoffVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "li_min_temp_charge_cutoff_voltage");
      final int _cursorIndexOfOverVoltageCutoff = CursorUtil.getColumnIndexOrThrow(_cursor, "over_voltage_cutoff");
      final int _cursorIndexOfOverVoltageCutoffChargeRestartVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "over_voltage_cutoff_charge_restart_voltage");
      final int _cursorIndexOfUnderVoltWarningIndicatorReset = CursorUtil.getColumnIndexOrThrow(_cursor, "under_volt_warning_indicator_reset");
      final int _cursorIndexOfUnderVoltWarningIndicatorOn = CursorUtil.getColumnIndexOrThrow(_cursor, "under_volt_warning_indicator_on");
      final int _cursorIndexOfLowVoltageReconnect = CursorUtil.getColumnIndexOrThrow(_cursor, "low_voltage_reconnect");
      final int _cursorIndexOfLowVoltageDisconnect = CursorUtil.getColumnIndexOrThrow(_cursor, "low_voltage_disconnect");
      final int _cursorIndexOfEqualizeDesulphationVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "equalize_desulphation_voltage");
      final int _cursorIndexOfBoostChargeVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_charge_voltage");
      final int _cursorIndexOfFloatChargeVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "float_charge_voltage");
      final int _cursorIndexOfBoostChargeRestartVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_charge_restart_voltage");
      final int _cursorIndexOfEqualizeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "equalize_duration");
      final int _cursorIndexOfBoostDurationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_duration_time");
      final int _cursorIndexOfSlimEqualizingChargeInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "slim_equalizing_charge_interval");
      final int _cursorIndexOfBoostEqualizingChargeInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "boost_equalizing_charge_interval");
      final ControllerProfile _result;
      // Only the first row is read; the key guarantees there is no second one.
      if(_cursor.moveToFirst()) {
        _result = new ControllerProfile();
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
        _result.chargeCompensationInclinationVoltage = _cursor.getInt(_cursorIndexOfChargeCompensationInclinationVoltage);
        _result.maxLimitChargeCompensationVoltage = _cursor.getInt(_cursorIndexOfMaxLimitChargeCompensationVoltage);
        _result.minLimitChargeCompensationVoltage = _cursor.getInt(_cursorIndexOfMinLimitChargeCompensationVoltage);
        if (_cursor.isNull(_cursorIndexOfLiMinTempChargeCutoffVoltage)) {
          _result.liMinTempChargeCutoffVoltage = null;
        } else {
          _result.liMinTempChargeCutoffVoltage = _cursor.getFloat(_cursorIndexOfLiMinTempChargeCutoffVoltage);
        }
        _result.overVoltageCutoff = _cursor.getInt(_cursorIndexOfOverVoltageCutoff);
        _result.overVoltageCutoffChargeRestartVoltage = _cursor.getInt(_cursorIndexOfOverVoltageCutoffChargeRestartVoltage);
        _result.underVoltWarningIndicatorReset = _cursor.getInt(_cursorIndexOfUnderVoltWarningIndicatorReset);
        _result.underVoltWarningIndicatorOn = _cursor.getInt(_cursorIndexOfUnderVoltWarningIndicatorOn);
        _result.lowVoltageReconnect = _cursor.getInt(_cursorIndexOfLowVoltageReconnect);
        _result.lowVoltageDisconnect = _cursor.getInt(_cursorIndexOfLowVoltageDisconnect);
        if (_cursor.isNull(_cursorIndexOfEqualizeDesulphationVoltage)) {
          _result.equalizeDesulphationVoltage = null;
        } else {
          _result.equalizeDesulphationVoltage = _cursor.getInt(_cursorIndexOfEqualizeDesulphationVoltage);
        }
        _result.boostChargeVoltage = _cursor.getInt(_cursorIndexOfBoostChargeVoltage);
        _result.floatChargeVoltage = _cursor.getInt(_cursorIndexOfFloatChargeVoltage);
        _result.boostChargeRestartVoltage = _cursor.getInt(_cursorIndexOfBoostChargeRestartVoltage);
        if (_cursor.isNull(_cursorIndexOfEqualizeDuration)) {
          _result.equalizeDuration = null;
        } else {
          _result.equalizeDuration = _cursor.getInt(_cursorIndexOfEqualizeDuration);
        }
        _result.boostDurationTime = _cursor.getInt(_cursorIndexOfBoostDurationTime);
        _result.slimEqualizingChargeInterval = _cursor.getInt(_cursorIndexOfSlimEqualizingChargeInterval);
        _result.boostEqualizingChargeInterval = _cursor.getInt(_cursorIndexOfBoostEqualizingChargeInterval);
      } else {
        // No row has this uuid; callers must check for null before using the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Inserts in its own transaction; with a duplicate uuid the INSERT OR ABORT fails, the exception
  // leaves this method, and the finally block rolls back because success was never marked.
  @Override
  public void insert(ControllerProfile profile) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      __insertionAdapterOfControllerProfile.insert(profile);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  // Returns the number of rows changed: 1 when a row with the profile's uuid exists, 0 when none
  // does, and never more, because WHERE matches the primary key.
  @Override
  public int update(ControllerProfile profile) {
    this.database.assertNotSuspendingTransaction();
    // Starts at 0 and receives the single handle result, so for a missing uuid it stays 0.
    int _total = 0;
    this.database.beginTransaction();
    try {
      _total +=__updateAdapterOfControllerProfile.handle(profile);
      this.database.setTransactionSuccessful();
      // The value is fixed here, but the finally block still runs before the method exits and
      // commits, since success is already marked.
      return _total;
    } finally {
      this.database.endTransaction();
    }
  }
}
