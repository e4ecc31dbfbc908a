/*
 * Keeps the Peldevik updated-profile notices in step with controller, scope and silencing events,
 * using post and cancel calls on a PeldevikListener. start registers listeners on the session
 * registry, the controller store and the device store, and seeds the silenced set. It then
 * subscribes to the device-state subject, so each emission reconciles notices against the current
 * scope. Every callback shares three id sets: trackedControllers decides whether a notice may be
 * posted, notifiedControllers records posted ones so they are not posted again, and
 * silencedControllers forces withdrawal. Listener callbacks read activeScope, which updateScope
 * sets, and stop undoes the registration and clears all of this state.
 */
package peldevik;

import collections.SetFactory;

import component.Component;

import app.connection.SessionRegistry;

import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDeviceType;


import io.reactivex.disposables.CompositeDisposable;
import org.reactivestreams.Subscription;


import app.hub.HubDevice;
import app.switcher.HubDevicesFunction;
import app.hub.MultiplexedDevice;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import logging.Logger2;

import app.device.ControllerStatusMapper;

import app.braromex.ControllerService;
import app.braromex.ControllerStore;
import app.braromex.DeviceLookup;
import app.braromex.PeldevikController;

import app.profile.WorkspaceProfileId;

import app.reflect.Bindings;
import app.reflect.DeviceState;

import device.store.DeviceStore;

public class PeldevikMonitor implements Component, ControllerStateHandler {
    /**
     * Every controller, whatever the scope. It is the fallback scope and also the base that
     * DeviceLookup narrows.
     */
    private final ControllerStore allControllers;
    /**
     * Source of the silenced state. It is read once in initSilencedControllers and queried again
     * by PeldevikProfileListener.
     */
    private final DeviceStore profileSource;
    /**
     * Supplies the primary workspace profile that selects the scope, and the subject whose
     * emissions trigger reconcileControllers.
     */
    private final DeviceState scopeProvider;
    private final SessionRegistry registry;
    private final CompositeDisposable disposables;
    private final PeldevikListener notifier;
    /**
     * Ids whose notice handleProfile has marked as posted. Reconcile and status changes skip
     * these, and removeController drops an id so that a later event can post again.
     */
    private final Set notifiedControllers;
    /**
     * Ids reported by the store's id listener. handleProfile posts only for ids in this set.
     */
    private final Set trackedControllers;
    /**
     * Silenced PeldevikController ids. For these, handleProfile withdraws the notice instead of
     * posting one.
     */
    private final Set silencedControllers;
    private final DeviceStore.StoreListener profileListener = new PeldevikProfileListener();
    /**
     * Either allControllers or a DeviceLookup over the primary workspace profile, and null after
     * stop. Listener lookups go through it, so a controller outside the scope reads as absent.
     */
    private ControllerService activeScope;
    private final ControllerService.IdListener controllerAddedListener = new ControllerService.IdListener() {
        @Override
        public void onId(String controllerId) {
            // The id is tracked before the lookup, so a controller outside the current scope can
            // still get its notice once a later reconcile brings it into scope.
            trackedControllers.add(controllerId);
            Optional<PeldevikController> controller = activeScope.findNamedKey(controllerId);
            if (!controller.isPresent()) {
                return;
            }
            handleProfile(controller.get());
        }
    };

    private final SessionRegistry.RegistryListener deviceRemovedListener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(HostedDevice hostedDevice) {
            // Only PeldevikController devices matter here. For one of these, the id stops being
            // tracked and its notice is withdrawn.
            if (hostedDevice.getCategory() != DeviceCategory.PeldevikController) {
                return;
            }
            Logger2.tag("updated_peldevik_profile").info("Peldevik removed: %s", hostedDevice.getLogicalId());
            trackedControllers.remove(hostedDevice.getLogicalId());
            removeController(hostedDevice.getLogicalId());
        }

        @Override
        public void onUpdated(HostedDevice hostedDevice) {
        }

        public void onStateChanged(HostedDevice hostedDevice) {
        }
    };
    private final ControllerService.StatusListener updateListener = new ControllerService.StatusListener() {
        @Override
        public void onStatusCleared(String controllerId) {
        }

        @Override
        public void onStatusChanged(String controllerId) {
            Optional<PeldevikController> controller = activeScope.findNamedKey(controllerId);
            if (controller.isPresent()) {
                Logger2.tag("updated_peldevik_profile").info("Peldevik updated: %s", controllerId);
                // A controller that is already notified is left as it is. Otherwise handleProfile
                // may post for it now.
                if (notifiedControllers.contains(controllerId)) {
                    return;
                }
                handleProfile(controller.get());
                return;
            }
            // The controller is absent from the active scope, whether deleted or outside it, so
            // its notice is withdrawn and its id unmarked.
            Logger2.tag("updated_peldevik_profile").info("Peldevik is removed or out of scope: %s", controllerId);
            removeController(controllerId);
        }
    };
    private final ControllerService.SettingListener scopeListener = new ControllerService.SettingListener() {
        @Override
        public void onSettingRemoved(String controllerId) {
        }

        @Override
        public void onSettingChanged(String settingKey, String controllerId) {
            refreshController(controllerId);
        }

        @Override
        public void onSettingAdded(String settingKey, String controllerId) {
            refreshController(controllerId);
        }
    };

    /**
     * Only stores the dependencies and creates empty sets. Nothing is registered until start.
     */
    public PeldevikMonitor(ControllerStore controllerStore, DeviceStore deviceStore, DeviceState deviceState, PeldevikListener peldevikListener, SessionRegistry sessionRegistry) {
        this.allControllers = controllerStore;
        this.profileSource = deviceStore;
        this.scopeProvider = deviceState;
        this.notifier = peldevikListener;
        this.registry = sessionRegistry;
        this.disposables = new CompositeDisposable();
        this.notifiedControllers = SetFactory.createSet();
        this.trackedControllers = SetFactory.createSet();
        this.silencedControllers = SetFactory.createSet();
    }

    @Override
    public void onControllerDeleted(String controllerId) {
        // The id is untracked first, so a later event for it cannot post again until the id
        // listener reports it anew.
        this.trackedControllers.remove(controllerId);
        removeController(controllerId);
    }

    @Override
    public void start() {
        this.registry.addListener(this.deviceRemovedListener);
        this.allControllers.addIdListener(this.controllerAddedListener);
        this.allControllers.addStatusListener(this.updateListener);
        this.allControllers.addSettingListener(this.scopeListener);
        this.profileSource.addObserver(this.profileListener);
        // Silenced ids are seeded once from the store. After that, only PeldevikProfileListener
        // changes them.
        initSilencedControllers();
        // doOnSubscribe runs updateScope before any listener or reconcile, and reconcile calls
        // updateScope again, so activeScope is set before the out-of-scope diff. stop disposes
        // this subscription.
        this.disposables.add(this.scopeProvider.getSubject()
                .map(Bindings.bind(this.scopeProvider, state -> ((DeviceState) state).findPrimary()))
                .doOnSubscribe(subscription -> onScopeChanged((Subscription) subscription))
                .subscribe(value -> onRefresh(value)));
    }

    private void initSilencedControllers() {
        // Keeps only silenced devices of PeldevikController type. Collectors.toSet drops duplicate
        // ids.
        Set collect = ((Collection<HubDevice>) this.profileSource.listDevices()).stream().flatMap(new HubDevicesFunction())
                .filter(device -> isPeldevikController(device))
                .filter(MultiplexedDevice::isSilenced)
                .map(MultiplexedDevice::getIdentifier).collect(Collectors.toSet());
        this.silencedControllers.addAll(collect);
    }

    private static Stream streamDevices(HubDevice hubDevice) {
        return hubDevice.getDevices().stream();
    }

    private static boolean isPeldevikController(MultiplexedDevice multiplexedDevice) {
        return multiplexedDevice.getType() == DeviceCategory.PeldevikController;
    }

    private void onScopeChanged(Subscription subscription) {
        updateScope();
    }

    private void onRefresh(Object value) {
        reconcileControllers();
    }

    /**
     * Silenced wins and withdraws the notice. A tracked controller gets a notice chosen by its
     * physical type. A controller that is neither is left alone and stays unmarked.
     */
    private void handleProfile(PeldevikController peldevikController) {
        String identifier = peldevikController.getIdentifier();
        if (this.silencedControllers.contains(identifier)) {
            Logger2.tag("updated_peldevik_profile").info("Peldevik controller is silenced: %s", identifier);
            removeController(identifier);
            return;
        }
        if (this.trackedControllers.contains(identifier)) {
            // Peldevik and BlackPeldevik go to onControllerRemoved and PeldevikBoost goes to
            // onSuggestionCleared. Any other type posts nothing.
            switch (peldevikController.getPhysicalDevice().type()) {
                case Peldevik:
                case BlackPeldevik:
                    this.notifier.onControllerRemoved(identifier);
                    break;
                case PeldevikBoost:
                    this.notifier.onSuggestionCleared(identifier);
                    break;
                default:
                    break;
            }
            // The id is marked even when its type posted nothing, so the default case is not
            // retried by reconcile or by status changes.
            this.notifiedControllers.add(identifier);
        }
    }

    /**
     * Unmarks the id and then asks the listener to cancel; in PeldevikNotifier, onControllerAdded
     * cancels the updated-profile notice. This is also called for ids that were never notified.
     */
    private void removeController(String controllerId) {
        this.notifiedControllers.remove(controllerId);
        this.notifier.onControllerAdded(controllerId);
    }

    /**
     * The primary profile is read again on every call, so each reconcile sees the current one.
     * Example: a primary profile gives a DeviceLookup over it, and none gives allControllers
     * itself, which reconcileControllers detects by identity.
     */
    private void updateScope() {
        Optional<WorkspaceProfileId> findPrimary = this.scopeProvider.findPrimary();
        if (findPrimary.isPresent()) {
            Logger2.tag("updated_peldevik_profile").info("Changing to scope: %s", findPrimary.get());
            this.activeScope = new DeviceLookup(findPrimary.get(), this.allControllers);
            return;
        }
        Logger2.tag("updated_peldevik_profile").info("Changing to no scope");
        this.activeScope = this.allControllers;
    }

    /**
     * Only a notified controller found in the active scope is passed to StatusConsumer. A setting
     * change for any other id does nothing.
     */
    private void refreshController(String controllerId) {
        if (this.notifiedControllers.contains(controllerId)) {
            this.activeScope.findNamedKey(controllerId).ifPresent(new StatusConsumer(this));
        }
    }

    /**
     * Withdraws notices for controllers that left the scope, then handles every in-scope
     * controller not yet notified. Example: all = {A, B, C} and scope = {A, C}, so the map ends as
     * {B}. B is withdrawn, and A and C go to handleProfile unless already notified.
     */
    private void reconcileControllers() {
        Collection values;
        updateScope();
        Collection listAllKeys = this.activeScope.listAllKeys();
        // The identity check works because updateScope assigns allControllers itself when there is
        // no primary profile. With no scope, nothing can be out of scope.
        if (this.activeScope == this.allControllers) {
            values = Collections.emptyList();
        } else {
            // Controllers known overall but missing from the active scope
            Map map = (Map) this.allControllers.listAllKeys().stream()
                    .collect(Collectors.toMap(new ControllerStatusMapper(), Function.identity()));
            Stream stream = listAllKeys.stream();
            // Removing every in-scope key leaves only the out-of-scope controllers among the map's
            // values.
            stream.map(new ControllerStatusMapper()).forEach(map::remove);
            values = map.values();
        }
        Iterator it = values.iterator();
        while (it.hasNext()) {
            PeldevikController peldevikController = (PeldevikController) it.next();
            Logger2.tag("updated_peldevik_profile").info("Peldevik is out of scope: %s", peldevikController.getIdentifier());
            removeController(peldevikController.getIdentifier());
        }
        Iterator it2 = listAllKeys.iterator();
        while (true) {
            if (!it2.hasNext()) {
                return;
            }
            PeldevikController peldevikController2 = (PeldevikController) it2.next();
            // Without this check, every emission would post again for controllers already
            // notified.
            if (!this.notifiedControllers.contains(peldevikController2.getIdentifier())) {
                handleProfile(peldevikController2);
            }
        }
    }

    /**
     * Gives code outside the class access to streamDevices, which flattens one hub into its
     * devices.
     */
    public static Stream expandHub(HubDevice hubDevice) {
        return streamDevices(hubDevice);
    }

    /**
     * Lets code outside the class reach the private handleProfile under the same silencing and
     * tracking rules.
     */
    public static void applyProfile(PeldevikMonitor monitor, PeldevikController controller) {
        monitor.handleProfile(controller);
    }

    @Override
    public void stop() {
        this.registry.removeListener(this.deviceRemovedListener);
        this.allControllers.removeIdListener(this.controllerAddedListener);
        this.allControllers.removeStatusListener(this.updateListener);
        this.allControllers.removeSettingListener(this.scopeListener);
        this.profileSource.removeObserver(this.profileListener);
        // CompositeDisposable.clear disposes the subscription but leaves the container usable, so
        // a later start can add a new one.
        this.disposables.clear();
        // Only the bookkeeping is cleared; posted notices stay. A restart seeds
        // silencedControllers again from the store.
        this.notifiedControllers.clear();
        this.trackedControllers.clear();
        this.silencedControllers.clear();
        this.activeScope = null;
    }

    class PeldevikProfileListener implements DeviceStore.StoreListener {
        @Override
        public void onEntryAdded(HubDevice hubDevice) {
        }

        private PeldevikProfileListener() {
        }

        /**
         * ProfileRefreshConsumer uses this to reach the outer handleProfile.
         */
        void reapplyProfile(PeldevikController controller) {
            handleProfile(controller);
        }

        @Override
        public void onDeviceUpdated(String controllerId, DeviceCategory deviceCategory) {
            // Only multiplexer-type PeldevikControllers known to the controller store are
            // considered.
            if (deviceCategory != DeviceCategory.PeldevikController) {
                return;
            }
            // The lookup uses the full store, not the active scope, so the silenced state is
            // recorded even for controllers that are currently out of scope.
            Optional<PeldevikController> findController = PeldevikMonitor.this.allControllers.findNamedKey(controllerId);
            if (!findController.isPresent()) {
                return;
            }
            PeldevikController peldevikController = findController.get();
            if (peldevikController.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                return;
            }
            // Re-evaluate only when the silenced state actually changed
            boolean hasDeviceWithType = PeldevikMonitor.this.profileSource.hasDeviceWithType(peldevikController.getIdentifier(), peldevikController.getCategory());
            // Set add and remove return true only on a real change. Example: hasDeviceWithType is
            // true and the id is already silenced, so add returns false and nothing is
            // re-evaluated.
            if ((hasDeviceWithType && PeldevikMonitor.this.silencedControllers.add(peldevikController.getIdentifier())) || (!hasDeviceWithType && PeldevikMonitor.this.silencedControllers.remove(peldevikController.getIdentifier()))) {
                // This goes through the active scope, so an out-of-scope controller only changes
                // its set membership. A newly silenced controller has its notice withdrawn, and a
                // newly unsilenced tracked one may be posted.
                PeldevikMonitor.this.activeScope.findNamedKey(peldevikController.getIdentifier()).ifPresent(new ProfileRefreshConsumer(this));
            }
        }
    }
}
