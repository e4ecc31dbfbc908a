package app.di;

public abstract class BaseUrlProvider implements rd.a_2 {
    public static cf.t_2 provideBaseUrlValue() {
        // Delegates to NetworkModule.provideBaseUrl, which parses one fixed URL.
        return nc.c_2.c(NetworkModule.provideBaseUrl());
    }
}
