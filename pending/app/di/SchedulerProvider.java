package app.di;

import app.device.DeviceRegistryAdapter;
import device.DeviceRepository;
import device.store.DeviceStore;

public abstract class SchedulerProvider implements rd.a_2 {
    public static DeviceRegistryAdapter provideScheduler(DeviceRepository repo, DeviceStore store) {
        // Forwards the repository and store in order to createSchedulerService.
        return nc.c_2.c(ServiceFactoryModule.createSchedulerService(repo, store));
    }
}
