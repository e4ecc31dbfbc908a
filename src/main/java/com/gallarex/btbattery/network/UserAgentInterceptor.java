package com.gallarex.btbattery.network;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

/** An interceptor that sets the user agent http header. */
public final class UserAgentInterceptor implements Interceptor {

  private final String userAgent;

  /**
   * Constructs a user agent interceptor for the specified user agent.
   *
   * @param userAgent the user agent to add.
   */
  public UserAgentInterceptor(String userAgent) {
    this.userAgent = userAgent;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    // Unlike ContentTypeInterceptor, this does not check whether the request already has this
    // header.
    Request requestWithUserAgent =
        chain.request().newBuilder().header("User-Agent", userAgent)
            .build();

    return chain.proceed(requestWithUserAgent);
  }
}
