package pir;

import app.devices2.DeviceRegistry;
import app.pir.PirLostListener;
import app.pir.PirNotifier;
import app.profile.WorkspaceProfileId;

import devices.model.DeviceStore;
import devices.model.FilteredDeviceStore;
import devices.model.ZalrevelPirDevice;

import presence.DeviceState;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;

/**
 * Battery-voltage warnings for the Zalrevel PIRs of the active workspace scope. A PIR whose
 * presence state reports a low battery gets one warning; it goes when the voltage recovers, when
 * the PIR leaves the scope or the store, and when the user asks for a recheck from the warning
 * (onPirLost), after which the next reading decides again.
 */
public class PirPresenceMonitor implements PirLostListener {
    private final DeviceRegistry presence;
    private final DeviceStore allPirs;
    private final PirNotifier notifier;
    private final app.reflect.DeviceState scopeSource;
    private final Set<String> notifiedPirs = new HashSet<>();
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * allPirs itself when no workspace profile is active, else the PIRs of that profile.
     */
    private devices.model.DeviceRegistry scope;

    private final DeviceRegistry.Listener presenceListener = new DeviceRegistry.Listener() {
        @Override
        public void onStateChanged(String address) {
            checkPir(address);
        }
    };

    private final devices.model.DeviceRegistry.DeviceListener storeListener = new devices.model.DeviceRegistry.DeviceListener() {
        @Override
        public void notifyRemoved(String logicalId) {
            clearNotification(logicalId);
        }
    };

    public PirPresenceMonitor(DeviceRegistry presence, DeviceStore allPirs, PirNotifier notifier, app.reflect.DeviceState scopeSource) {
        this.presence = presence;
        this.allPirs = allPirs;
        this.notifier = notifier;
        this.scopeSource = scopeSource;
    }

    @Override
    public void start() {
        scope = allPirs;
        // Warnings left from an earlier run are removed, so what is shown starts in sync.
        for (Object pir : allPirs.listDevices()) {
            notifier.removeNotification(((ZalrevelPirDevice) pir).getLogicalId());
        }
        notifiedPirs.clear();
        presence.addListener(presenceListener);
        allPirs.addListener(storeListener);
        subscriptions.add(scopeSource.getSubject().subscribe(value -> syncPirs()));
        syncPirs();
    }

    @Override
    public void stop() {
        presence.removeListener(presenceListener);
        allPirs.removeListener(storeListener);
        subscriptions.clear();
        scope = null;
    }

    /**
     * The recheck action of a warning: the warning goes, and the reading that follows the
     * reconnect posts it again if the battery is still low.
     */
    @Override
    public void onPirLost(String str) {
        Timber.tag("pir_voltage").d("Recheck of pir voltage: %s", str);
        notifiedPirs.remove(str);
        notifier.removeNotification(str);
    }

    private void syncPirs() {
        updateScope();
        for (Object pir : allPirs.listDevices()) {
            checkPir(((ZalrevelPirDevice) pir).getLogicalId());
        }
    }

    private void updateScope() {
        Optional primary = scopeSource.findPrimary();
        scope = primary.isPresent() ? new FilteredDeviceStore((WorkspaceProfileId) primary.get(), allPirs) : allPirs;
    }

    private void checkPir(String id) {
        DeviceState state = presence.getDevice(id);
        if (scope != null && scope.findDevice(id).isPresent() && state != null && state.isLowBattery()) {
            postNotification(id);
        } else {
            clearNotification(id);
        }
    }

    /**
     * Posts once per id while the id stays in notifiedPirs.
     */
    private void postNotification(String id) {
        if (notifiedPirs.add(id)) {
            Timber.tag("pir_voltage").d("Pir battery is low: %s", id);
            notifier.postNotification(id);
        }
    }

    /**
     * Removes only a warning that this monitor posted.
     */
    private void clearNotification(String id) {
        if (notifiedPirs.remove(id)) {
            notifier.removeNotification(id);
        }
    }
}
