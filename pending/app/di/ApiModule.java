package app.di;

import api.PowerManager2;

public abstract class ApiModule implements rd.a_2 {
    public static PowerManager2 provideApi(rd.a_2 httpClientProvider) {
        // httpClientProvider is passed as is to AppProviders.createPowerManager and is not
        // resolved here.
        return nc.c_2.c(AppProviders.createPowerManager(httpClientProvider));
    }
}
