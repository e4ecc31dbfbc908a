/*
 * Holds one string that Moshi binds from the JSON key license. With only a private constructor,
 * instances can be created from outside only reflectively.
 */
package com.gallarex.btbattery.network;

import com.squareup.moshi.Json;

public class License {
    @Json(name = "license")
    private final String license;

    public String getLicense() {
        return license;
    }

    private License(String license) {
        this.license = license;
    }
}
