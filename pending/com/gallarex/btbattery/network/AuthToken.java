package com.gallarex.btbattery.network;

import json.SerializedName;

/**
 * Token from JSON. The header value is built from token_type and access_token.
 */
public class AuthToken {
    @SerializedName(name = "token_type")
    private final String tokenType;

    @SerializedName(name = "access_token")
    private final String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public AuthToken(String tokenType, String accessToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
    }
}
