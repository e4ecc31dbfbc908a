/*
 * Moshi-mapped reply of createDevice and updateDevice carrying only the integer device id.
 */
package com.gallarex.btbattery.network;

import com.squareup.moshi.Json;

public class DeviceIdResponse {
    @Json(name = "id")
    private final int id;

    public int getId() {
        return id;
    }

    public DeviceIdResponse(int id) {
        this.id = id;
    }
}
