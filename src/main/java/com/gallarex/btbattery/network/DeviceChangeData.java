/*
 * Moshi-mapped reply of fetchChangedData holding a device id, a timestamp and a string-keyed map
 * of values of any type; only timestamp and data have getters.
 */
package com.gallarex.btbattery.network;

import java.util.Map;
import com.squareup.moshi.Json;

public class DeviceChangeData {
    @Json(name = "id")
    private final int id;
    @Json(name = "timestamp")
    private final long timestamp;
    @Json(name = "data")
    private final Map <String, ?> data;

    public long getTimestamp() {
        return timestamp;
    }

    public Map <String, ?> getData() {
        return data;
    }

    public DeviceChangeData(
            int id, final long timestamp, final Map <String, ?> data) {

        this.id = id;
        this.timestamp = timestamp;
        this.data = data;
    }
}
