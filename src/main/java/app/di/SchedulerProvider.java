/*
 * Provides a DeviceRegistryAdapter that ServiceFactoryModule.createSchedulerService builds from
 * the device repository and the device.store DeviceStore, and rejects a null result.
 */
package app.di;

import app.device.DeviceRegistryAdapter;
import device.DeviceRepository;
import device.store.DeviceStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class SchedulerProvider implements Provider {
    public static DeviceRegistryAdapter provideScheduler(DeviceRepository repo, DeviceStore store) {
        return Preconditions.checkNotNullFromProvides(ServiceFactoryModule.createSchedulerService(repo, store));
    }
}
