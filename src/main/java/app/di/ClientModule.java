/*
 * Provides the DeviceFeatureFactory that AppProviders.provideDeviceFeatureFactory builds from the
 * application, and throws a NullPointerException rather than returning null.
 */
package app.di;

import app.bluetooth.DeviceFeatureFactory;
import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ClientModule implements Provider {
    
    public static DeviceFeatureFactory provideClient(MainApplication application) {
        return Preconditions.checkNotNullFromProvides(AppProviders.provideDeviceFeatureFactory(application));
    }
}
