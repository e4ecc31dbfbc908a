package com.gallarex.btbattery.dao;

import android.database.Cursor;

import java.util.Collections;
import java.util.List;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

/**
 * Default implementation of {@link DbProbe}.
 *
 * @see DbProbe#probe()
 */
public final class RoomDbProbe implements DbProbe {

	/**
	 * Database the probe query runs on.
	 */
	private final RoomDatabase database;

	/**
	 * Constructor.
	 *
	 * @param database the database the probe query runs on, see {@link #database}
	 */
	public RoomDbProbe(RoomDatabase database) {
		this.database = database;
	}

	/**
	 * No type converters are needed, so the list is always empty.
	 */
	public static List getRequiredConverters() {
		return Collections.emptyList();
	}

	@Override
	public int probe() {
		int result = 0;
		// Pooled query, released once the cursor is closed
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT 1+1 AS result", 0);
		database.assertNotSuspendingTransaction();
		Cursor cursor = DBUtil.query(database, query, false, null);
		try {
			// The query yields one row with 2. The 0 default is returned only if the cursor is
			// empty.
			return cursor.moveToFirst() ? cursor.getInt(0) : result;
		} finally {
			// The cursor is closed before the query is released, even when reading throws.
			cursor.close();
			query.release();
		}
	}

}
