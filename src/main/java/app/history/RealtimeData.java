package app.history;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored snapshot of a device's data, kept until it is sent to the server. Its values are the
 * RealtimeParameter rows whose dataId is this rowId.
 */
@Entity(tableName = "realtime_data")
public class RealtimeData {
    /**
     * An id of 0 means not yet stored; the insert replaces it with the generated rowid.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long rowId;
    /**
     * The id of the device's row in remote_devices.
     */
    @ColumnInfo(name = "device_id")
    public long deviceId;
    @ColumnInfo(name = "timestamp")
    public long timestamp;
    @ColumnInfo(name = "sent_as_partial")
    public boolean sentAsPartial;
}
