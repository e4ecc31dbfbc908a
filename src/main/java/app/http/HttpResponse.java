package app.http;

/**
 * The answer to an HttpRequest: the HTTP status code and the body text, which is null when the
 * server sent none.
 */
public class HttpResponse {

    private final int responseCode;

    private final String responseText;

    public HttpResponse(final int responseCode, final String responseText) {
        this.responseCode = responseCode;
        this.responseText = responseText;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseText() {
        return responseText;
    }
}
