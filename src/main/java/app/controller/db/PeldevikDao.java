/*
 * Stores group rows in peldevik_groups and amperage samples in peldevik_amperage_stats through
 * Room's low-level statement and cursor API. The constructor builds one adapter per write
 * statement, and every write method is a single adapter call. Reads bind their arguments, binding
 * a null string as SQL NULL, and map cursor columns onto new PeldevikGroup or SnapshotRecord
 * objects. Two lookups join peldevik_controllers to find the group that holds a controller.
 * getMinuteMeansSince builds its SQL at run time because the number of ids varies.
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
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room data access for peldevik_groups and peldevik_amperage_stats. Each write runs in its own
 * transaction. Each read acquires a pooled query and releases it in a finally block.
 */
public final class PeldevikDao implements PeldevikGroupDao {

	/**
	 * The database whose transactions wrap each write and against which each read runs.
	 */
	private final RoomDatabase database;
	private final EntityInsertionAdapter<PeldevikGroup> groupInsertionAdapter;
	private final EntityInsertionAdapter<SnapshotRecord> snapshotInsertionAdapter;
	private final EntityDeletionOrUpdateAdapter<PeldevikGroup> groupDeletionAdapter;
	private final EntityDeletionOrUpdateAdapter<SnapshotRecord> snapshotDeletionAdapter;
	/**
	 * Rewrites all three group columns, matching on the group's own uuid.
	 */
	private final EntityDeletionOrUpdateAdapter<PeldevikGroup> groupUpdateAdapter;
	/**
	 * Rewrites only uuid and workspace_profile_uuid and leaves name as stored.
	 */
	private final EntityDeletionOrUpdateAdapter<WorkspaceProfileUpdateEntity> workspaceProfileUpdateAdapter;

	public PeldevikDao(RoomDatabase database) {
		this.database = database;
		// Under INSERT OR ABORT, a row that breaks a constraint aborts the statement with an
		// exception. insertGroup then ends its transaction without marking it successful, so
		// nothing is written.
		groupInsertionAdapter = new EntityInsertionAdapter<PeldevikGroup>(database) {
			@Override
			public String createQuery() {
				return "INSERT OR ABORT INTO `peldevik_groups` (`uuid`,`name`,`workspace_profile_uuid`) VALUES (?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, PeldevikGroup group) {
				String uuid = group.uuid;
				if (uuid == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, uuid);
				}
				String name = group.name;
				if (name == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, name);
				}
				Long workspaceProfileUuid = group.workspaceProfileUuid;
				if (workspaceProfileUuid == null) {
					statement.bindNull(3);
				} else {
					statement.bindLong(3, workspaceProfileUuid);
				}
			}
		};
		snapshotInsertionAdapter = new EntityInsertionAdapter<SnapshotRecord>(database) {
			@Override
			public String createQuery() {
				// nullif(?, 0) turns an id of 0 into NULL, so a record whose id was never set is
				// not stored with id 0. If id is the table's INTEGER PRIMARY KEY, SQLite then
				// assigns the next rowid.
				return "INSERT OR ABORT INTO `peldevik_amperage_stats` (`id`,`peldevik_id`,`timestamp`,`amperage`) VALUES (nullif(?, 0),?,?,?)";
			}

			// label fills peldevik_id, startTime fills timestamp and endTime fills amperage. The
			// reads in this class map the columns back to the same fields.
			@Override
			public void bind(SupportSQLiteStatement statement, SnapshotRecord record) {
				statement.bindLong(1, record.id);
				String label = record.label;
				if (label == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, label);
				}
				statement.bindLong(3, record.startTime);
				statement.bindLong(4, record.endTime);
			}
		};
		// Deletion matches on uuid alone; the name and workspaceProfileUuid of the passed group
		// play no part.
		groupDeletionAdapter = new EntityDeletionOrUpdateAdapter<PeldevikGroup>(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM `peldevik_groups` WHERE `uuid` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, PeldevikGroup group) {
				String uuid = group.uuid;
				if (uuid == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, uuid);
				}
			}
		};
		// Matches on id only. A record with id 0 matches no row written by the insert above, since
		// nullif never stores 0.
		snapshotDeletionAdapter = new EntityDeletionOrUpdateAdapter<SnapshotRecord>(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM `peldevik_amperage_stats` WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, SnapshotRecord record) {
				statement.bindLong(1, record.id);
			}
		};
		groupUpdateAdapter = new EntityDeletionOrUpdateAdapter<PeldevikGroup>(database) {
			@Override
			public String createQuery() {
				// The fourth argument repeats group.uuid, so the WHERE clause finds the row by its
				// key and SET writes the same key back; the uuid itself cannot change through this
				// statement.
				return "UPDATE OR ABORT `peldevik_groups` SET `uuid` = ?,`name` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, PeldevikGroup group) {
				String uuid = group.uuid;
				if (uuid == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, uuid);
				}
				String name = group.name;
				if (name == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, name);
				}
				Long workspaceProfileUuid = group.workspaceProfileUuid;
				if (workspaceProfileUuid == null) {
					statement.bindNull(3);
				} else {
					statement.bindLong(3, workspaceProfileUuid);
				}
				String whereUuid = group.uuid;
				if (whereUuid == null) {
					statement.bindNull(4);
				} else {
					statement.bindString(4, whereUuid);
				}
			}
		};
		workspaceProfileUpdateAdapter = new EntityDeletionOrUpdateAdapter<WorkspaceProfileUpdateEntity>(database) {
			@Override
			public String createQuery() {
				// The entity's uniqueId fills both the new uuid and the WHERE key, so only
				// workspace_profile_uuid actually changes; a null workspaceProfileId clears that
				// column.
				return "UPDATE OR ABORT `peldevik_groups` SET `uuid` = ?,`workspace_profile_uuid` = ? WHERE `uuid` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, WorkspaceProfileUpdateEntity update) {
				String uuid = update.uniqueId;
				if (uuid == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, uuid);
				}
				Long workspaceProfileUuid = update.workspaceProfileId;
				if (workspaceProfileUuid == null) {
					statement.bindNull(2);
				} else {
					statement.bindLong(2, workspaceProfileUuid);
				}
				String whereUuid = update.uniqueId;
				if (whereUuid == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, whereUuid);
				}
			}
		};
	}

	// This DAO needs no type converters.
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}

	@Override
	public List<PeldevikGroup> getAllGroups() {
		// The query comes from Room's shared pool. It must be released only after the cursor is
		// closed, and the finally block does this in that order.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM peldevik_groups", 0);
		// Room's check that this blocking read is not made while a suspending transaction is open.
		database.assertNotSuspendingTransaction();
		// false asks Room not to copy the cursor into memory first, and null means the query has
		// no cancellation signal.
		Cursor cursor = DBUtil.query(database, query, false, null);
		List<PeldevikGroup> groups;
		try {
			// Column indexes are looked up once by name before the loop; a missing column throws
			// instead of reading the wrong position.
			int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
			int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
			int workspaceProfileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
			// getCount only sizes the list, and an empty table gives an empty list, never null.
			groups = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				PeldevikGroup group = new PeldevikGroup();
				if (cursor.isNull(uuidIndex)) {
					group.uuid = null;
				} else {
					group.uuid = cursor.getString(uuidIndex);
				}
				if (cursor.isNull(nameIndex)) {
					group.name = null;
				} else {
					group.name = cursor.getString(nameIndex);
				}
				if (cursor.isNull(workspaceProfileIndex)) {
					group.workspaceProfileUuid = null;
				} else {
					group.workspaceProfileUuid = cursor.getLong(workspaceProfileIndex);
				}
				groups.add(group);
			}
		} finally {
			cursor.close();
			query.release();
		}
		return groups;
	}

	@Override
	public PeldevikGroup findGroupByIdAndTime(String groupId, long workspaceProfileId) {
		// The second argument is compared with workspace_profile_uuid for equality, not treated as
		// a time. A null groupId binds NULL, and uuid = NULL is never true in SQL, so such a call
		// always returns null. LIMIT 1 keeps at most one row.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM peldevik_groups WHERE uuid = ? AND workspace_profile_uuid = ? LIMIT 1", 2);
		if (groupId == null) {
			query.bindNull(1);
		} else {
			query.bindString(1, groupId);
		}
		query.bindLong(2, workspaceProfileId);
		database.assertNotSuspendingTransaction();
		PeldevikGroup group = null;
		Cursor cursor = DBUtil.query(database, query, false, null);
		try {
			int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
			int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
			int workspaceProfileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
			// With no matching row, group stays null, and that is what the caller receives.
			if (cursor.moveToFirst()) {
				group = new PeldevikGroup();
				if (cursor.isNull(uuidIndex)) {
					group.uuid = null;
				} else {
					group.uuid = cursor.getString(uuidIndex);
				}
				if (cursor.isNull(nameIndex)) {
					group.name = null;
				} else {
					group.name = cursor.getString(nameIndex);
				}
				if (cursor.isNull(workspaceProfileIndex)) {
					group.workspaceProfileUuid = null;
				} else {
					group.workspaceProfileUuid = cursor.getLong(workspaceProfileIndex);
				}
			}
		} finally {
			cursor.close();
			query.release();
		}
		return group;
	}

	@Override
	public List<PeldevikGroup> getGroupsSince(long workspaceProfileId) {
		// Returns every group whose workspace_profile_uuid equals the argument; groups whose
		// column is NULL never match.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM peldevik_groups WHERE workspace_profile_uuid = ?", 1);
		query.bindLong(1, workspaceProfileId);
		database.assertNotSuspendingTransaction();
		Cursor cursor = DBUtil.query(database, query, false, null);
		List<PeldevikGroup> groups;
		try {
			int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
			int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
			int workspaceProfileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
			groups = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				PeldevikGroup group = new PeldevikGroup();
				if (cursor.isNull(uuidIndex)) {
					group.uuid = null;
				} else {
					group.uuid = cursor.getString(uuidIndex);
				}
				if (cursor.isNull(nameIndex)) {
					group.name = null;
				} else {
					group.name = cursor.getString(nameIndex);
				}
				if (cursor.isNull(workspaceProfileIndex)) {
					group.workspaceProfileUuid = null;
				} else {
					group.workspaceProfileUuid = cursor.getLong(workspaceProfileIndex);
				}
				groups.add(group);
			}
		} finally {
			cursor.close();
			query.release();
		}
		return groups;
	}

	@Override
	public Long getWorkspaceProfileId(String uniqueId) {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT workspace_profile_uuid FROM peldevik_groups WHERE uuid = ? LIMIT 1", 1);
		if (uniqueId == null) {
			query.bindNull(1);
		} else {
			query.bindString(1, uniqueId);
		}
		database.assertNotSuspendingTransaction();
		Long result = null;
		Cursor cursor = DBUtil.query(database, query, false, null);
		try {
			// Returns null both when no group has this uuid and when the matching row holds NULL
			// in workspace_profile_uuid, so callers cannot tell the two cases apart.
			return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : result;
		} finally {
			cursor.close();
			query.release();
		}
	}

	/**
	 * The argument is matched against peldevik_controllers.uuid, and the uuid of the group that
	 * controller belongs to is returned. With no ORDER BY, which of several matches comes first is
	 * not fixed. Returns null when nothing matches.
	 */
	@Override
	public String getUniqueIdByName(String peldevikName) {
		// In SQLite, == means the same as =. The controller uuid condition sits in the ON clause,
		// and with an inner join it filters exactly as a WHERE clause would.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT peldevik_groups.uuid FROM peldevik_groups INNER JOIN peldevik_controllers ON peldevik_controllers.group_id == peldevik_groups.uuid AND peldevik_controllers.uuid == ?",
				1);
		if (peldevikName == null) {
			query.bindNull(1);
		} else {
			query.bindString(1, peldevikName);
		}
		database.assertNotSuspendingTransaction();
		String result = null;
		Cursor cursor = DBUtil.query(database, query, false, null);
		try {
			// Only the first row is read; a NULL uuid in the matched group row also yields null.
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : result;
		} finally {
			cursor.close();
			query.release();
		}
	}

	/**
	 * Uses the same join as getUniqueIdByName but returns the whole group row. Only peldevik_groups
	 * columns are selected, so the lookups by column name resolve to one column each.
	 */
	@Override
	public PeldevikGroup findGroupByName(String uniqueId) {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT peldevik_groups.* FROM peldevik_groups INNER JOIN peldevik_controllers ON peldevik_controllers.group_id == peldevik_groups.uuid AND peldevik_controllers.uuid == ?",
				1);
		if (uniqueId == null) {
			query.bindNull(1);
		} else {
			query.bindString(1, uniqueId);
		}
		database.assertNotSuspendingTransaction();
		PeldevikGroup group = null;
		Cursor cursor = DBUtil.query(database, query, false, null);
		try {
			int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
			int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
			int workspaceProfileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
			// Only the first joined row is mapped, and later matches are ignored.
			if (cursor.moveToFirst()) {
				group = new PeldevikGroup();
				if (cursor.isNull(uuidIndex)) {
					group.uuid = null;
				} else {
					group.uuid = cursor.getString(uuidIndex);
				}
				if (cursor.isNull(nameIndex)) {
					group.name = null;
				} else {
					group.name = cursor.getString(nameIndex);
				}
				if (cursor.isNull(workspaceProfileIndex)) {
					group.workspaceProfileUuid = null;
				} else {
					group.workspaceProfileUuid = cursor.getLong(workspaceProfileIndex);
				}
			}
		} finally {
			cursor.close();
			query.release();
		}
		return group;
	}

	@Override
	public PeldevikGroup findGroupById(String peldevikId) {
		// There is no LIMIT here, but only the first row is mapped, so duplicate uuids would still
		// yield a single group.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM peldevik_groups WHERE uuid = ?", 1);
		if (peldevikId == null) {
			query.bindNull(1);
		} else {
			query.bindString(1, peldevikId);
		}
		database.assertNotSuspendingTransaction();
		PeldevikGroup group = null;
		Cursor cursor = DBUtil.query(database, query, false, null);
		try {
			int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
			int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
			int workspaceProfileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "workspace_profile_uuid");
			if (cursor.moveToFirst()) {
				group = new PeldevikGroup();
				if (cursor.isNull(uuidIndex)) {
					group.uuid = null;
				} else {
					group.uuid = cursor.getString(uuidIndex);
				}
				if (cursor.isNull(nameIndex)) {
					group.name = null;
				} else {
					group.name = cursor.getString(nameIndex);
				}
				if (cursor.isNull(workspaceProfileIndex)) {
					group.workspaceProfileUuid = null;
				} else {
					group.workspaceProfileUuid = cursor.getLong(workspaceProfileIndex);
				}
			}
		} finally {
			cursor.close();
			query.release();
		}
		return group;
	}

	@Override
	public int getCount() {
		int count = 0;
		// COUNT(uuid) counts only rows whose uuid is not NULL, so the result can be lower than the
		// number of rows. An aggregate with no GROUP BY always yields one row, and the fallback 0
		// covers a cursor with none.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(uuid) FROM peldevik_groups", 0);
		database.assertNotSuspendingTransaction();
		Cursor cursor = DBUtil.query(database, query, false, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : count;
		} finally {
			cursor.close();
			query.release();
		}
	}

	@Override
	public List<SnapshotRecord> getSnapshotsUpTo(String groupId, long workspaceProfileId) {
		// The second argument is bound as the upper limit on timestamp, so this returns the given
		// id's samples at or before that value, in no set order.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM peldevik_amperage_stats WHERE  peldevik_id = ? AND  timestamp <= ?", 2);
		if (groupId == null) {
			query.bindNull(1);
		} else {
			query.bindString(1, groupId);
		}
		query.bindLong(2, workspaceProfileId);
		database.assertNotSuspendingTransaction();
		Cursor cursor = DBUtil.query(database, query, false, null);
		List<SnapshotRecord> records;
		try {
			int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
			int peldevikIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "peldevik_id");
			int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
			int amperageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "amperage");
			records = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				SnapshotRecord record = new SnapshotRecord();
				record.id = cursor.getLong(idIndex);
				if (cursor.isNull(peldevikIdIndex)) {
					record.label = null;
				} else {
					record.label = cursor.getString(peldevikIdIndex);
				}
				record.startTime = cursor.getLong(timestampIndex);
				record.endTime = cursor.getLong(amperageIndex);
				records.add(record);
			}
		} finally {
			cursor.close();
			query.release();
		}
		return records;
	}

	// Averages the amperage per minute for each controller from the given time on.
	@Override
	public List<SnapshotRecord> getMinuteMeansSince(List<String> uniqueIds, long workspaceProfileId) {
		StringBuilder builder = StringUtil.newStringBuilder();
		// Each group_key counts whole minutes from the first bound value. With a start of 120000
		// ms, a sample at 185000 gets (185000 - 120000) / 60000 = 1 by integer division, and one
		// at 179999 gets 0. The reported timestamp instead floors the group's earliest sample to
		// an absolute minute: a group whose first sample is 185000 reports 185000 / 60000 * 60000
		// = 180000.
		builder.append("SELECT  peldevik_amperage_stats.id, peldevik_amperage_stats.peldevik_id, AVG(amperage) AS amperage, MIN(timestamp) / 60000 * 60000 AS timestamp, (timestamp - ");
		builder.append("?");
		builder.append(") / 60000 AS group_key FROM peldevik_amperage_stats WHERE  peldevik_id IN (");
		int idCount = uniqueIds.size();
		// appendPlaceholders writes one comma-separated ? per id, so the statement's argument
		// count grows with the list.
		StringUtil.appendPlaceholders(builder, idCount);
		String sql = builder.append(") AND  timestamp >= ").append("?")
				.append(" GROUP BY peldevik_id, group_key ORDER BY group_key").toString();
		// Arguments follow their order in the text: index 1 is the minute anchor, indexes 2 to
		// idCount + 1 are the ids, and argCount is the lower time bound. With three ids, argCount
		// is 5 and the ids take 2, 3 and 4.
		int argCount = idCount + 2;
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, argCount);
		// The same value is bound both as the anchor that group_key counts from and as the lower
		// bound on timestamp, so every selected sample has a group_key of zero or more.
		query.bindLong(1, workspaceProfileId);
		int argIndex = 2;
		for (String uniqueId : uniqueIds) {
			if (uniqueId == null) {
				query.bindNull(argIndex);
			} else {
				query.bindString(argIndex, uniqueId);
			}
			argIndex++;
		}
		query.bindLong(argCount, workspaceProfileId);
		database.assertNotSuspendingTransaction();
		Cursor cursor = DBUtil.query(database, query, false, null);
		List<SnapshotRecord> records;
		try {
			// Columns are read by position in SELECT order: id, peldevik_id, amperage, timestamp.
			// id is a bare column, so SQLite takes it from one row of the group.
			records = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				SnapshotRecord record = new SnapshotRecord();
				record.id = cursor.getLong(0);
				if (cursor.isNull(1)) {
					record.label = null;
				} else {
					record.label = cursor.getString(1);
				}
				// AVG yields a real average, which is read here with getLong into endTime. The
				// minute-floored timestamp goes into startTime, keeping the same field meaning as
				// stored rows.
				record.endTime = cursor.getLong(2);
				record.startTime = cursor.getLong(3);
				records.add(record);
			}
		} finally {
			cursor.close();
			query.release();
		}
		return records;
	}

	@Override
	public void insertSnapshot(SnapshotRecord amperageSnapshot) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// If the insert throws, setTransactionSuccessful is skipped, and endTransaction in the
			// finally block rolls the insert back before the exception reaches the caller.
			snapshotInsertionAdapter.insert(amperageSnapshot);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void updateGroup(PeldevikGroup olderGroup) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// handle returns the number of rows changed, and this method discards it; a group
			// whose uuid matches no row changes nothing and raises no error.
			groupUpdateAdapter.handle(olderGroup);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public int updateWorkspaceProfile(WorkspaceProfileUpdateEntity workspaceProfileUpdate) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		int updatedRows;
		try {
			// Returns the changed-row count from handle, which is 0 when no row has that uniqueId,
			// since uniqueId is the match key.
			updatedRows = workspaceProfileUpdateAdapter.handle(workspaceProfileUpdate);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return updatedRows;
	}

	@Override
	public void deleteSnapshot(SnapshotRecord amperageSnapshot) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// Only record.id is used for the match; the label and times of the passed record are
			// ignored.
			snapshotDeletionAdapter.handle(amperageSnapshot);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void deleteGroup(PeldevikGroup workspaceProfile) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// Only the uuid of the passed group is bound, so a group object with a different name
			// or workspace id still deletes the stored row.
			groupDeletionAdapter.handle(workspaceProfile);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void insertGroup(PeldevikGroup workspaceProfile) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// Unlike updateWorkspaceProfile, this returns nothing, so a caller learns of a failed
			// insert only through the exception that OR ABORT raises.
			groupInsertionAdapter.insert(workspaceProfile);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

}
