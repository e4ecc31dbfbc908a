package app.di;

import app.battery2.ProfileBatteryStore;
import com.gallarex.btbattery.MainApplication;

public abstract class AnalyticsModule implements rd.a_2 {
    /**
     * Supplies the ProfileBatteryStore that the monitor and realtime factories take as
     * batteryStore.
     */
    public static ProfileBatteryStore provideAnalytics(MainApplication application) {
        return nc.c_2.c(AppProviders.provideProfileBatteryStore(application));
    }
}
