package app.di;

import android.content.Context;

public abstract class HttpCacheProvider implements rd.a_2 {
    public static m2.a_2 provideHttpCacheValue(Context context) {
        // Delegates to NetworkModule.provideHttpCache, building from the given context.
        return nc.c_2.c(NetworkModule.provideHttpCache(context));
    }
}
