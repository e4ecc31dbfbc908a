package app.remotedevice.dao;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "remote_device_data")
public class DeviceData {
    /**
     * An id of 0 means not yet stored; the insert replaces it with the generated rowid.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;
    @ColumnInfo(name = "device_id")
    public long deviceId;
    @ColumnInfo(name = "timestamp")
    public long timestamp;
}
