/*
 * Token pair that Moshi binds from the JSON keys token_type and access_token. Only the access
 * token has a getter; the type is stored but not exposed.
 */
package com.gallarex.btbattery.network;

import com.squareup.moshi.Json;

public class AuthToken {
    @Json(name = "token_type")
    private final String tokenType;

    @Json(name = "access_token")
    private final String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public AuthToken(String tokenType, String accessToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
    }
}
