/*
 * Moshi-mapped reply of createHub, carrying the hub id as a string under the key id.
 */
package com.gallarex.btbattery.network;

import com.squareup.moshi.Json;

public class HubResponse {
    @Json(name = "id")
    private final String id;

    public String getId() {
        return id;
    }

    public HubResponse(String id) {
        this.id = id;
    }
}
