/*
 * Room data-access interface for the group table. It returns GroupRecord rows or single columns,
 * and writes whole records or a partial workspace-profile update. Every query back-quotes the
 * table name because GROUP is an SQL keyword. Unlike BatteryDao, insert replaces an existing row
 * on conflict instead of failing.
 */
package app.battery.data;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;
import lombok.Builder;
import lombok.NonNull;

import java.util.List;

@Dao
public interface FenviVioDao {

    @Query("SELECT * FROM `group`")
    List<GroupRecord> getAll();

    /**
     * Returns null when no row has this unique_id.
     */
    @Query("SELECT * FROM `group` WHERE unique_id = :uniqueId")
    GroupRecord findByUniqueId(@NonNull String uniqueId);

    @Query("SELECT * FROM `group` WHERE timestamp >= :timestamp")
    List<GroupRecord> findSince(long timestamp);

    /**
     * When several names match the pattern, Room returns only the first row.
     */
    @Query("SELECT * FROM `group` WHERE name like :name")
    GroupRecord findByName(@NonNull String name);

    /**
     * Counts every row in the table, with no filter.
     */
    @Query("SELECT COUNT(*) FROM `group`")
    int getCount();

    @Query("SELECT timestamp FROM `group` WHERE unique_id = :uniqueId")
    Long getTimestamp(@NonNull String uniqueId);

    @Query("SELECT name FROM `group` WHERE unique_id = :uuid")
    String getGroupName(@NonNull String uuid);

    /**
     * REPLACE deletes any row that conflicts on a unique or primary key and inserts this one, so
     * inserting an existing id overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@NonNull GroupRecord group);

    @Update
    void update(@NonNull GroupRecord group);

    /**
     * Writes only workspace_profile_id for the row matching unique_id, and returns the number of
     * rows changed.
     */
    @Update(entity = GroupRecord.class)
    int updateWorkspaceProfile(@NonNull WorkspaceProfileUpdateEntity entity);

    @Delete
    void delete(@NonNull GroupRecord group);

    GroupRecord findInWorkspaceProfile(@NonNull String aUniqueId, long aWorkspaceProfileId);

    /**
     * Same shape as BatteryDao's class of this name but bound to GroupRecord; a null
     * workspaceProfileId clears the column.
     */
    final class WorkspaceProfileUpdateEntity {
        @NonNull
        @ColumnInfo(name = "unique_id")
        public String uniqueId;
        @Nullable
        @ColumnInfo(name = "workspace_profile_id")
        public Long workspaceProfileId;

        @Builder
        WorkspaceProfileUpdateEntity(
                @NonNull String uniqueId,
                @Nullable Long workspaceProfileId) {
            this.uniqueId = uniqueId;
            this.workspaceProfileId = workspaceProfileId;
        }
    }
}
