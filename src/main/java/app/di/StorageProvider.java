/*
 * Returns a BatteryFormatter created by StorageModule.createStorage for the given Context, adding
 * the Dagger null check that StorageModule lacks.
 */
package app.di;

import android.content.Context;
import app.device.mapping.BatteryFormatter;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class StorageProvider implements Provider {
    public static BatteryFormatter provideStorage(Context context) {
        return Preconditions.checkNotNullFromProvides(StorageModule.createStorage(context));
    }
}
