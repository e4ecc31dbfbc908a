package app.di;

import android.content.Context;
import app.device.mapping.BatteryFormatter;

/**
 * Unlike the other modules here, this one does not implement Provider.
 */
public abstract class StorageModule {
    public static BatteryFormatter createStorage(Context context) {
        // Creates a new formatter on every call.
        return new BatteryFormatter(context);
    }
}
