/*
 * Room data-access object for device readings and the parameter rows that belong to them. Its main
 * operation, upsert, saves one DeviceData and makes the stored parameter set match a given list.
 * It works in order: resolve the data row's id, stamp that id onto every parameter, then insert,
 * update or delete parameter rows. Room generates the abstract queries and writes that upsert
 * calls.
 */
package app.remotedevice.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

@Dao
public abstract class DeviceDataDao {
    @Transaction
    public void upsert(DeviceData deviceData, List<DeviceDataParameter> parameters) {
        // An id of 0 means not saved. Reuse the first stored row with the same deviceId, so that
        // repeated saves for one device update a row instead of adding another.
        if (deviceData.id == 0) {
            var ref = findFirstByDeviceId(deviceData.deviceId);
            if (ref == null) {
                deviceData.id = insertData(deviceData);
            } else {
                deviceData.id = ref.id;
                updateData(deviceData);
            }
        } else {
            updateData(deviceData);
        }
        // Each parameter needs the resolved row id before it is written, because findAllByDataId
        // matches on data_id.
        for (var parm : parameters) {
            parm.dataId = deviceData.id;
        }
        var ref = findAllByDataId(deviceData.id);
        // With nothing stored, every parameter is inserted and the generated ids are copied back
        // by index, in list order.
        if (ref.isEmpty()) {
            var ids = insertParameters(parameters);
            for (int i = 0; i < ids.length; i++) {
                parameters.get(i).id = ids[i];
            }
        } else {
            // Stored parameters matched by parameter id: new ones are inserted, matched ones updated, leftovers deleted
            var refMap = ref.stream().
                    collect(Collectors.toMap(parm -> parm.parameterId, Function.identity()));
            var newParms = new ArrayList<DeviceDataParameter>();
            var updParms = new ArrayList<DeviceDataParameter>();
            for (var parm : parameters) {
                // Removing each match leaves only the stored rows that are absent from the new
                // list, and those are deleted. Example: stored ids {1,2,3} and given ids {2,4}
                // give 4 inserted, 2 updated, and 1 and 3 deleted. If a parameterId repeats in the
                // given list, the second copy finds no match and is inserted. toMap throws
                // IllegalStateException if two stored rows share a parameterId.
                var refParm = refMap.remove(parm.parameterId);
                if (refParm == null) {
                    newParms.add(parm);
                } else {
                    // Copies the stored unique id so that the update's WHERE unique_id hits the
                    // existing row.
                    parm.id = refParm.id;
                    updParms.add(parm);
                }
            }
            if (!newParms.isEmpty()) {
                var ids = insertParameters(newParms);
                for (int i = 0; i < ids.length; i++) {
                    newParms.get(i).id = ids[i];
                }
            }
            if (!updParms.isEmpty()) {
                updateParameters(updParms);
            }
            if (!refMap.isEmpty()) {
                deleteParameters(refMap.values().stream().mapToLong(parm -> parm.id).toArray());
            }
        }
    }

    /**
     * ABORT makes a conflicting write throw. Inside upsert the exception leaves the outer
     * transaction unsuccessful, so every change made so far is rolled back.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    protected abstract long insertData(DeviceData values);

    /**
     * Returns null when no row exists, and upsert then inserts.
     */
    @Query("SELECT * FROM remote_device_data WHERE device_id = :deviceId LIMIT 1")
    public abstract DeviceData findFirstByDeviceId(long deviceId);

    @Query("SELECT * FROM remote_device_data_parameters WHERE data_id = :dataId")
    public abstract List<DeviceDataParameter> findAllByDataId(long dataId);

    @Query("SELECT * FROM remote_device_data WHERE device_id IN (:deviceIds)")
    public abstract List<DeviceData> findAllByDeviceId(long[] deviceIds);

    @Query("SELECT * FROM remote_device_data_parameters WHERE data_id IN (:dataIds)")
    public abstract List<DeviceDataParameter> findAllByDataIds(long[] dataIds);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    protected abstract long[] insertParameters(List<DeviceDataParameter> values);

    @Update(onConflict = OnConflictStrategy.ABORT)
    protected abstract void updateData(DeviceData values);

    @Update(onConflict = OnConflictStrategy.ABORT)
    protected abstract void updateParameters(List<DeviceDataParameter> values);

    @Query("DELETE FROM remote_device_data_parameters WHERE unique_id IN (:ids)")
    protected abstract void deleteParameters(long[] ids);
}
