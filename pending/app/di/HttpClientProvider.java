package app.di;

import app.device.attributes.Session;

public abstract class HttpClientProvider implements rd.a_2 {
    /**
     * Despite the name, this returns the session's bearer-token authorization interceptor.
     */
    public static cf.u_2 provideHttpClient(Session session) {
        return nc.c_2.c(NetworkModule.provideAuthInterceptor(session));
    }
}
