/*
 * Builds an HTTPS GET request from a base URL, a parameter map and added headers, and runs it
 * synchronously. execute encodes the parameters into the URL through buildQuery and appendQuery,
 * opens the connection with 10-second connect and read timeouts, copies the headers, reads the
 * body as UTF-8 and wraps status and text in an HttpResponse. Headers are sent only if added with
 * addHeader before execute runs.
 */
package app.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.logging.AppLog;

/**
 * 外部接続する Http リクエスト情報を管理します。
 *
 */
@SuppressWarnings("all")
public class HttpRequest {

    /**
     * Query parameters; a null value is sent as an empty value, e.g. key=, and pair order follows
     * the map's own iteration order.
     */
    private final Map<String, String> params;

    /**
     * Filled by addHeader; a repeated key replaces the earlier value.
     */
    private final Map<String, String> headers;

    private final String url;

    public HttpRequest(final String url, final Map<String, String> params) {
        this.url    = url;
        this.params = params;
        this.headers = new HashMap<String, String>();
    }

    private String appendQuery(final String url, final Map<String, String> params) {
        String appendedQuery = buildQuery(params);
        if (appendedQuery.isEmpty()) return url;

        StringBuilder newUrl = new StringBuilder(url);
        if (url.contains("?")) {
            if (!url.endsWith("&")) {
                newUrl.append("&");
            }
            newUrl.append(appendedQuery);
        } else {
            newUrl.append("?").append(appendedQuery);
        }
        return newUrl.toString();
    }

    /**
     * Puts & only between pairs, so {a:1, b:null} yields a=1&b= and an empty map yields an empty
     * string.
     */
    private String buildQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        if (!it.hasNext()) {
            return sb.toString();
        }

        while (true) {
            Map.Entry<String, String> ent = it.next();
            StringBuilder pair = new StringBuilder();

            pair.append(encode(ent.getKey()));
            pair.append("=");

            if (ent.getValue() == null) {
                sb.append(pair.append("").toString());
            }
            else {
                sb.append(pair.append(encode(ent.getValue())).toString());
            }

            // 末尾にバインドされていなければ & でつなぐ
            if (!it.hasNext()) {
                break;
            }

            pair = new StringBuilder();
            pair.append("&");

            sb.append(pair.toString());
        }
        return sb.toString();
    }

    private static String encode(final String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads to end of stream in 8192-char chunks; the caller closes the stream.
     */
    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        final char[] buffer = new char[8192];
        final StringBuilder out = new StringBuilder();
        for (;;) {
            int rsz = reader.read(buffer, 0, buffer.length);
            if (rsz < 0) {
                break;
            }
            out.append(buffer, 0, rsz);
        }
        return out.toString();
    }

    /**
     * 本リクエストを実行（通信）します。
     * @return |HTTP応答データ|
     * @throws IOException
     */
    public HttpResponse execute() throws IOException {

        HttpsURLConnection urlConnection = null;
        InputStream inputStream = null;
        String responseText = null;
        int responseCode;

        try {
            String getUrl = appendQuery(this.url, this.params);
            AppLog.get().i("GET Request URL: " + getUrl);

            URL url = new URL(getUrl);
            // The cast requires an https URL.
            urlConnection = (HttpsURLConnection)url.openConnection();
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");

            //ヘッダー追加
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }
            urlConnection.connect();

            responseCode = urlConnection.getResponseCode();

            // Status 400 and above read the error stream, which may be null, leaving the response
            // text null.
            inputStream = responseCode >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
            if (inputStream != null) {
                responseText = readStream(inputStream);
            }
        } finally {
            // Runs on success and on exception, so the stream is closed and the connection
            // released either way.
            if (inputStream != null) {
                inputStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return new HttpResponse(responseCode, responseText);
    }

    /**
     * Returns this so calls can be chained before execute.
     */
    public HttpRequest addHeader(final String key, final String value) {
        this.headers.put(key, value);
        return this;
    }
}
