package app.di;

public abstract class SessionModule implements rd.a_2 {
    /**
     * Forwards the client, base URL and converter factory unchanged to
     * NetworkClientProviders.createHttpClient.
     */
    public static vf.k0_2 provideSession(cf.x_2 client, cf.t_2 baseUrl, q6.r_2 converterFactory) {
        return nc.c_2.c(NetworkClientProviders.createHttpClient(client, baseUrl, converterFactory));
    }
}
