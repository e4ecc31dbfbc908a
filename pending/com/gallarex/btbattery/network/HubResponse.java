package com.gallarex.btbattery.network;

/**
 * The hub id is a String, unlike the int ids in DeviceIdResponse.
 */
public class HubResponse {
    @q6.e_2(name = "id")
    private final String id;

    public String getId() {
        return id;
    }

    public HubResponse(String id) {
        this.id = id;
    }
}
