package app.di;

import app.reflect.DeviceState;
import com.gallarex.btbattery.MainApplication;

public abstract class AppComponentModule implements rd.a_2 {
    /**
     * Supplies the DeviceState whose isActive and findPrimary methods ServiceFactoryModule binds.
     */
    public static DeviceState provideAppComponent(MainApplication application) {
        return nc.c_2.c(AppProviders.provideDeviceState(application));
    }
}
