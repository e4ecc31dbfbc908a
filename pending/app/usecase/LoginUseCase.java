package app.usecase;

import cf.m_2;

import com.gallarex.btbattery.network.AuthToken;
import com.gallarex.btbattery.network.DeviceApi;

import domain.SingleUseCase;

import java.util.function.Function;

import oc.a0_2;
import oc.e0_2;
import oc.z_2;

import zf.a_2;

/**
 * Logs in and passes on only the access-token string, not the whole AuthToken. logSuccess receives
 * that string but does not write it to the log.
 */
@lombok.RequiredArgsConstructor
public class LoginUseCase extends SingleUseCase {

    private final DeviceApi api;
    private final Function errorMapper;
    private final z_2 scheduler;

    private static void logSuccess(String accessToken) {
        a_2.j("use-case-authorize").h("The login is successfully executed");
    }

    private static void logFailure(Throwable t) {
        a_2.j("use-case-authorize").c(t, "Failed to authorize");
    }

    private e0_2 mapError(Throwable t) {
        return a0_2.n((Throwable) errorMapper.apply(t));
    }

    @Override
    protected a0_2 buildUseCase(Object o) {
        return login((InParams) o);
    }

    protected a0_2 login(InParams params) {
        return api
                .login(m_2.a(params.getUsername(), params.getPassword()))
                .x(token -> ((AuthToken) token).getAccessToken())
                .A(e -> mapError((Throwable) e))
                .m(s -> logSuccess((String) s))
                .k(t -> logFailure((Throwable) t))
                .z(scheduler);
    }

    @lombok.Getter
    @lombok.Builder(setterPrefix = "set")
    public static final class InParams {
        String username;
        String password;
    }
}
