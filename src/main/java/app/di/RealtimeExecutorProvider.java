/*
 * Produces a DeviceSyncMonitor by handing the session registry, device repository, timer, session
 * and an Executor, in that order, to AppProviders.createDeviceSyncMonitor. Dagger's Preconditions
 * turns a null result into a NullPointerException instead of injecting null.
 */
package app.di;

import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncMonitor;
import device.DeviceRepository;
import java.util.concurrent.Executor;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class RealtimeExecutorProvider implements Provider {
    public static DeviceSyncMonitor provideRealtimeExecutor(SessionRegistry sessionRegistry, DeviceRepository deviceRepository, Timer timer, Session session, Executor executor) {
        return Preconditions.checkNotNullFromProvides(AppProviders.createDeviceSyncMonitor(sessionRegistry, deviceRepository, timer, session, executor));
    }
}
