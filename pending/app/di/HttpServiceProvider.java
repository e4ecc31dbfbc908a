package app.di;

import com.gallarex.btbattery.network.ContentTypeInterceptor;

public abstract class HttpServiceProvider implements rd.a_2 {
    public static ContentTypeInterceptor provideHttpService() {
        // Delegates to NetworkModule.provideApiErrorHandler, which builds a new
        // ContentTypeInterceptor.
        return nc.c_2.c(NetworkModule.provideApiErrorHandler());
    }
}
