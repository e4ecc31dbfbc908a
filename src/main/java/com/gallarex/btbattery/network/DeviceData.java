/*
 * Moshi-mapped body of getDeviceData holding a device id, a timestamp and a string-keyed map of
 * values of any type.
 */
package com.gallarex.btbattery.network;

import java.util.Map;

import lombok.NonNull;
import com.squareup.moshi.Json;

public class DeviceData {
    @Json(name = "id")
    private final int id;
    @Json(name = "timestamp")
    private final long timestamp;
    @Json(name = "data")
    private final Map <String, ?> data;

    public int getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map <String, ?> getData() {
        return data;
    }

    /**
     * The values parameter becomes the data field, which is read and written under the JSON key
     * data.
     */
    public DeviceData(int id, final long timestamp, @NonNull final Map <String, ?> values) {
        this.id = id;
        this.timestamp = timestamp;
        this.data = values;
    }
}
