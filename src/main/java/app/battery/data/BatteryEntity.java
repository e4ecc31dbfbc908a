/*
 * Room entity for one row of the battery table, keyed by the non-null unique_id string.
 * workspaceProfileId is a boxed Long so that column can hold NULL.
 */
package app.battery.data;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "battery")
public class BatteryEntity {

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "unique_id")
    public String uniqueId;

    @ColumnInfo(name = "timestamp")
    public long timestamp;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "serial_number")
    public String serialNumber;


    @ColumnInfo(name = "connected")
    public boolean connected;

    @ColumnInfo(name = "workspace_profile_id")
    public Long workspaceProfileId;

    /**
     * Projection holding only unique_id, filled from full-row queries such as
     * BatteryDao.findBySerialNumber.
     */
    public static class BatteryEntityReference {

        @PrimaryKey
        @ColumnInfo(name = "unique_id")
        @NonNull
        public String uniqueId;
    }
}
