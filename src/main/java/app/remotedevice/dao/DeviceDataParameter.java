/*
 * Room entity for remote_device_data_parameters. Each row is one typed field of a reading, linked
 * through dataId to a remote_device_data id, and its text value may be null.
 */
package app.remotedevice.dao;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "remote_device_data_parameters")
public class DeviceDataParameter {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "unique_id")
    public long id;
    @ColumnInfo(name = "parameter_id")
    public int parameterId;
    @ColumnInfo(name = "data_id")
    public long dataId;
    @ColumnInfo(name = "value_type")
    public int valueType;
    @ColumnInfo(name = "value")
    public String value;
}
