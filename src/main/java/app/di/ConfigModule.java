/*
 * Returns the device.store DeviceStore that AppProviders.provideCachedDeviceStore creates for the
 * application, and throws a NullPointerException on null.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import device.store.DeviceStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ConfigModule implements Provider {
    public static DeviceStore provideConfig(MainApplication app) {
        return Preconditions.checkNotNullFromProvides(AppProviders.provideCachedDeviceStore(app));
    }
}
