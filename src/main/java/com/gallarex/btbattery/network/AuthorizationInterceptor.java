/*
 * OkHttp interceptor that adds an Authorization header of the form "<type> <token>" to each
 * request that lacks one, taking both parts from a TokenProvider. A request that already has the
 * header is passed on unchanged. If the provider has no token, the request also goes out
 * unchanged, without the header.
 */
package com.gallarex.btbattery.network;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Optional;

public final class AuthorizationInterceptor implements Interceptor {
    private final TokenProvider tokenProvider;

    private Request addAuthorizationHeader(Request originalRequest, String tokenType, String accessToken) {
        Request.Builder builder = originalRequest.newBuilder();
        // header() replaces any existing value with that name. A type "Bearer" and token "abc"
        // give "Bearer abc".
        builder.header("Authorization", tokenType + " " + accessToken);
        return builder.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Optional<String> authorizationHeader = Optional.ofNullable(originalRequest.header("Authorization"));

        // Skip adding Authorization header if it's already present
        Request newRequest;

        if (!authorizationHeader.isPresent()) {
            Optional<String> accessToken = tokenProvider.findAccessToken();

            // getTokenType is read only after a token was found, in a separate call from
            // findAccessToken.
            newRequest = (accessToken.isPresent())
                    ? addAuthorizationHeader(originalRequest, tokenProvider.getTokenType(), accessToken.get())
                    : originalRequest;
        } else {
            newRequest = originalRequest;
        }

        return chain.proceed(newRequest);
    }

    /**
     * Source of credentials for the interceptor. An empty result from findAccessToken means
     * requests are sent without an Authorization header.
     */
    public interface TokenProvider {
        String getTokenType();

        Optional<String> findAccessToken();
    }

    public AuthorizationInterceptor(TokenProvider keychain) {
        this.tokenProvider = keychain;
    }
}
