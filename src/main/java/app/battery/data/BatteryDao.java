/*
 * Room data-access object for the battery table. Room generates the abstract methods: queries that
 * return full BatteryEntity rows, a unique_id-only projection, single rows or scalars, plus
 * insert, update and delete. The two nested partial-update classes let updateUniqueIds and
 * updateWorkspaceProfile rewrite selected columns of the row whose unique_id matches. Every other
 * column of that row stays unchanged. Single-row lookups that find nothing return null instead of
 * throwing.
 */
package app.battery.data;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import device.DeviceCategory;
import lombok.Builder;
import lombok.NonNull;

import java.util.List;

@Dao
public abstract class BatteryDao {

    @Delete
    public abstract void delete(@NonNull BatteryEntity entity);

    @NonNull
    @Query("SELECT * FROM battery")
    public abstract List<BatteryEntity> getAll();

    /**
     * The caller supplies any wildcards in the LIKE pattern: "Pack%" matches every name starting
     * with Pack. A pattern with no % or _ matches only that exact name, ignoring ASCII case under
     * SQLite's LIKE.
     */
    @NonNull
    @Query("SELECT * FROM battery WHERE name LIKE :aNameLike")
    public abstract List<BatteryEntity> findByName(@NonNull String aNameLike);

    @NonNull
    @Query("SELECT * FROM battery WHERE timestamp >= :aFromTimestamp")
    public abstract List<BatteryEntity> findSince(long aFromTimestamp);

    /**
     * Maps each matching row to a BatteryEntityReference, so only unique_id is kept; the other
     * selected columns have no field to fill.
     */
    @NonNull
    @Query("SELECT * FROM battery WHERE serial_number LIKE :aSerialNumberLike")
    public abstract List<BatteryEntity.BatteryEntityReference> findBySerialNumber(@NonNull String aSerialNumberLike);

    @NonNull
    @Query("SELECT unique_id FROM battery")
    public abstract List<BatteryEntity> findAllUniqueIds();

    @NonNull
    @Query("SELECT * FROM battery WHERE timestamp <= :aBeforeTimestamp")
    public abstract List<BatteryEntity> findBefore(long aBeforeTimestamp);

    @Nullable
    @Query("SELECT * FROM battery WHERE unique_id = :aUniqueId")
    public abstract BatteryEntity findByUniqueId(@NonNull String aUniqueId);

    @Nullable
    @Query("SELECT * FROM battery WHERE timestamp = :aTimestamp")
    public abstract BatteryEntity findByTimestamp(long aTimestamp);

    @Nullable
    public abstract BatteryEntity findByDeviceAndRemoteId(long deviceId, @NonNull String remoteId, DeviceCategory category);

    /**
     * With a single-object return type Room yields the first row, so the DESC order makes this the
     * newest row for the name; null when nothing matches.
     */
    @Nullable
    @Query("SELECT * FROM battery WHERE name LIKE :aName ORDER BY timestamp DESC")
    public abstract BatteryEntity findLatestByName(@NonNull String aName);

    @Nullable
    @Query("SELECT * FROM battery WHERE name LIKE :aName AND timestamp = :aTimestamp")
    public abstract BatteryEntity findByNameAndTimestamp(@NonNull String aName, long aTimestamp);

    @Query("SELECT COUNT(*) FROM battery WHERE name LIKE :aName")
    public abstract int countByName(@NonNull String aName);

    /**
     * Boxed Long, so a unique_id with no row gives null rather than 0.
     */
    @Nullable
    @Query("SELECT timestamp FROM battery WHERE unique_id = :aUniqueId")
    public abstract Long getTimestamp(@NonNull String aUniqueId);

    /**
     * Uses the default ABORT conflict strategy: inserting a unique_id that already exists fails
     * with a constraint exception instead of overwriting the row.
     */
    @Insert
    public abstract void insert(@NonNull BatteryEntity aEntity);

    /**
     * Matches the row by primary key unique_id and returns the number of rows changed, which is 0
     * when no row has that unique_id.
     */
    @Update
    public abstract int update(@NonNull BatteryEntity aEntity);

    /**
     * Partial update: Room finds the row by unique_id and writes only the name column, taken from
     * label.
     */
    @Update(entity = BatteryEntity.class)
    public abstract int updateUniqueIds(@NonNull UniqueIdEntity aUniqueIdEntity);

    @Update(entity = BatteryEntity.class)
    public abstract int updateWorkspaceProfile(@NonNull WorkspaceProfileUpdateEntity aWorkspaceProfileUpdateEntity);

    /**
     * A null profileId writes SQL NULL into the column; returns the number of rows changed.
     */
    @Query("UPDATE battery SET workspace_profile_id = :profileId WHERE unique_id = :uniqueId")
    public abstract int updateWorkspaceProfileId(@NonNull String uniqueId, Long profileId);

    /**
     * Partial entity for updateUniqueIds; its label field maps to the name column.
     */
    public static final class UniqueIdEntity {

        @ColumnInfo(name = "unique_id")
        public String uniqueId;

        @ColumnInfo(name = "name")
        public String label;

        public UniqueIdEntity(
                @NonNull String uniqueId,
                String aLabel) {
            this.uniqueId = uniqueId;
            label = aLabel;
        }
    }

    /**
     * Partial entity for updateWorkspaceProfile; a null workspaceProfileId clears the column for
     * the matched row.
     */
    public static final class WorkspaceProfileUpdateEntity {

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
