/*
 * Request body for createHub that names the hub by a display name, a model and an identifier, sent
 * under the JSON keys device_name, device_model and device_id. Both the constructor and the
 * builder setters reject null with NullPointerException.
 */
package com.gallarex.btbattery.network;

import lombok.NonNull;
import com.squareup.moshi.Json;

public class HubIdRequest {
    @Json(name = "device_name")
    private final String deviceName;
    @Json(name = "device_model")
    private final String deviceModel;
    @Json(name = "device_id")
    private final String deviceId;

    public static HubIdRequest.HubIdRequestBuilder builder() {
        return new HubIdRequestBuilder();
    }

    /**
     * The checks run in the order name, model, identifier, so when several arguments are null the
     * message names the first one; for example, new HubIdRequest(null, null, "x") reports name.
     */
    public HubIdRequest(@NonNull String name, @NonNull String model, @NonNull String identifier) {
        if (name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        } else if (model == null) {
            throw new NullPointerException("model is marked non-null but is null");
        } else if (identifier == null) {
            throw new NullPointerException("identifier is marked non-null but is null");
        } else {
            this.deviceName = name;
            this.deviceModel = model;
            this.deviceId = identifier;
        }
    }

    /**
     * Builder fields start as null. The setters reject null at once, but a field that was never
     * set is caught only when build passes it to the constructor; for example,
     * builder().name("a").build() throws for model.
     */
    public static class HubIdRequestBuilder {
        private String name;
        private String model;
        private String identifier;

        public HubIdRequest build() {
            return new HubIdRequest(this.name, this.model, this.identifier);
        }

        public HubIdRequest.HubIdRequestBuilder identifier(@NonNull String identifier) {
            if (identifier == null) {
                throw new NullPointerException("identifier is marked non-null but is null");
            } else {
                this.identifier = identifier;
                return this;
            }
        }

        public HubIdRequest.HubIdRequestBuilder model(@NonNull String model) {
            if (model == null) {
                throw new NullPointerException("model is marked non-null but is null");
            } else {
                this.model = model;
                return this;
            }
        }

        public HubIdRequest.HubIdRequestBuilder name(@NonNull String name) {
            if (name == null) {
                throw new NullPointerException("name is marked non-null but is null");
            } else {
                this.name = name;
                return this;
            }
        }

        /**
         * The constructor is package-private, so callers outside the package must start from
         * builder().
         */
        HubIdRequestBuilder() {
        }

        public String toString() {
            return "ApiModels.HubIdRequest.HubIdRequestBuilder(name=" + this.name + ", model=" + this.model + ", identifier=" + this.identifier + ")";
        }
    }
}
