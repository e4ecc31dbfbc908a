/*
 * Request body for createDevice, holding a device address, an integer type and a name under Moshi
 * JSON keys, built either directly or through the nested fluent builder.
 */
package com.gallarex.btbattery.network;

import com.squareup.moshi.Json;

public class DeviceInfoRequest {
    @Json(name = "address")
    private final String address;
    @Json(name = "type")
    private final int type;
    @Json(name = "name")
    private final String name;

    public static DeviceInfoRequestBuilder builder() {
        return new DeviceInfoRequestBuilder();
    }

    public DeviceInfoRequest(String address, int type, String name) {
        this.address = address;
        this.type = type;
        this.name = name;
    }

    /**
     * Mutable builder in which each setter returns the same instance for chaining, and build
     * copies the current values into a new request. No checks are made, so unset fields stay null,
     * or 0 for type.
     */
    public static class DeviceInfoRequestBuilder {
        private String address;
        private int type;
        private String name;

        public DeviceInfoRequest.DeviceInfoRequestBuilder address(String address) {
            this.address = address;
            return this;
        }

        public DeviceInfoRequest build() {
            return new DeviceInfoRequest(this.address, this.type, this.name);
        }

        public DeviceInfoRequest.DeviceInfoRequestBuilder name(String name) {
            this.name = name;
            return this;
        }

        public DeviceInfoRequest.DeviceInfoRequestBuilder type(int type) {
            this.type = type;
            return this;
        }

        /**
         * The constructor is package-private, so callers outside the package must start from
         * builder().
         */
        DeviceInfoRequestBuilder() {
        }

        public String toString() {
            return "ApiModels.DeviceInfoRequest.DeviceInfoRequestBuilder(address=" + this.address + ", type=" + this.type + ", name=" + this.name + ")";
        }
    }
}
