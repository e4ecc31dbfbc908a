/*
 * Static factories for networking and WorkManager setup: the API base URL; OkHttp interceptors for
 * authorization, content type, user agent and Chucker inspection; fixed timeout durations; and the
 * web pages for password reset and sign-up. The methods hold no state, and each call builds a
 * fresh object. The Provider wrapper classes in this package call them and add Dagger's null
 * check. provideAuthInterceptor looks the token up only when the interceptor asks for it, so
 * creating the interceptor does not itself read a token.
 */
package app.di;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import app.device.attributes.Session;
import com.gallarex.btbattery.network.AuthorizationInterceptor;
import com.gallarex.btbattery.network.ContentTypeInterceptor;
import com.gallarex.btbattery.network.UserAgentInterceptor;

import java.time.Duration;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.Locale;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.work.Configuration;
import com.chuckerteam.chucker.api.ChuckerInterceptor;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.internal.Version;

public abstract class NetworkModule {
    // User-Agent value: app id and version, Android release and device model, then the HTTP library's own agent.
    private static String buildUserAgent() {
        // The HTTP library's own agent string goes last in the joined result.
        final String interceptorUserAgent = Version.userAgent();
        // Locale.ROOT keeps the formatting independent of the device's language settings.
        final String mainUserAgent = String.format(Locale.ROOT, "%s/%s", "com.example.multidevices", "1.38.175");
        final String androidUserAgent = String.format(Locale.ROOT, "(Android %s; %s)", Build.VERSION.RELEASE, Build.MODEL);
        // The three parts are joined with single spaces, giving the shape "app/version (Android
        // release; model) library-agent".
        return Stream.of(mainUserAgent, androidUserAgent, interceptorUserAgent).collect(Collectors.joining(" "));
    }

    public static Configuration provideWorkManagerConfig(HiltWorkerFactory configuration) {
        // Each call builds a new Configuration that creates workers through the Hilt factory and
        // passes 4 as WorkManager's minimum logging level.
        return new Configuration.Builder().setWorkerFactory(configuration).setMinimumLoggingLevel(4).build();
    }

    // Authorizes requests with the session's bearer token.
    public static Interceptor provideAuthInterceptor(Session session) {
        // The token source is an anonymous class, so the Session is consulted each time the
        // interceptor asks for a token rather than once here.
        return new AuthorizationInterceptor(
                new AuthorizationInterceptor.TokenProvider() {
                    @Override
                    public String getTokenType() {
                        return "Bearer";
                    }

                    @Override
                    public Optional findAccessToken() {
                        // The method delegates to the session on every call, so later changes that
                        // the session reports are picked up by the same interceptor.
                        return session.getOptionalStatus();
                    }
                });
    }

    // Base URL of the remote API.
    public static HttpUrl provideBaseUrl() {
        // If relative paths are resolved against this URL, the trailing slash keeps "mc" in the
        // path.
        // The system property btbattery.api.url points the app at another server, such as the
        // stand-in in stubs/.
        return HttpUrl.get(System.getProperty("btbattery.api.url", "https://smart.example/api/v1/mc/"));
    }

    /**
     * A new Chucker interceptor is built on every call, using the Context the caller supplies.
     */
    public static ChuckerInterceptor provideHttpCache(Context context) {
        return new ChuckerInterceptor.Builder(context).build();
    }

    public static ContentTypeInterceptor provideApiErrorHandler() {
        return new ContentTypeInterceptor();
    }

    /**
     * 900 seconds, which is 15 minutes.
     */
    public static Duration provideSessionTimeout() {
        return Duration.ofSeconds(900);
    }

    /**
     * 300 seconds, which is five minutes.
     */
    public static Duration provideRefreshTimeout() {
        return Duration.ofSeconds(300);
    }

    /**
     * 600 seconds, which is ten minutes.
     */
    public static Duration provideLoginTimeout() {
        return Duration.ofSeconds(600);
    }

    /**
     * 15 seconds, much shorter than the other durations in this class.
     */
    public static Duration provideRequestTimeout() {
        return Duration.ofSeconds(15);
    }

    /**
     * Uri.parse does not validate its input, so this only wraps the fixed address as a Uri.
     */
    public static Uri provideForgotPasswordUri() {
        return Uri.parse("https://smart.example/user/forgot");
    }

    public static Uri provideRegisterUri() {
        return Uri.parse("https://smart.example/user/register");
    }

    /**
     * The user agent is computed once, when the interceptor is created, and then stays fixed
     * inside that instance because it is passed as a String.
     */
    public static UserAgentInterceptor provideHeaderInterceptor() {
        return new UserAgentInterceptor(buildUserAgent());
    }
}
