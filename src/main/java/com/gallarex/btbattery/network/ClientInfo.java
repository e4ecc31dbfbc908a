/*
 * Immutable JSON body describing the calling application, its version and the device model,
 * written by Moshi under the keys application, version and model.
 */
package com.gallarex.btbattery.network;

import com.squareup.moshi.Json;

public class ClientInfo {
    @Json(name = "application")
    private final String application;
    @Json(name = "version")
    private final String version;
    @Json(name = "model")
    private final String model;

    /**
     * The only construction path from outside the class; appVersionName fills the version field.
     */
    public static ClientInfo create(String application, String appVersionName, String model) {
        return new ClientInfo(application, appVersionName, model);
    }

    private ClientInfo(String application, String version, String model) {
        this.application = application;
        this.version = version;
        this.model = model;
    }
}
