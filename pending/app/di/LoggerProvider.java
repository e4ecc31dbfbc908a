package app.di;

import app.braromex.ProfileWriter;
import com.gallarex.btbattery.MainApplication;

public abstract class LoggerProvider implements rd.a_2 {
    public static ProfileWriter provideLogger(MainApplication application) {
        // Built from the application instance by AppProviders.provideProfileWriter.
        return nc.c_2.c(AppProviders.provideProfileWriter(application));
    }
}
