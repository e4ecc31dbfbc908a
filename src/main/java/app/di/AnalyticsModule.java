/*
 * Hands out the ProfileBatteryStore that AppProviders.provideProfileBatteryStore creates for the
 * application, and rejects a null result with a NullPointerException instead of passing it on.
 */
package app.di;

import app.battery2.ProfileBatteryStore;
import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class AnalyticsModule implements Provider {
    public static ProfileBatteryStore provideAnalytics(MainApplication application) {
        return Preconditions.checkNotNullFromProvides(AppProviders.provideProfileBatteryStore(application));
    }
}
