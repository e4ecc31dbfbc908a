package app.di;

import android.content.Context;
import app.device.mapping.BatteryFormatter;

public abstract class StorageProvider implements rd.a_2 {
    /**
     * Delegates to StorageModule.createStorage, which builds a new BatteryFormatter each time.
     */
    public static BatteryFormatter provideStorage(Context context) {
        return nc.c_2.c(StorageModule.createStorage(context));
    }
}
