/*
 * Drives the peldevik group screen. It builds a GroupDetails from the group stored under groupKey,
 * pushes it to the view, and turns screen actions into router calls or repository writes.
 * Attaching the view registers listeners on the repositories, the event sources and the data
 * store. Each listener that reacts ends in refreshGroup, which rebuilds moonraysByName and
 * groupDetails from scratch. A load command from createPeldevik instead patches those two fields
 * through PeldevikStatusCallback, so it relies on refreshGroup having filled them. Detaching
 * cancels pending commands and removes the same listener instances that were added.
 */
package app.peldevik.group;

import app.battery.details.DeviceToController;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikDeviceEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.MoonraysGroupEntity;
import app.fenvivio.VisitableDevice;
import app.codec.DeviceLink;
import app.connection.SessionRegistry;
import app.device.mapping.ControllerEntityMapper;
import app.device3.ControllerTransform;
import app.transform.BatteryNameTransform;
import app.hub.HubDevice;
import app.hub.MultiplexedDevice;
import app.peldevik.BatteryCommands;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;
import app.observers.StateMachine;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDeviceType;
import device.store.DeviceStore;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import mvp.presenter.PresenterView;
import app.convert.Converter;
import remote.DataStore;
import presenter.BasePresenter;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PeldevikGroupPresenter extends BasePresenter implements PeldevikGroupView, DataStore.NotificationListener {

    /**
     * Resolves device ids in onDeviceChanged and supplies the config that builds load commands in
     * createPeldevik.
     */
    private final SessionRegistry requestFactory;
    /**
     * Data store this presenter registers itself with as a notification listener while a view is
     * attached.
     */
    private final DataStore listenerRegistry;
    /**
     * Holds the group under groupKey and its controllers; it is read on every refresh and written
     * when a peldevik leaves the group.
     */
    private final ControllerService peldevikRepository;
    /**
     * Maps a controller's logical id and category to its hosted device, whose silenced flag
     * filters members and gates adding.
     */
    private final DeviceStore statusRepository;
    private final DeviceLink groupEventSource;
    private final StateMachine countSource;
    /**
     * Turns a PeldevikGroup into the MoonraysGroupEntity shown on screen.
     */
    private final Converter groupConverter;
    /**
     * Turns a PeldevikController into the VisitableDevice entity used for the member list and for
     * status updates.
     */
    private final Converter peldevikConverter;
    /**
     * Holds load-command subscriptions so detaching can cancel them.
     */
    private final CompositeDisposable disposables;
    /**
     * Path of the group this presenter shows; also the key passed to the router and the key
     * cleared on removal.
     */
    private final String groupKey;

    /**
     * refreshGroup rebuilds both fields. PeldevikStatusCallback also replaces entries by label
     * after a load command finishes.
     */
    Map moonraysByName;
    GroupDetails groupDetails;
    /**
     * Any status change or clearing triggers a full refresh, whatever key it names.
     */
    private final ControllerService.StatusListener groupChangeListener = new ControllerService.StatusListener() {
        @Override
        public void onStatusChanged(String key) {
            PeldevikGroupPresenter.this.refreshGroup();
        }

        @Override
        public void onStatusCleared(String key) {
            PeldevikGroupPresenter.this.refreshGroup();
        }
    };
    /**
     * Only a removed setting refreshes; added and changed settings are ignored.
     */
    private final ControllerService.SettingListener peldevikChangeListener = new ControllerService.SettingListener() {
        @Override
        public void onSettingChanged(String key, String value) {
        }

        @Override
        public void onSettingRemoved(String key) {
            PeldevikGroupPresenter.this.refreshGroup();
        }

        @Override
        public void onSettingAdded(String key, String value) {
        }
    };
    /**
     * Refreshes when a device entry is added, because member filtering reads this store; plain
     * device updates are ignored.
     */
    private final DeviceStore.StoreListener statusListener = new DeviceStore.StoreListener() {
        @Override
        public void onDeviceUpdated(String entityId, DeviceCategory entityType) {
        }

        @Override
        public void onEntryAdded(HubDevice device) {
            PeldevikGroupPresenter.this.refreshGroup();
        }
    };
    /**
     * Kept as fields so detach removes the same instances that attach added; a method reference
     * written again at removal may be a different object.
     */
    private final DeviceLink.Callback groupIdListener = this::onGroupIdChanged;
    /**
     * The new index is ignored; any state change just rebuilds.
     */
    private final StateMachine.StateListener indexListener = this::onCountChanged;

    public PeldevikGroupPresenter(SessionRegistry requestFactory,
                                 DataStore listenerRegistry,
                                 ControllerService peldevikRepository,
                                 DeviceStore statusRepository,
                                 DeviceLink groupEventSource,
                                 StateMachine countSource,
                                 Converter groupConverter,
                                 Converter peldevikConverter,
                                 String groupKey) {
         this.requestFactory = requestFactory;
         this.listenerRegistry = listenerRegistry;
         this.peldevikRepository = peldevikRepository;
         this.statusRepository = statusRepository;
         this.groupEventSource = groupEventSource;
         this.countSource = countSource;
         this.groupConverter = groupConverter;
         this.peldevikConverter = peldevikConverter;
         this.groupKey = groupKey;
         // Created here rather than passed in, so each presenter owns and clears its own
         // subscriptions.
         this.disposables = new CompositeDisposable();
    }

    /**
     * Converts the controller and lets the entity's own type pick the visitor branch; only a
     * PeldevikEntity gets its syncing flag set and the member list patched.
     */
    private void updatePeldevikStatus(PeldevikController peldevik, boolean hasBoost) {
        VisitableDevice peldevikEntity = (VisitableDevice) peldevikConverter.convert(peldevik);

        peldevikEntity.accept(new PeldevikStatusCallback(this, hasBoost, peldevikEntity));
    }

    /**
     * If no group exists under groupKey nothing happens: the fields keep their previous values and
     * the view is not updated.
     */
    private void refreshGroup() {
        Optional peldevikGroup = peldevikRepository.findByPath(groupKey);
        if (peldevikGroup.isPresent()) {
            PeldevikGroup group = (PeldevikGroup) peldevikGroup.get();
            MoonraysGroupEntity mappedGroup = (MoonraysGroupEntity) this.groupConverter.convert(group);
            Collection deviceCollection = group.getMoonrays();
            Stream deviceStream = deviceCollection.stream();
            // Drops members whose hosted device is silenced; members with no device found are
            // kept.
            deviceStream = deviceStream.filter(device -> this.isNotDisabled((HostedDevice) device));
            ControllerEntityMapper mappingFunction = new ControllerEntityMapper(this.peldevikConverter);
            deviceStream = deviceStream.map(mappingFunction);
            // Sorts by the device entity's name, so a member converted to any other entity type
            // throws here and aborts the refresh.
            deviceStream = deviceStream.sorted(Comparator.comparing(new PeldevikDescriptionFunction(this)));
            List deviceList = (List) deviceStream.collect(Collectors.toList());
            // Computed over all members, including those filtered out above, and an empty group
            // also counts as all multiplexers. Example: three multiplexers, one silenced, give two
            // shown members and isStatisticAllowed false.
            boolean allMultiplexerDevices = deviceCollection.stream().allMatch(m -> isMultiplexerEntity((PeldevikController) m));

            // Keyed by BatteryNameTransform for later patching by PeldevikStatusCallback;
            // Collectors.toMap throws if two members yield the same key.
            this.moonraysByName = (Map) deviceList.stream()
                    .collect(Collectors.toMap(new BatteryNameTransform(), Function.identity()));
            // Built fresh each time, so any syncing state patched in earlier is replaced by what
            // the converter returns now.
            this.groupDetails = GroupDetails.builder()
                    .allowAddPeldevikToGroup(canAddPeldevik())
                    .group(mappedGroup)
                    .moonrays(deviceList)
                    .isStatisticAllowed(!allMultiplexerDevices)
                    .build();
            ((GroupDetailsView) this.view).showGroupDetails(this.groupDetails);
        }
    }

    /**
     * Only ids that resolve to the PeldevikController category trigger a refresh. Unknown ids and
     * other categories do nothing.
     */
    @Override
    public void onDeviceChanged(DeviceIdentifier id) {
        // A matching device is mapped to a controller and handed to PeldevikNameConsumer, whose
        // only effect is refreshGroup.
        this.requestFactory.findByKey(id)
                .filter(device -> isPeldevikController((HostedDevice) device))
                .map(new DeviceToController())
                .ifPresent(new PeldevikNameConsumer(this));
    }

    // True if there is a non-multiplexer controller, or a multiplexer whose device is not silenced.
    private boolean canAddPeldevik() {
        // Example: two multiplexers and one plain controller return true at once; with only
        // multiplexers, true needs one whose device is found and not silenced; an empty repository
        // returns false.
        Collection deviceCollection = peldevikRepository.listIdentifiers();
        List deviceList = (List) deviceCollection.stream()
                .filter(device -> isNotMultiplexer((PeldevikController) device))
                .collect(Collectors.toList());
        if (!deviceList.isEmpty()) {
            return true;
        }
        // Multiplexers with no device in the status store are skipped rather than counted.
        return deviceCollection.stream().filter(device -> isMultiplexer((PeldevikController) device))
                .map(new ControllerLookupFunction(this))
                .filter(lookup -> ((Optional) lookup).isPresent())
                .map(new ControllerTransform())
                .anyMatch(controller -> isDisabledPeldevik((MultiplexedDevice) controller));
    }
    /**
     * Finds the hosted device by the controller's logical id and category; reached from outside
     * through findController.
     */
    private Optional lookupController(PeldevikController peldevik) {
        return this.statusRepository.findDeviceByAddress(peldevik.getLogicalId(), peldevik.getCategory());
    }

    /**
     * Puts the label in the message so a failed lookup in createPeldevik shows which entity was
     * missing.
     */
    private static IllegalStateException unknownControllerException(PeldevikEntity peldevik) {
        return new IllegalStateException("Unknown controller " + peldevik.getLabel());
    }

    private boolean isNotDisabled(HostedDevice device) {
        Optional controller = this.statusRepository.findDeviceByAddress(device.getLogicalId(), device.getCategory());
        // Example: no device found gives true, an unsilenced device true, a silenced one false.
        return controller.isEmpty() || !((MultiplexedDevice) controller.get()).isSilenced();
    }

    /**
     * Used in onDeviceChanged to ignore ids of other categories.
     */
    private static boolean isPeldevikController(HostedDevice device) {
        return device.getCategory() == DeviceCategory.PeldevikController;
    }

    private static boolean isNotMultiplexer(PeldevikController device) {
        return device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer;
    }

    private static boolean isMultiplexer(PeldevikController peldevik) {
        return peldevik.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer;
    }

    /**
     * Same test as isMultiplexer; removePeldevikFromGroup uses this one.
     */
    private static boolean isMultiplexerPeldevik(PeldevikController peldevik) {
        return peldevik.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer;
    }

    /**
     * Same test again, used for isStatisticAllowed in refreshGroup.
     */
    private static boolean isMultiplexerEntity(PeldevikController peldevik) {
        return peldevik.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer;
    }

    /**
     * Returns true for an unsilenced device. That is what lets canAddPeldevik return true for a
     * multiplexer.
     */
    private static boolean isDisabledPeldevik(MultiplexedDevice controller) {
        return !controller.isSilenced();
    }

    /**
     * The name itself is unused; any event rebuilds the whole state.
     */
    private void onGroupNameEvent(String newName) {
        refreshGroup();
    }

    private void onGroupIdChanged(String groupId) {
        refreshGroup();
    }

    private void onCountChanged(int index) {
        refreshGroup();
    }

    /**
     * Navigation actions pass only a label or groupKey to the router, casting the router field to
     * PeldevikGroupCommands on each call.
     */
    @Override
    public void showPeldevikAdded(VisitableDevice peldevik) {
        ((PeldevikGroupCommands) this.router).onPeldevikAdded(peldevik.getLabel());
    }

    @Override
    public void showGroupCreated() {
        ((PeldevikGroupCommands) this.router).onGroupSelected(this.groupKey);
    }

    @Override
    public void showControllerAttached(PeldevikEntity controller) {
        ((PeldevikGroupCommands) this.router).onControllerAttached(controller.getLabel());
    }

    @Override
    public void showGroupAttached(PeldevikBoostEntity peldevik) {
        ((PeldevikGroupCommands) this.router).onPeldevikAttached(peldevik.getLabel());
    }

    /**
     * Goes straight to the view instead of the router.
     */
    @Override
    public void showPeldevikDetails(VisitableDevice peldevik) {
        ((GroupDetailsView) this.view).displayPeldevik(peldevik);
    }

    @Override
    public void removePeldevikFromGroup(VisitableDevice peldevik) {
        // Writes the group key under the peldevik's label before checking what is left in the
        // group.
        this.peldevikRepository.setValue(peldevik.getLabel(), this.groupKey);
        // Example: if values remain, the group survives unless every controller under the key
        // prefix is a multiplexer and the status store removes them all; an empty result goes
        // straight to discarding.
        if (this.peldevikRepository.listValuesFor(this.groupKey).size() != 0) {
            Collection controllers = this.peldevikRepository.listForPrefix(this.groupKey);
            if (!controllers.stream().allMatch(peldevikController -> isMultiplexerPeldevik((PeldevikController) peldevikController)) ||
                    !this.statusRepository.removeAll(new ArrayList<>(controllers))) {
                return;
            }
        }
        // Reached when nothing is left or all remaining multiplexers were removed; the group is
        // dropped and the router told it is empty.
        this.peldevikRepository.discard(this.groupKey);
        ((PeldevikGroupCommands) this.router).onGroupEmptied();
    }

    @Override
    public void createPeldevik(PeldevikEntity peldevik) {
        // Looks the controller up by label and throws IllegalStateException naming it if none
        // exists.
        PeldevikController controller = (PeldevikController) this.peldevikRepository.findNamedKey(peldevik.getLabel())
                .orElseThrow(() -> unknownControllerException(peldevik));
        // The tracker is built per call from the session config for this controller.
        BatteryCommands commands = this.requestFactory.getConfig().createConnectionTracker(controller);
        // The command asks for the opposite of the current load-port state. On subscribe the
        // entity is marked syncing; on error the view shows the error first and the flag is
        // cleared after. onErrorComplete keeps the error from reaching subscribe, and the
        // subscription stays in disposables until detach.
        this.disposables.add(
                commands.buildLoadCommand(!peldevik.isLoadPortEnabled())
                        .doOnSubscribe(sub -> onPeldevikSuccess(controller, (Disposable) sub))
                        .doOnError(error -> notifyError((Throwable) error))
                        .doOnError(error -> onPeldevikError(controller, (Throwable) error))
                        .onErrorComplete()
                        .subscribe());
    }

    /**
     * Runs at subscription, not at completion, so the entity shows syncing while the command is
     * pending.
     */
    private void onPeldevikSuccess(PeldevikController peldevik, Disposable subscription) {
        updatePeldevikStatus(peldevik, true);
    }

    private void onPeldevikError(PeldevikController peldevik, Throwable error) {
        updatePeldevikStatus(peldevik, false);
    }

    /**
     * The view field is cast to GroupDetailsView; showError is inherited through PageView.
     */
    private void notifyError(Throwable error) {
        ((GroupDetailsView) this.view).showError(error);
    }

    @Override
    public void showGroupRemoved() {
        ((PeldevikGroupCommands) this.router).onGroupDeleted(this.groupKey);
    }

    @Override
    public void showGroupChanged() {
        ((PeldevikGroupCommands) this.router).onGroupUpdated(this.groupKey);
    }

    /**
     * These three static accessors let the standalone Function and Consumer classes reach private
     * presenter methods.
     */
    public static String describePeldevik(PeldevikGroupPresenter ref, VisitableDevice peldevik) {
        return ref.resolvePeldevikName(peldevik);
    }

    public static void notifyGroupName(PeldevikGroupPresenter ref, String groupName) {
        ref.onGroupNameEvent(groupName);
    }

    public static Optional findController(PeldevikGroupPresenter ref, PeldevikController peldevik) {
        return ref.lookupController(peldevik);
    }


    /**
     * Only the two peldevik entity types have a name. Any other VisitableDevice throws, which
     * aborts the sort in refreshGroup.
     */
    private String resolvePeldevikName(VisitableDevice peldevik) {
        PeldevikDeviceEntity deviceEntity;
        if (peldevik instanceof PeldevikEntity) {
            deviceEntity = ((PeldevikEntity) peldevik).getDeviceEntity();
        } else if (peldevik instanceof PeldevikBoostEntity) {
            deviceEntity = ((PeldevikBoostEntity) peldevik).getDeviceEntity();
        } else {
            throw new IllegalStateException("Unknown Peldevik type: " + peldevik);
        }
        return deviceEntity.getName();
    }

    /**
     * Routes through registerListeners, which also performs the base attach.
     */
    @Override
    public void attachView(PresenterView view) {
        registerListeners((GroupDetailsView) view);
    }

    public void registerListeners(GroupDetailsView pageView) {
        // The base attach comes first so the view is set before refreshGroup shows details on it.
        super.attachView(pageView);
        this.peldevikRepository.addStatusListener(this.groupChangeListener);
        this.peldevikRepository.addSettingListener(this.peldevikChangeListener);
        this.statusRepository.addObserver(this.statusListener);
        this.groupEventSource.setCallback(this.groupIdListener);
        this.countSource.addStateListener(this.indexListener);
        this.listenerRegistry.addListener(this);
        // Fills groupDetails and moonraysByName at once instead of waiting for the first
        // notification.
        refreshGroup();
    }

    @Override
    public void detachView(PresenterView view) {
        unregisterListeners((GroupDetailsView) view);
    }

    public void unregisterListeners(GroupDetailsView view) {
        // Clearing first disposes pending load commands so their callbacks stop patching state
        // after detach.
        this.disposables.clear();
        this.listenerRegistry.removeListener(this);
        this.peldevikRepository.removeStatusListener(this.groupChangeListener);
        this.peldevikRepository.removeSettingListener(this.peldevikChangeListener);
        this.statusRepository.removeObserver(this.statusListener);
        this.groupEventSource.removeCallback(this.groupIdListener);
        this.countSource.removeStateListener(this.indexListener);

        // The base detach runs last, after every listener that could call back into the view is
        // gone.
        super.detachView(view);
    }

    public interface PeldevikPresenterFactory {
        PeldevikGroupPresenter create(String groupKey);
    }
}
