package com.gallarex.btbattery.network;

import json.SerializedName;

/**
 * Only the JSON field "license" is read. There is no public constructor.
 */
public class License {
    @SerializedName(name = "license")
    private final String license;

    public String getLicense() {
        return license;
    }

    private License(String license) {
        this.license = license;
    }
}
