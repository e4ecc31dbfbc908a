/*
 * Builds the app.bluetooth.hubs HubScanner by calling AppProviders.createHubScanner with nine
 * arguments in order: scan callbacks, a hub notifier, the session registry, a store, the remote
 * DataStore, the device repository, the session, a timer and a permissions watcher. The
 * ScanCallbackRegistry parameter is the type that BluetoothSourceProvider returns. A null result
 * throws a NullPointerException.
 */
package app.di;

import app.bluetooth.hubs.HubScanner;
import app.bluetooth.hubs.HubNotifier;
import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import com.gallarex.btbattery.bluetooth.impl.ScanCallbackRegistry;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import remote.DataStore;
import device.DeviceRepository;
import device.store.DeviceStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class RepositoryModule implements Provider {
    public static HubScanner provideRepository(ScanCallbackRegistry scanCallbacks, HubNotifier notifier, SessionRegistry sessionRegistry, DeviceStore deviceStore, DataStore dataStore, DeviceRepository deviceRepository, Session session, Timer timer, PermissionsWatcher permissionsWatcher) {
        return Preconditions.checkNotNullFromProvides(AppProviders.createHubScanner(scanCallbacks, notifier, sessionRegistry, deviceStore, dataStore, deviceRepository, session, timer, permissionsWatcher));
    }
}
