package com.gallarex.btbattery.network;

import http.HttpRequest;
import http.HttpResponse;
import okhttp3.Interceptor;

import java.util.Optional;

/**
 * Adds "<tokenType> <accessToken>" as the Authorization header. A header that is already present
 * is never replaced.
 */
public final class AuthorizationInterceptor implements Interceptor {
    private final TokenProvider tokenProvider;

    private HttpRequest addAuthorizationHeader(HttpRequest originalRequest, String tokenType, String accessToken) {
        HttpRequest.Builder builder = originalRequest.newBuilder();
        builder.header("Authorization", tokenType + " " + accessToken);
        HttpRequest r = builder.build();
        return r;
    }

    @Override
    public HttpResponse intercept(Chain chain) {
        HttpRequest originalRequest = chain.request();
        Optional<String> authorizationHeader = Optional.ofNullable(originalRequest.header("Authorization"));

        // Skip adding Authorization header if it's already present
        HttpRequest newRequest;

        if (!authorizationHeader.isPresent()) {
            Optional<String> accessToken = tokenProvider.findAccessToken();

            // With no stored token, the request goes out unauthenticated instead of failing here.
            newRequest = (accessToken.isPresent())
                    ? addAuthorizationHeader(originalRequest, tokenProvider.getTokenType(), accessToken.get())
                    : originalRequest;
        } else {
            newRequest = originalRequest;
        }

        return chain.proceed(newRequest);
    }

    public interface TokenProvider {
        String getTokenType();

        Optional<String> findAccessToken();
    }

    public AuthorizationInterceptor(TokenProvider keychain) {
        this.tokenProvider = keychain;
    }
}
