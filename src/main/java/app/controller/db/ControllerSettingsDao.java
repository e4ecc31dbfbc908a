/*
 * Abstract Room access to peldevik_controller_settings: insert, update, and a lookup of one
 * settings row by controller_uuid, the column that ControllerProfileDao.findByControllerUuid joins
 * on.
 */
package app.controller.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

/**
 * Data Access Object for ControllerSettings entity.
 */
@Dao
public abstract class ControllerSettingsDao {

    // -----------------------------------------------------------------------
    // Basic CRUD
    // -----------------------------------------------------------------------

    @Insert
    public abstract void insertSettings(ControllerSettings settings);

    /**
     * Returns how many rows matched the entity's primary key, 0 when none did; ABORT makes a
     * constraint violation throw and undo the change.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    public abstract int updateSettings(ControllerSettings settings);

    // -----------------------------------------------------------------------
    // Query by controller UUID
    // -----------------------------------------------------------------------

    @Query("SELECT * FROM peldevik_controller_settings WHERE controller_uuid = :uuid")
    public abstract ControllerSettings findSettingsByControllerUuid(String uuid);

}
