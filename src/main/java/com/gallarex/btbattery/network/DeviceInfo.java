/*
 * Moshi-mapped device record returned by listDevices and listDevicesPage; the key constants serve
 * both as its JSON field names and, joined together, as a single field list.
 */
package com.gallarex.btbattery.network;

import com.google.common.base.Joiner;
import com.squareup.moshi.Json;

public class DeviceInfo {
    public static final String ADDRESS = "address";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String ID = "id";
    /**
     * Joins the four keys with commas in this order, giving "id,address,type,name".
     */
    public static final String NAMES = Joiner.on(',').join(DeviceInfo.ID, DeviceInfo.ADDRESS, DeviceInfo.TYPE, DeviceInfo.NAME);

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Json(name = ID)
    private final int id;
    @Json(name = ADDRESS)
    private final String address;
    @Json(name = TYPE)
    private final int type;
    @Json(name = NAME)
    private final String name;

    public DeviceInfo(int id, final String address, final int type, final String name) {
        this.id = id;
        this.address = address;
        this.type = type;
        this.name = name;
    }
}
