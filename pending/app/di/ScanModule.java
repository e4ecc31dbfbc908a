package app.di;

import app.voltmeter3.ProfileStore;
import com.gallarex.btbattery.MainApplication;

public abstract class ScanModule implements rd.a_2 {
    /**
     * Supplies the ProfileStore that the monitor and realtime factories take as scanStore.
     */
    public static ProfileStore provideScan(MainApplication application) {
        return nc.c_2.c(AppProviders.provideProfileStore(application));
    }
}
