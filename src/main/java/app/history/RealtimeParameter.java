package app.history;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One value of a stored snapshot: the field id, the value type code and the value as text.
 */
@Entity(tableName = "realtime_parameters")
public class RealtimeParameter {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "unique_id")
    public long uniqueId;
    @ColumnInfo(name = "parameter_id")
    public int parameterId;
    /**
     * Set by TagGroup.writeMembers to the id of the owning snapshot row.
     */
    @ColumnInfo(name = "data_id")
    public long dataId;
    @ColumnInfo(name = "value_type")
    public int valueType;
    @ColumnInfo(name = "value")
    public String value;
}
