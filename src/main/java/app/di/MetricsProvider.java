/*
 * Provides the devices.model DeviceStore from AppProviders.provideSettingsStore for the
 * application; a null result throws a NullPointerException.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import devices.model.DeviceStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class MetricsProvider implements Provider {
    public static DeviceStore provideMetrics(MainApplication app) {
        return Preconditions.checkNotNullFromProvides(AppProviders.provideSettingsStore(app));
    }
}
