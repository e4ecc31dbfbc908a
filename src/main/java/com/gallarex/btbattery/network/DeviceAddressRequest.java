/*
 * Request body with a single address field, serialised by Moshi under the JSON key address. It can
 * be built through builder().setAddress(...).build() or with the public constructor.
 */
package com.gallarex.btbattery.network;

import com.squareup.moshi.Json;

public class DeviceAddressRequest {
    @Json(name = "address")
    private final String address;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String address;

        /**
         * Package-private constructor, so code outside this package gets a Builder only through
         * builder().
         */
        Builder() {
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        /**
         * If setAddress was never called, the request carries a null address.
         */
        public DeviceAddressRequest build() {
            return new DeviceAddressRequest(this.address);
        }

        @Override
        public String toString() {
            return "ApiModels.UpdateDeviceAddressRequest.UpdateDeviceAddressRequestBuilder(address=" + this.address + ")";
        }
    }

    public DeviceAddressRequest(String address) {
        this.address = address;
    }
}
