/*
 * Logs in by sending the username and password as an HTTP Basic credential to the device API and
 * emits the access token string from the returned AuthToken.
 */
package app.usecase;

import okhttp3.Credentials;

import com.gallarex.btbattery.network.AuthToken;
import com.gallarex.btbattery.network.DeviceApi;

import domain.SingleUseCase;

import java.util.function.Function;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.Scheduler;

import timber.log.Timber;

@lombok.RequiredArgsConstructor
public class LoginUseCase extends SingleUseCase {

    private final DeviceApi api;
    private final Function errorMapper;
    private final Scheduler scheduler;

    /**
     * The token argument is not written to the log, only a fixed message.
     */
    private static void logSuccess(String accessToken) {
        Timber.tag("use-case-authorize").i("The login is successfully executed");
    }

    private static void logFailure(Throwable t) {
        Timber.tag("use-case-authorize").e(t, "Failed to authorize");
    }

    private SingleSource mapError(Throwable t) {
        return Single.error((Throwable) errorMapper.apply(t));
    }

    @Override
    protected Single buildUseCase(Object o) {
        return login((InParams) o);
    }

    /**
     * Errors are mapped by errorMapper before logging, and the token is delivered on the injected
     * scheduler.
     */
    protected Single login(InParams params) {
        return api
                .login(Credentials.basic(params.getUsername(), params.getPassword()))
                .map(token -> ((AuthToken) token).getAccessToken())
                .onErrorResumeNext(e -> mapError((Throwable) e))
                .doOnSuccess(s -> logSuccess((String) s))
                .doOnError(t -> logFailure((Throwable) t))
                .observeOn(scheduler);
    }

    /**
     * Lombok generates a builder and getters; neither field is checked for null here.
     */
    @lombok.Getter
    @lombok.Builder
    public static final class InParams {
        String username;
        String password;
    }
}
