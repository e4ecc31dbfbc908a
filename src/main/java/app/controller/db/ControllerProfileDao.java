/*
 * Abstract Room access for controller profiles, implemented by ControllerProfileDaoImpl; each read
 * builds new objects per call, and insert, update and delete each run in their own transaction
 * there.
 */
package app.controller.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Room access to the peldevik_controller_profiles table. Every profile row is identified by its
 * uuid primary key.
 */
@Dao
public abstract class ControllerProfileDao {

    @Delete
    public abstract void delete(ControllerProfile profile);

    @Query("SELECT * FROM peldevik_controller_profiles")
    public abstract List<ControllerProfile> getAll();

    /**
     * Fills each ControllerGroupPair with the profile uuid and, in its groupId field, the profile
     * name.
     */
    @Query("SELECT uuid, name FROM peldevik_controller_profiles")
    public abstract List<ControllerGroupPair> getProfileSummaries();

    // Find profile for specific controller UUID
    @Query("SELECT profile.* FROM peldevik_controller_profiles profile " +
           "INNER JOIN peldevik_controller_settings settings ON profile.uuid = settings.configuration_profile_uuid " +
           "AND settings.controller_uuid = :controllerUuid LIMIT 1")
    public abstract ControllerProfile findByControllerUuid(String controllerUuid);

    /**
     * Returns null when no profile has this uuid.
     */
    @Query("SELECT * FROM peldevik_controller_profiles WHERE uuid = :uuid")
    public abstract ControllerProfile findByUuid(String uuid);

    /**
     * A second insert with an existing uuid throws instead of overwriting the stored row.
     */
    @Insert
    public abstract void insert(ControllerProfile profile);

    /**
     * Returns 1 when the row with the profile's uuid was rewritten and 0 when none matched.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    public abstract int update(ControllerProfile profile);

}
