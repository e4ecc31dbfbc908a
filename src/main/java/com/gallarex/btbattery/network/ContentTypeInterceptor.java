package com.gallarex.btbattery.network;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.MediaType;

/** An interceptor that adds default Accept and Content-Type headers. */
public final class ContentTypeInterceptor implements Interceptor {

  private static final MediaType DEFAULT_MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

  private final MediaType mediaType;

  /** Constructs a content type interceptor for the default media type. */
  public ContentTypeInterceptor() {
    this(DEFAULT_MEDIA_TYPE);
  }

  /**
   * Constructs a content type interceptor for the specified media type.
   *
   * @param mediaType the media type to add.
   */
  public ContentTypeInterceptor(MediaType mediaType) {
    this.mediaType = mediaType;
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    // Stays null until a header is actually missing. A request that already carries every needed
    // header is then passed on as it is.
    Request.Builder requestBuilder = null;

    boolean addAccept;
    boolean addContentType;
    // Methods not listed here, such as HEAD or OPTIONS, get neither header.
    switch (chain.request().method()) {
      case "GET":
      case "DELETE":
        addAccept = true;
        addContentType = false;
        break;
      case "POST":
      case "PUT":
      case "PATCH":
        addAccept = true;
        RequestBody body = chain.request().body();
        // Only a body without its own content type gets the default one.
        addContentType = body != null && body.contentType() == null;
        break;
      default:
        addAccept = false;
        addContentType = false;
        break;
    }

    if (addAccept) {
      requestBuilder = addHeaderIfAbsent(requestBuilder, chain.request(), "Accept", mediaType.toString());
    }

    if (addContentType) {
      requestBuilder = addHeaderIfAbsent(requestBuilder, chain.request(), "Content-Type", mediaType.toString());
    }

    // A builder exists only if at least one header was added.
    if (requestBuilder != null) {
      return chain.proceed(requestBuilder.build());
    } else {
      return chain.proceed(chain.request());
    }
  }

  /**
   * Adds the header only when the request has none of that name. A builder is started from the
   * request on the first add, then returned so that later adds reuse it.
   */
  private Request.Builder addHeaderIfAbsent(
      Request.Builder requestBuilder, Request request, String name, String value) {
    if (request.header(name) == null) {
      if (requestBuilder == null) {
        requestBuilder = request.newBuilder();
      }
      requestBuilder.header(name, value);
    }

    return requestBuilder;
  }
}
