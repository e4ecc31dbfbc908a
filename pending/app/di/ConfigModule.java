package app.di;

import com.gallarex.btbattery.MainApplication;
import device.store.DeviceStore;

public abstract class ConfigModule implements rd.a_2 {
    /**
     * Returns device.store.DeviceStore, while MetricsProvider supplies the devices.model type.
     */
    public static DeviceStore provideConfig(MainApplication app) {
        return nc.c_2.c(AppProviders.provideDeviceStore(app));
    }
}
