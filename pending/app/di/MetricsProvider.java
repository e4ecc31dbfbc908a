package app.di;

import com.gallarex.btbattery.MainApplication;
import devices.model.DeviceStore;

public abstract class MetricsProvider implements rd.a_2 {
    public static DeviceStore provideMetrics(MainApplication app) {
        // Returns devices.model.DeviceStore, not the device.store type that ConfigModule supplies.
        return nc.c_2.c(AppProviders.provideDeviceModelStore(app));
    }
}
