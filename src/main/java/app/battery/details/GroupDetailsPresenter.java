package app.battery.details;

import app.battery.BatteryDetailsConfiguration;
import app.fenvivio.BatteryEntity;
import app.fenvivio.DeviceEntity;
import app.connection.SessionRegistry;
import app.convert.Converter;
import remote.DataStore;
import app.hub.HubDevice;
import app.hub.MultiplexedDevice;
import app.observers.StateMachine;
import app.device4.ProfileStore;
import app.reflect.DeviceState;
import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.BatteryStore;
import app.transform.BatteryNameTransform;
import app.device3.ControllerTransform;

import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDeviceType;
import device.store.DeviceStore;

import java.util.Optional;
import java.util.stream.Collectors;

import mvp.presenter.PresenterView;

import presenter.BasePresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Presenter coordinating the data stores and the battery group detail view.
 */
public class GroupDetailsPresenter extends BasePresenter
        implements GroupListener, BatteryStore.Observer, DeviceStore.StoreListener,
        DataStore.NotificationListener, ProfileStore.ProfileListener, StateMachine.StateListener {

    /**
     * Battery repository used for group lookups.
     */
    private final BatteryStore batteryRepository;
    /**
     * Device store exposing physical devices.
     */
    private final DeviceStore groupRepository;
    /**
     * Session registry providing hosted devices.
     */
    private final SessionRegistry eventBus;
    /**
     * Listener registry for notifications.
     */
    private final DataStore listenerRegistry;
    /**
     * Profile store supplying profile events.
     */
    private final ProfileStore observers;
    /**
     * State machine supplying state updates.
     */
    private final StateMachine monitor;
    /**
     * Converter translating domain objects into entities.
     */
    private final Converter converter;
    /**
     * Battery details configuration, set while a view is attached.
     */
    private BatteryDetailsConfiguration configuration;
    /**
     * Settings source for the details configuration.
     */
    private final DeviceState configurationSource;
    /**
     * Tracks battery names participating in the group to detect updates.
     */
    private Set batteryNames;
    /**
     * Group identifier targeted by the presenter.
     */
    private final String groupName;

    /**
     * Constructs group presenter.
     *
     * @param batteryRepository   repository surfacing battery and group records
     * @param groupRepository     device store
     * @param eventBus            session registry exposing hosted devices
     * @param listenerRegistry    registry notifying listeners
     * @param observers           profile store
     * @param monitor             state machine
     * @param converter           converter mapping domain entities
     * @param configurationSource settings source for the configuration
     * @param groupName           unique identifier for group scope
     */
    public GroupDetailsPresenter(
            BatteryStore batteryRepository, DeviceStore groupRepository, SessionRegistry eventBus,
            DataStore listenerRegistry, ProfileStore observers, StateMachine monitor,
            Converter converter, DeviceState configurationSource, String groupName) {
        this.batteryRepository = batteryRepository;
        this.groupRepository = groupRepository;
        this.eventBus = eventBus;
        this.listenerRegistry = listenerRegistry;
        this.observers = observers;
        this.monitor = monitor;
        this.converter = converter;
        this.configurationSource = configurationSource;
        this.groupName = groupName;
        // Starts empty, so onChanged ignores every name until refreshGroup has loaded the group.
        batteryNames = Collections.emptySet();
    }

    public static Optional resolveBattery(
            GroupDetailsPresenter groupDetailsPresenter, BatteryDevice batteryDevice) {
        // Static bridge that lets GroupBatteryMapper reach the private lookup.
        return groupDetailsPresenter.resolveBatteryDetails(batteryDevice);
    }

    // True when a non-multiplexer battery exists or a multiplexer battery's device is not silenced.
    private boolean shouldRefresh() {
        // Any non-multiplexer battery in the listed groups is enough for true. Only when all are
        // multiplexers does the device state decide.
        Collection collection = batteryRepository.listGroups();
        List list = (List) collection.stream()
                .filter(battery -> isNotMultiplexer((BatteryDevice) battery))
                .collect(Collectors.toList());
        if (!list.isEmpty()) {
            return true;
        }
        // Multiplexer batteries with no device-store entry are skipped, and one device that is not
        // silenced is enough. An empty collection gives false.
        return collection.stream()
                .filter(battery -> isMultiplexerBattery((BatteryDevice) battery))
                .map(new GroupBatteryMapper(this))
                .filter(optional -> ((Optional) optional).isPresent())
                .map(new ControllerTransform())
                .anyMatch(device -> isDisabled((MultiplexedDevice) device));
    }

    /**
     * Indicates whether battery is not a multiplexer.
     *
     * @param battery candidate battery
     * @return {@code true} when the battery is not a multiplexer
     */
    private static boolean isNotMultiplexer(BatteryDevice battery) {
        // Complement of isMultiplexerBattery; together they split every battery by type.
        return battery.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer;
    }

    /**
     * Indicates whether battery is a multiplexer.
     *
     * @param battery candidate battery
     * @return {@code true} when the battery references a multiplexer device type
     */
    private static boolean isMultiplexerBattery(BatteryDevice battery) {
        return battery.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer;
    }

    private Optional resolveBatteryDetails(BatteryDevice batteryDevice) {
        // Matches on the address of the battery among battery entries.
        return groupRepository.findDeviceByAddress(
                batteryDevice.getPhysicalDevice().deviceAddress(), batteryDevice.getCategory());
    }

    /**
     * Returns whether the multiplexed device is not silenced.
     *
     * @param multiplexedDevice multiplexed device under test
     * @return {@code true} when the device is not silenced
     */
    private static boolean isDisabled(MultiplexedDevice multiplexedDevice) {
        return !multiplexedDevice.isSilenced();
    }

    /**
     * Returns whether supplied device is a battery.
     *
     * @param device hosted device descriptor
     * @return {@code true} when device category equals battery
     */
    private static boolean isBattery(HostedDevice device) {
        return device.getCategory() == DeviceCategory.Battery;
    }

    /**
     * Indicates whether battery is a multiplexer.
     *
     * @param battery candidate battery
     * @return {@code true} when the battery references a multiplexer device type
     */
    private static boolean isMultiplexerBatteryInfo(BatteryDevice battery) {
        // Same test as isMultiplexerBattery, used by onBatteryRemoved.
        return battery.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer;
    }

    private void refreshGroup() {
        // A missing group is skipped silently here, while onGroupSelected throws for the same
        // case.
        Optional optional = batteryRepository.findGroupInProfile(groupName);
        if (optional.isPresent()) {
            // configuration is null unless a view is attached, and GroupViewState rejects null, so
            // this must only run while attached.
            FenviVio group = (FenviVio) optional.get();
            DeviceEntity entity = (DeviceEntity) converter.convert(group);
            // Copies the entity's batteries into a new list, which the view state then holds.
            List batteries = (List) entity.getBatteries().stream().collect(Collectors.toList());
            // Rebuilt on every refresh, so onChanged tracks only the current members.
            batteryNames = (Set) batteries.stream().map(new BatteryNameTransform())
                    .collect(Collectors.toSet());
            ((GroupDetailsView) view).showGroupState(GroupViewState.builder()
                    .setAllowAddBatteryToGroup(shouldRefresh())
                    .setGroup(entity.getGroup())
                    .setBatteries(batteries)
                    .setConfiguration(configuration)
                    .build()
            );
        }
    }

    @Override
    public void onBatteryRemoved(String name) {
        // Any removal reloads the group, whichever battery was removed.
        refreshGroup();
    }

    /**
     * Detaches presenter instance from view.
     *
     * @param presenterView view implementation maintaining callbacks
     */
    @Override
    public void detachView(PresenterView presenterView) {
        detachView(((GroupDetailsView) presenterView));
    }

    /**
     * Refreshes the group when a battery device of the group was updated.
     *
     * @param deviceIdentifier identifier of the updated device
     */
    @Override
    public void onDeviceChanged(DeviceIdentifier deviceIdentifier) {
        Optional optional = eventBus.findByKey(deviceIdentifier);
        // Non-battery devices are dropped. Battery names go to onChanged, which refreshes only for
        // group members.
        optional.filter(hostedDevice -> isBattery((HostedDevice) hostedDevice))
                .map(new DeviceToController())
                .ifPresent(new GroupNameConsumer(this));
    }

    @Override
    public void onStateChanged(int version) {
        // The state value is not used; every change reloads the group.
        refreshGroup();
    }

    /**
     * Binds view instance.
     *
     * @param presenterView UI instance implementing group detail contract
     */
    @Override
    public void attachView(PresenterView presenterView) {
        attachView(((GroupDetailsView) presenterView));
    }

    /**
     * Forwards the group to the router when adding a battery is allowed.
     */
    @Override
    public void onAddBatteryClicked() {
        // The click has no effect when shouldRefresh returns false.
        if (shouldRefresh()) {
            ((GroupActions) router).deleteGroup(groupName);
        }
    }

    /**
     * Instructs view to re-render the changed battery.
     *
     * @param battery changed battery
     */
    @Override
    public void onBatteryChanged(BatteryEntity battery) {
        ((GroupDetailsView) view).showBatteryChanged(battery);
    }

    /**
     * Attaches the view instance, registering presenter as listener for store and environment
     * changes before initiating UI refresh.
     *
     * @param view view contract bridging Android widgets and MVP orchestration layer
     */
    public void attachView(GroupDetailsView view) {
        super.attachView(view);
        // Must be set before refreshGroup, since GroupViewState rejects a null configuration.
        configuration = BatteryDetailsConfiguration.fromSettings(configurationSource);
        batteryRepository.addObserver(this);
        groupRepository.addObserver(this);
        observers.addListener(this);
        monitor.addStateListener(this);
        listenerRegistry.addListener(this);
        // Renders once right away. Later renders come from listener callbacks.
        refreshGroup();
    }

    /**
     * Detaches the view instance, tearing down all store listeners and resetting the configuration.
     *
     * @param view view currently bound to the presenter
     */
    public void detachView(GroupDetailsView view) {
        listenerRegistry.removeListener(this);
        monitor.removeStateListener(this);
        observers.removeListener(this);
        batteryRepository.removeObserver(this);
        groupRepository.removeObserver(this);
        super.detachView(view);
        // Cleared after detach, so refreshGroup must not run again until the next attachView.
        configuration = null;
    }

    /**
     * Responds to battery additions by reloading group state.
     *
     * @param name battery identifier
     */
    @Override
    public void onBatteryAdded(String name) {
        refreshGroup();
    }

    /**
     * Shows the name of the group, failing when the group is not present.
     */
    @Override
    public void onGroupSelected() {
        // Unlike refreshGroup, a missing group is an error here.
        Optional optional = batteryRepository.findGroupInProfile(groupName);
        if (!optional.isPresent()) {
            throw new IllegalStateException("Group is not present:" + groupName);
        }
        FenviVio group = (FenviVio) optional.get();
        ((GroupDetailsView) view).showGroupName(group.getName());
    }

    /**
     * Removes the battery from the group and deletes the group when it becomes empty or holds only
     * multiplexer batteries that the device store removed.
     *
     * @param battery battery removed from the group
     */
    @Override
    public void onBatteryRemoved(BatteryEntity battery) {
        // The device count below is read after this call, so it sees the store as this call left
        // it.
        batteryRepository.renameDevice(battery.getLabel(), groupName);
        // An empty group is deleted and the screen closed, and nothing else runs.
        if (batteryRepository.countDevices(groupName) == 0) {
            batteryRepository.deleteGroup(groupName);
            ((GroupActions) router).close();
            return;
        }
        Collection collection = batteryRepository.listDevicesInGroup(groupName);
        // If every remaining device is a multiplexer, all are removed from the device store. The
        // group is deleted and the screen closed only when removeAll returns true.
        if (collection.stream().allMatch(device -> isMultiplexerBatteryInfo((BatteryDevice) device))) {
            boolean removeAll = groupRepository.removeAll(
                    (List) new ArrayList<>(collection));
            if (removeAll) {
                batteryRepository.deleteGroup(groupName);
                ((GroupActions) router).close();
            }
        }
    }

    @Override
    public void onBatteryClicked(BatteryEntity battery) {
        ((GroupDetailsView) view).showBattery(battery);
    }

    @Override
    public void onEntryAdded(HubDevice hubDevice) {
        // Any hub entry reloads the group. BatteryDetailsPresenter, by contrast, compares
        // addresses first.
        refreshGroup();
    }

    /**
     * Reloads group view when a battery of the group reports a name event.
     *
     * @param name battery name
     */
    @Override
    public void onChanged(String name) {
        // Names missing from the last loaded batteryNames are ignored. Before the first refresh
        // the set is empty.
        if (batteryNames.contains(name)) {
            refreshGroup();
        }
    }

    @Override
    public void onDeviceUpdated(String name, DeviceCategory deviceCategory) {
    }
}
