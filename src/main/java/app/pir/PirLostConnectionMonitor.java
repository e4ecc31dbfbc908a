/*
 * Keeps one lost-connection notification per Zalrevel PIR in the current scope. The notification
 * is posted through LostConnectionNotifier while pirRepository reports the PIR lost, and removed
 * once it is not. Three inputs drive it: pirDataListener reacts to per-PIR state changes,
 * scopeListener reacts to allPirs removals, and each scopeSource emission runs syncPirs, which
 * recomputes scope and reconciles the PIRs. levelsByPir and notifiedPirs are shared by all paths:
 * a level entry makes a lost PIR eligible for posting, and notifiedPirs guards against posting
 * twice. start registers the inputs and clears leftover notifications; stop detaches them and
 * drops scope.
 */
package app.pir;

import com.gallarex.btbattery.services.MapKeyRemover;

import app.device.DeviceIdFunction;


import app.profile.WorkspaceProfileId;

import app.reflect.Bindings;

import presence.DeviceState;

import component.Component;

import devices.model.DeviceRegistry;
import devices.model.DeviceStore;
import devices.model.FilteredDeviceStore;
import devices.model.ZalrevelPirDevice;
import devices.model.RefreshInterval;
import devices.model.ScheduledDevice;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.google.common.collect.Maps;
import io.reactivex.disposables.CompositeDisposable;
import org.reactivestreams.Subscription;
import timber.log.Timber;

public class PirLostConnectionMonitor implements Component {
    /**
     * Either allPirs itself or a FilteredDeviceStore over it for the primary profile; null until
     * the subscription in start first calls updateScope, and again after stop.
     */
    private DeviceRegistry scope;
    /**
     * Maps a PIR id to the RefreshInterval shown in its notification. postNotification posts
     * nothing for an id without an entry; entries are added when a PIR is seen lost and removed
     * when it is seen connected.
     */
    private final Map levelsByPir = Maps.newHashMap();
    /**
     * Ids whose notification is currently posted; an id is checked here before posting, so a
     * listed PIR is not notified a second time.
     */
    private final List notifiedPirs = new ArrayList();
    private final app.devices2.DeviceRegistry.Listener pirDataListener = new app.devices2.DeviceRegistry.Listener() {
        @Override
        public void onStateChanged(String str) {
            Timber.tag("pir_lost_connection").v("Pir data updated: %s", str);
            DeviceState state = pirRepository.getDevice(str);
            // Records the default interval the first time a PIR is seen lost, even when the PIR is
            // out of scope.
            if (state.isLost() && !levelsByPir.containsKey(str)) {
                levelsByPir.put(str, defaultLevelProvider.getInterval());
            }
            Optional device = scope.findDevice(str);
            // A removed or out-of-scope PIR is only logged here; its notification and level entry
            // are left as they are.
            if (!device.isPresent()) {
                Timber.tag("pir_lost_connection").v("Pir is removed or out of scope: %s", str);
            } else if (state.isLost()) {
                if (!notifiedPirs.contains(str)) {
                    postNotification((ZalrevelPirDevice) device.get());
                }
            } else {
                // Reconnected: the notification is cleared and the level entry dropped, so a later
                // loss starts again from the default interval.
                clearNotification(str);
                levelsByPir.remove(str);
            }
        }
    };
    private final DeviceRegistry.DeviceListener scopeListener = new DeviceRegistry.DeviceListener() {
        @Override
        public void notifyRemoved(String str) {
            Optional device = scope.findDevice(str);
            DeviceState state = pirRepository.getDevice(str);
            // Reposts only when the PIR is still in scope and lost, and postNotification still
            // needs a levelsByPir entry, which this listener never adds; in every other case the
            // notification is cleared.
            if (device.isPresent() && state.isLost()) {
                Timber.tag("pir_lost_connection").v("Pir updated: %s", str);
                postNotification((ZalrevelPirDevice) device.get());
                return;
            }
            Timber.tag("pir_lost_connection").v("Pir is removed or out of scope: %s", str);
            clearNotification(str);
        }
    };
    private final DeviceStore allPirs;
    private final LostConnectionNotifier notifier;
    private final app.devices2.DeviceRegistry pirRepository;
    private final app.reflect.DeviceState scopeSource;
    private final ScheduledDevice defaultLevelProvider;
    private final CompositeDisposable subscriptions;

    /**
     * Full reconciliation: recompute scope, clear PIRs outside it, then post or clear for each
     * in-scope PIR that is not already notified. PIRs that are already notified are left to
     * pirDataListener.
     */
    private void syncPirs() {
        updateScope();
        Collection listDevices = scope.listDevices();
        // PIRs that are known overall but not part of the current scope
        Collection outOfScope;
        // Identity comparison works because updateScope assigns allPirs itself when there is no
        // primary profile; in that case no PIR is out of scope.
        if (scope == allPirs) {
            outOfScope = Collections.emptyList();
        } else {
            // Builds an id-to-device map of all PIRs, then removes every in-scope id, so what
            // remains is out of scope. Example: all {A,B,C} with scope {A} leaves {B,C}.
            // Collectors.toMap throws IllegalStateException if two PIRs share an id.
            Map map = (Map) allPirs.listDevices().stream()
                    .collect(Collectors.toMap(new DeviceIdFunction(), Function.identity()));
            Stream stream = listDevices.stream().map(new DeviceIdFunction());
            stream.forEach(new MapKeyRemover(map));
            outOfScope = map.values();
        }
        // Out-of-scope PIRs lose their notification but keep any level entry.
        Iterator it = outOfScope.iterator();
        while (it.hasNext()) {
            ZalrevelPirDevice zalrevelPirDevice = (ZalrevelPirDevice) it.next();
            Timber.tag("pir_lost_connection").v("Zalrevel PIR is out of scope: %s", zalrevelPirDevice.getLogicalId());
            clearNotification(zalrevelPirDevice.getLogicalId());
        }
        Iterator it2 = listDevices.iterator();
        while (it2.hasNext()) {
            ZalrevelPirDevice zalrevelPirDevice2 = (ZalrevelPirDevice) it2.next();
            // Skipping already-notified PIRs avoids re-posting the same notification on every
            // sync.
            if (!notifiedPirs.contains(zalrevelPirDevice2.getLogicalId())) {
                DeviceState state = pirRepository.getDevice(zalrevelPirDevice2.getLogicalId());
                if (state.isLost()) {
                    if (!levelsByPir.containsKey(zalrevelPirDevice2.getLogicalId())) {
                        levelsByPir.put(zalrevelPirDevice2.getLogicalId(), defaultLevelProvider.getInterval());
                    }
                    postNotification(zalrevelPirDevice2);
                } else {
                    clearNotification(zalrevelPirDevice2.getLogicalId());
                    levelsByPir.remove(zalrevelPirDevice2.getLogicalId());
                }
            }
        }
    }

    /**
     * Runs on subscription, so scope is set before the first emission is handled.
     */
    private void onScopeUpdate(Subscription subscription) {
        updateScope();
    }

    /**
     * The emitted value is ignored; any scope emission triggers a full rescan.
     */
    private void onDataUpdate(Object obj) {
        syncPirs();
    }

    /**
     * Posts only for PIRs with a level entry that are not yet notified. A null stored level falls
     * back to the provider's current default. The id is added to notifiedPirs only after the
     * notifier call returns.
     */
    private void postNotification(ZalrevelPirDevice zalrevelPirDevice) {
        if (levelsByPir.containsKey(zalrevelPirDevice.getLogicalId())) {
            if (!notifiedPirs.contains(zalrevelPirDevice.getLogicalId())) {
                notifier.postNotification(zalrevelPirDevice.getLogicalId(), (RefreshInterval) Optional.ofNullable((RefreshInterval) levelsByPir.get(zalrevelPirDevice.getLogicalId())).orElse(defaultLevelProvider.getInterval()));
                notifiedPirs.add(zalrevelPirDevice.getLogicalId());
            }
        }
    }

    /**
     * Removes notifications for every known PIR, in or out of scope, so the notifier and
     * notifiedPirs start from nothing for those ids.
     */
    private void clearAllNotifications() {
        Collection<ZalrevelPirDevice> listDevices = allPirs.listDevices();
        for (ZalrevelPirDevice identifier : listDevices) {
            clearNotification(identifier.getLogicalId());
        }
    }

    /**
     * List.remove does nothing for an id that is not in notifiedPirs, and the notifier is asked to
     * remove regardless.
     */
    private void clearNotification(String str) {
        notifiedPirs.remove(str);
        notifier.removeNotification(str);
    }

    /**
     * A new FilteredDeviceStore is built on each call; only the primary profile decides the scope.
     */
    private void updateScope() {
        Optional findPrimary = scopeSource.findPrimary();
        if (findPrimary.isPresent()) {
            Timber.tag("pir_lost_connection").v("Changing to scope: %s", findPrimary.get());
            scope = new FilteredDeviceStore((WorkspaceProfileId) findPrimary.get(), allPirs);
            return;
        }
        Timber.tag("pir_lost_connection").v("Changing to no scope");
        scope = allPirs;
    }

    public PirLostConnectionMonitor(app.devices2.DeviceRegistry pirRepository, DeviceStore allPirs, LostConnectionNotifier lostConnectionNotifier, app.reflect.DeviceState scopeSource, ScheduledDevice defaultLevelProvider) {
        this.pirRepository = pirRepository;
        this.allPirs = allPirs;
        this.notifier = lostConnectionNotifier;
        this.scopeSource = scopeSource;
        this.defaultLevelProvider = defaultLevelProvider;
        this.subscriptions = new CompositeDisposable();
    }

    @Override
    public void start() {
        // clearAllNotifications runs before the subscription's first sync, so stale notifications
        // are gone before PIRs are reconciled.
        pirRepository.addListener(pirDataListener);
        allPirs.addListener(scopeListener);
        clearAllNotifications();
        // Each emission is mapped to the primary-profile lookup and then runs syncPirs through
        // onDataUpdate.
        this.subscriptions.add(scopeSource.getSubject().map(Bindings.bind(scopeSource, store -> ((app.reflect.DeviceState) store).findPrimary()))
                .doOnSubscribe(subscription -> onScopeUpdate((Subscription) subscription))
                .subscribe(obj -> onDataUpdate(obj)));
    }

    @Override
    public void stop() {
        // levelsByPir and notifiedPirs survive stop; a later start clears notifications again but
        // keeps the level entries.
        pirRepository.removeListener(pirDataListener);
        allPirs.removeListener(scopeListener);
        subscriptions.clear();
        this.scope = null;
    }
}
