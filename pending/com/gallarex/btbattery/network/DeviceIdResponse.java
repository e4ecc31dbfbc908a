package com.gallarex.btbattery.network;

/**
 * The id is an int that is later used as the device-id path parameter in DeviceApi.
 */
public class DeviceIdResponse {
    @q6.e_2(name = "id")
    private final int id;

    public int getId() {
        return id;
    }

    public DeviceIdResponse(int id) {
        this.id = id;
    }
}
