/*
 * Provides the voltmeter3 ProfileStore that AppProviders.provideProfileStore builds for the
 * application, and throws a NullPointerException on null.
 */
package app.di;

import app.voltmeter3.ProfileStore;
import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ScanModule implements Provider {
    public static ProfileStore provideScan(MainApplication application) {
        return Preconditions.checkNotNullFromProvides(AppProviders.provideProfileStore(application));
    }
}
