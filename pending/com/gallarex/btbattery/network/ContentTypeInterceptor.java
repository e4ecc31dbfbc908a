package com.gallarex.btbattery.network;

import cf.a0_2;
import cf.b0_2;
import cf.c0_2;
import cf.u_2;
import cf.v_2;

/** An interceptor that adds default Accept and Content-Type headers. */
public final class ContentTypeInterceptor implements u_2 {

  private static final v_2 DEFAULT_MEDIA_TYPE = v_2.a("application/json; charset=UTF-8");

  private final v_2 mediaType;

  /** Constructs a content type interceptor for the default media type. */
  public ContentTypeInterceptor() {
    this(DEFAULT_MEDIA_TYPE);
  }

  /**
   * Constructs a content type interceptor for the specified media type.
   *
   * @param mediaType the media type to add.
   */
  public ContentTypeInterceptor(v_2 mediaType) {
    this.mediaType = mediaType;
  }

  @Override
  public c0_2 a(u_2.a_2 chain) {
    // Stays null until a header is actually missing. A request that already carries every needed
    // header is then passed on as it is.
    a0_2.a_2 requestBuilder = null;

    boolean addAccept;
    boolean addContentType;
    // Methods not listed here, such as HEAD or OPTIONS, get neither header.
    switch (chain.h().f()) {
      case "GET":
      case "DELETE":
        addAccept = true;
        addContentType = false;
        break;
      case "POST":
      case "PUT":
      case "PATCH":
        addAccept = true;
        b0_2 body = chain.h().a();
        // Only a body without its own content type gets the default one.
        addContentType = body != null && body.b() == null;
        break;
      default:
        addAccept = false;
        addContentType = false;
        break;
    }

    if (addAccept) {
      requestBuilder = addHeaderIfAbsent(requestBuilder, chain.h(), "Accept", mediaType.toString());
    }

    if (addContentType) {
      requestBuilder = addHeaderIfAbsent(requestBuilder, chain.h(), "Content-Type", mediaType.toString());
    }

    // A builder exists only if at least one header was added.
    if (requestBuilder != null) {
      return chain.c(requestBuilder.a());
    } else {
      return chain.c(chain.h());
    }
  }

  /**
   * Adds the header only when the request has none of that name. A builder is started from the
   * request on the first add, then returned so that later adds reuse it.
   */
  private a0_2.a_2 addHeaderIfAbsent(
      a0_2.a_2 requestBuilder, a0_2 request, String name, String value) {
    if (request.c(name) == null) {
      if (requestBuilder == null) {
        requestBuilder = request.g();
      }
      requestBuilder.b(name, value);
    }

    return requestBuilder;
  }
}
