/*
 * Provides the ProfileWriter that AppProviders.provideProfileWriter creates for the application,
 * and throws a NullPointerException if none is returned.
 */
package app.di;

import app.braromex.ProfileWriter;
import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class LoggerProvider implements Provider {
    public static ProfileWriter provideLogger(MainApplication application) {
        return Preconditions.checkNotNullFromProvides(AppProviders.provideProfileWriter(application));
    }
}
