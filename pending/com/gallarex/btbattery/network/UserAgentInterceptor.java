package com.gallarex.btbattery.network;

import cf.a0_2;
import cf.c0_2;
import cf.u_2;

/** An interceptor that sets the user agent http header. */
public final class UserAgentInterceptor implements u_2 {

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
  public c0_2 a(u_2.a_2 chain) {
    // Unlike ContentTypeInterceptor, this does not check whether the request already has this
    // header.
    a0_2 requestWithUserAgent =
        chain.h().g().b("User-Agent", userAgent)
            .a();

    return chain.c(requestWithUserAgent);
  }
}
