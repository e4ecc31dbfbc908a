package app.device3;

import android.content.res.Resources;

import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.battery2.ProfileBatteryStore;
import app.braromex.ControllerService;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.codec.DeviceLink;
import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;
import app.convert.Converter;
import app.convert.RecordMapperPair;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.device.mapping.DeviceStateMapper;
import app.device.mapping.GroupedDeviceMapper;
import app.device.mapping.HubStatusBuilder;
import app.device.mapping.LegacyBatteryMapper;
import app.device.mapping.StatusMapper;
import app.devices2.DeviceRegistry;
import app.devices5.DeviceLookup;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.fenvivio.BatteriesGroupEntity;
import app.fenvivio.BatteryEntity;
import app.fenvivio.Device;
import app.fenvivio.DeviceEntity;
import app.fenvivio.MoonraysGroupEntity;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.SmartSwitcherDeviceEntity;
import app.fenvivio.VisitableDevice;
import app.common.Labeled;
import app.fenvivio.VoltmeterDevice;
import app.fenvivio.ZalrevelPirDeviceEntity;
import app.hub.HubDevice;
import app.hub.MultiplexedDevice;
import app.switcher.HubDevicesFunction;
import app.observers.StateMachine;
import app.profile.ProfileRepository;
import app.profile.ProfileSummary;
import app.reflect.DeviceState;
import app.voltmeter3.ProfileStore;
import com.gallarex.btbattery.services.IntListener;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncListener;
import device.HostedDevice;
import device.events.DeviceEventSource;
import devices.model.DeviceStore;
import devices.model.ScheduledDevice;
import devices.model.ZalrevelPirDevice;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import licensing.LicenseChecker;
import api.errors.NetworkException;
import mvp.presenter.PresenterView;
import presenter.BasePresenter;
import remote.DataStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Home screen presenter: shows the batteries and battery groups of the (profile-scoped) store as
 * cards, renders again whenever a battery, its readings, a voltmeter's live status or a session
 * changes, and hands the card actions the view asks for back to the view. The static methods are
 * the bodies of its listeners and mappers.
 */
public final class DevicesPresenter extends BasePresenter implements DevicesView {

    /**
     * Builds the presenter from the stores and mappers of the screen; the rest comes from the graph.
     */
    public interface DevicesPresenterFactory {
        DevicesPresenter create(ScheduledDevice scheduledDevice, LicenseChecker licenseChecker,
                ProfileBatteryStore allBatteries, ProfileBatteryStore batteryStore, ControllerStore allControllers,
                ControllerStore controllerStore, DeviceLookup deviceLookup, ProfileStore voltmeterStore,
                ProfileRepository profileRepository, DeviceStore deviceStore, app.device4.ProfileStore statsStore,
                DeviceLink deviceLink, DeviceEventSource wakeLockManager, DeviceRegistry networkRegistry,
                IntListener intervalListener, DeviceStateMapper batteryMapper, GroupedDeviceMapper groupMapper,
                LegacyBatteryMapper legacyBatteryMapper, HubStatusBuilder voltmeterMapper, StatusMapper pirMapper,
                PermissionsWatcher permissionsWatcher);
    }

    /**
     * The name the component and the fragment's injector give the factory.
     */
    public interface Factory extends DevicesPresenterFactory {
    }

    private final SessionRegistry sessionRegistry;
    private final Converter controllerMapper;
    private final Converter controllerGroupMapper;
    private final LicenseChecker licenseChecker;
    private final Scheduler mainScheduler;
    private final BatteryStore batteryStore;
    private final ControllerStore controllerStore;
    private final DeviceLookup deviceLookup;
    private final DeviceStore deviceStore;
    private final ProfileStore voltmeterStore;
    private final device.registry.DeviceRegistry voltmeterStatus;
    private final app.device4.ProfileStore statsStore;
    private final DeviceLink deviceLink;
    private final DeviceSyncListener deviceSyncListener;
    private final Converter batteryMapper;
    private final Converter groupMapper;
    private final RecordMapperPair voltmeterMapper;
    private final device.store.DeviceStore hubStore;
    private final Converter switcherMapper;
    private final Converter pirMapper;
    private final DeviceEventSource connectionSnapshots;
    private final DeviceState workspace;
    private final ProfileRepository profileRepository;
    private DevicesViewState viewState = DevicesViewState.builder().build();

    private final BatteryStore.Observer batteryObserver = new BatteryStore.Observer() {
        @Override
        public void onBatteryAdded(String id) {
            // A battery stored while the app runs has its licence checked when it needs one.
            batteryStore.findDeviceInProfile(id)
                    .filter(battery -> licenseChecker.needsLicenseCheck(((HostedDevice) battery).getPhysicalDevice()))
                    .ifPresent(new BatteryEventSink(licenseChecker));
            render();
        }

        @Override
        public void onBatteryRemoved(String id) {
            render();
        }
    };

    /**
     * Controller and controller-group changes (a group made, a controller put in one) render again.
     */
    private final ControllerService.StatusListener controllerListener = new ControllerService.StatusListener() {
        @Override
        public void onStatusChanged(String id) {
            render();
        }

        @Override
        public void onStatusCleared(String key) {
            render();
        }
    };

    private final ControllerService.SettingListener controllerGroupListener = new ControllerService.SettingListener() {
        @Override
        public void onSettingChanged(String id, String path) {
            render();
        }

        @Override
        public void onSettingRemoved(String path) {
            render();
        }

        @Override
        public void onSettingAdded(String key, String value) {
            render();
        }
    };

    /**
     * A smart switcher or PIR sensor stored, changed or forgotten renders again.
     */
    private final DeviceLookup.ChangeListener switcherListener = logicalId -> render();

    private final devices.model.DeviceRegistry.DeviceListener pirListener = logicalId -> render();

    /**
     * A switcher's connection snapshot changed (its outputs, its signal): its card shows it.
     */
    private final DeviceEventSource.StringListener snapshotListener = logicalId -> render();

    /**
     * A battery's readings changed in the readings store (its charge, current, temperature): its
     * card shows them, rendered on the main thread.
     */
    private final app.device4.ProfileStore.ProfileListener readingsListener =
            logicalId -> DevicesPresenter.this.mainScheduler.scheduleDirect(DevicesPresenter.this::render);

    /**
     * A controller's live status changed (its voltages, current, charge stage): its card shows it,
     * rendered on the main thread.
     */
    private final DeviceLink.Callback controllerStatusListener =
            deviceId -> DevicesPresenter.this.mainScheduler.scheduleDirect(DevicesPresenter.this::render);

    /**
     * A voltmeter's live status changed (its voltage, charge, signal): its card shows it (the
     * voltmeter monitor reports on the main thread).
     */
    private final device.registry.DeviceRegistry.Listener voltmeterListener = address -> render();

    /**
     * A voltmeter stored or changed in the voltmeter store (a new one, its new name): its card
     * shows it, rendered on the main thread.
     */
    private final app.voltmeter3.ProfileService.ProfileListener voltmeterStoreListener =
            new app.voltmeter3.ProfileService.ProfileListener() {
        @Override
        public void onProfileAdded(String name) {
            DevicesPresenter.this.mainScheduler.scheduleDirect(DevicesPresenter.this::render);
        }

        @Override
        public void onProfileRemoved(String name) {
            DevicesPresenter.this.mainScheduler.scheduleDirect(DevicesPresenter.this::render);
        }
    };

    /**
     * A device's upload failed or went through again: the no-network item shows while any has
     * failed, rendered on the main thread (the sync monitor reports on its own).
     */
    private final DeviceSyncListener.SyncChangeCallback syncListener =
            () -> DevicesPresenter.this.mainScheduler.scheduleDirect(DevicesPresenter.this::render);

    /**
     * A battery's licence check started, ended or failed: its card shows it, rendered on the main
     * thread (the check ends on the network's).
     */
    private final LicenseChecker.LicenseListener licenseListener = new LicenseChecker.LicenseListener() {
        @Override
        public void onSuccess(HostedDevice device) {
            mainScheduler.scheduleDirect(DevicesPresenter.this::render);
        }

        @Override
        public void onFinished(HostedDevice device) {
            mainScheduler.scheduleDirect(DevicesPresenter.this::render);
        }

        @Override
        public void onError(HostedDevice device, Throwable error) {
            mainScheduler.scheduleDirect(DevicesPresenter.this::render);
        }
    };

    private final SessionRegistry.RegistryListener sessionListener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(HostedDevice device) {
            applyDeviceChange(DevicesPresenter.this, device);
        }

        @Override
        public void onRemoved(HostedDevice device) {
            applyDeviceChange(DevicesPresenter.this, device);
        }

        @Override
        public void onUpdated(HostedDevice device) {
            applyDeviceChange(DevicesPresenter.this, device);
        }
    };

    public DevicesPresenter(DeviceState sessionManager, device.store.DeviceStore deviceRegistry, DataStore database,
            device.registry.DeviceRegistry pirConfig, SessionRegistry sessionRegistry, ListenerRegistry listenerRegistry,
            Converter deviceStatusFormatter, Converter deviceSummaryBuilder, Session eventBus, Timer clock,
            StateMachine hubService, Resources resources, DeviceSyncListener deviceSyncListener, Scheduler scheduler,
            ScheduledDevice scheduledDevice, LicenseChecker licenseChecker, ProfileBatteryStore allBatteries,
            ProfileBatteryStore batteryStore, ControllerStore allControllers, ControllerStore controllerStore,
            DeviceLookup deviceLookup, ProfileStore voltmeterStore, ProfileRepository profileRepository,
            DeviceStore deviceStore, app.device4.ProfileStore statsStore, DeviceLink deviceLink, Object wakeLockManager,
            DeviceRegistry networkRegistry, IntListener intervalListener, Converter batteryMapper, Converter groupMapper,
            Converter legacyBatteryMapper, RecordMapperPair voltmeterMapper, Converter pirMapper,
            PermissionsWatcher permissionsWatcher) {
        this.sessionRegistry = sessionRegistry;
        this.controllerMapper = deviceStatusFormatter;
        this.controllerGroupMapper = deviceSummaryBuilder;
        this.licenseChecker = licenseChecker;
        this.mainScheduler = scheduler;
        this.batteryStore = batteryStore;
        this.controllerStore = controllerStore;
        this.deviceLookup = deviceLookup;
        this.deviceStore = deviceStore;
        this.voltmeterStore = voltmeterStore;
        this.voltmeterStatus = pirConfig;
        this.statsStore = statsStore;
        this.deviceLink = deviceLink;
        this.deviceSyncListener = deviceSyncListener;
        this.batteryMapper = batteryMapper;
        this.groupMapper = groupMapper;
        this.voltmeterMapper = voltmeterMapper;
        this.hubStore = deviceRegistry;
        this.switcherMapper = legacyBatteryMapper;
        this.pirMapper = pirMapper;
        this.connectionSnapshots = (DeviceEventSource) wakeLockManager;
        this.workspace = sessionManager;
        this.profileRepository = profileRepository;
    }

    public DevicesViewState getViewState() {
        return viewState;
    }

    @Override
    public void attachView(PresenterView pView) {
        super.attachView(pView);
        batteryStore.addObserver(batteryObserver);
        controllerStore.addStatusListener(controllerListener);
        controllerStore.addSettingListener(controllerGroupListener);
        sessionRegistry.addListener(sessionListener);
        licenseChecker.addListener(licenseListener);
        deviceLookup.addListener(switcherListener);
        deviceStore.addListener(pirListener);
        connectionSnapshots.addListener(snapshotListener);
        statsStore.addListener(readingsListener);
        deviceLink.setCallback(controllerStatusListener);
        voltmeterStatus.addListener(voltmeterListener);
        voltmeterStore.addListener(voltmeterStoreListener);
        deviceSyncListener.addSyncListener(syncListener);
        render();
    }

    @Override
    public void detachView(PresenterView pView) {
        batteryStore.removeObserver(batteryObserver);
        controllerStore.removeStatusListener(controllerListener);
        controllerStore.removeSettingListener(controllerGroupListener);
        sessionRegistry.removeListener(sessionListener);
        licenseChecker.removeListener(licenseListener);
        deviceLookup.removeListener(switcherListener);
        deviceStore.removeListener(pirListener);
        connectionSnapshots.removeListener(snapshotListener);
        statsStore.removeListener(readingsListener);
        deviceLink.removeCallback(controllerStatusListener);
        voltmeterStatus.removeListener(voltmeterListener);
        voltmeterStore.removeListener(voltmeterStoreListener);
        deviceSyncListener.removeSyncListener(syncListener);
        super.detachView(pView);
    }

    /**
     * Batteries that belong to a group show on their group's card, not on their own; a battery can
     * be added to a group when there are both, and a controller likewise. Charge-controller groups,
     * lone controllers and voltmeters, then the smart switchers and PIR sensors follow the
     * batteries. The link to the hidden devices shows while a hub's sub-device is hidden on the
     * hubs page, the no-network item while a device's upload has failed.
     */
    private void render() {
        // A hub's sub-device hidden (silenced) on the hubs page has no card, as in its group's card.
        Set<List<Object>> silenced = ((Collection<HubDevice>) hubStore.listDevices()).stream().flatMap(new HubDevicesFunction())
                .filter(MultiplexedDevice::isSilenced).map(device -> List.<Object>of(device.getIdentifier(), device.getType()))
                .collect(Collectors.toSet());
        Predicate<Object> isShown = device -> !silenced.contains(
                List.of(((HostedDevice) device).getLogicalId(), ((HostedDevice) device).getCategory()));
        // The store's battery groups, then its batteries that are in no group.
        List devices = (List) batteryStore.listDeviceGroups().stream().map(groupMapper::convert).collect(Collectors.toList());
        int groups = devices.size();
        ((Collection<BatteryDevice>) batteryStore.listGroups()).stream().filter(isShown)
                .map(battery -> withLicence(battery, new BatteryMapper(this).apply(battery)))
                .forEach(devices::add);
        boolean loneBatteries = devices.size() > groups;
        // Then the charge-controller groups and the controllers in no group.
        Collection controllerGroups = controllerStore.listEntries();
        Collection loneControllers = controllerStore.listIdentifiers();
        ((Collection<Object>) controllerGroups).stream().map(controllerGroupMapper::convert).forEach(devices::add);
        ((Collection<Object>) loneControllers).stream().filter(isShown).map(controllerMapper::convert).forEach(devices::add);
        // Then the voltmeters, without their voltage history.
        voltmeterStore.getProfiles().stream().filter(isShown)
                .map(voltmeter -> voltmeterMapper.convert(voltmeter, new VoltmeterDevice.BooleanHolder(false)))
                .forEach(devices::add);
        // Then the smart switchers and the PIR sensors.
        ((Collection<Object>) deviceLookup.getAll()).stream().filter(isShown).map(switcherMapper::convert).forEach(devices::add);
        ((Collection<Object>) deviceStore.listDevices()).stream().map(pirMapper::convert).forEach(devices::add);
        boolean hidden = !silenced.isEmpty();
        // The workspace profile picked in the drawer (the active one, whose devices the screen's
        // stores hold) gives the title and the card size; without one, the home card size.
        Optional<ProfileSummary> profile = workspace.getCurrentProfileId()
                .flatMap(id -> (Optional<ProfileSummary>) profileRepository.findProfile(id));
        viewState = viewState.toBuilder()
                .withTitle(profile.map(ProfileSummary::getName).orElse(null))
                .withDeviceCardSize(profile.map(ProfileSummary::getRank).orElse(workspace.getIndex()))
                .withDevices(devices)
                .withContainsDisabledDevices(hidden)
                .withAllowAddBatteryToGroup(groups > 0 && loneBatteries)
                .withAllowAddPeldevikToGroup(!controllerGroups.isEmpty() && !loneControllers.isEmpty())
                .withAllowMissingInternetConnection(deviceSyncListener.hasUnsyncedDevices())
                .build();
        if (view != null) {
            view.hideProgress();
            ((DeviceEditView) view).render(viewState);
        }
    }

    /**
     * A battery whose licence still needs a check shows on the no-licence card: while it is being
     * checked, and after a refusal, with the network hint when the check could not reach the server.
     */
    private Object withLicence(BatteryDevice battery, Object entry) {
        if (!licenseChecker.needsLicenseCheck(battery.getPhysicalDevice())) {
            return entry;
        }
        return UnlicensedDeviceEntity.builder().name(battery.getDisplayName()).entity((Device) entry)
                .isCheckingInProgress(licenseChecker.isChecking(battery))
                .hasNetworkFailure(licenseChecker.getLastError(battery).filter(NetworkException.class::isInstance).isPresent())
                .build();
    }

    static Object toBatteryEntry(DevicesPresenter presenter, BatteryDevice battery) {
        return presenter.batteryMapper.convert(battery);
    }

    static Object findHubForBattery(DevicesPresenter presenter, BatteryDevice battery) {
        return presenter.batteryStore.findGroupOfDevice(battery);
    }

    /**
     * A battery may be shown only while its licence needs no check.
     */
    static Object isPinVerified(DevicesPresenter presenter, BatteryEntity entity) {
        // findDeviceInProfile is the store's look-up of a battery by its id (findDevice looks up
        // groups).
        Optional battery = presenter.batteryStore.findDeviceInProfile(entity.getLabel());
        return battery.isPresent()
                && !presenter.licenseChecker.needsLicenseCheck(((HostedDevice) battery.get()).getPhysicalDevice());
    }

    static Object findPeldevikHub(DevicesPresenter presenter, PeldevikController controller) {
        return presenter.controllerMapper.convert(controller);
    }

    static Object findPeldevikController(DevicesPresenter presenter, PeldevikBoostEntity entity) {
        return presenter.controllerStore.findEntry(entity.getLabel());
    }

    static Object findBoostForDevice(DevicesPresenter presenter, PeldevikEntity entity) {
        return presenter.controllerStore.findEntry(entity.getLabel());
    }

    static Object findZalrevelPir(DevicesPresenter presenter, ZalrevelPirDeviceEntity entity) {
        return presenter.deviceStore.lookupStatus(entity.getLabel());
    }

    static Object findVoltmeterDevice(DevicesPresenter presenter, VoltmeterDevice entity) {
        return presenter.deviceLookup.lookupDevice(entity.getLabel());
    }

    static Object findVoltmeter(DevicesPresenter presenter, UnlicensedDeviceEntity entity) {
        return presenter.deviceLookup.lookupDevice(entity.getLabel());
    }

    static Object collectGroupResources(DevicesPresenter presenter, SmartSwitcherDeviceEntity entity) {
        return presenter.deviceLookup.lookupDevice(entity.getLabel());
    }

    static Object updateVoltmeterEntry(DevicesPresenter presenter, VoltmeterDevice.BooleanHolder holder,
            app.voltmeter3.VoltmeterDevice voltmeter) {
        return presenter.voltmeterMapper.convert(voltmeter, holder);
    }

    /**
     * A (logical id, name) entry renames that battery.
     */
    static void updateEntry(DevicesPresenter presenter, Map.Entry entry) {
        presenter.batteryStore.renameDevice((String) entry.getKey(), (String) entry.getValue());
    }

    static void cancelUpdateTimer(String id, Disposable timer) {
        timer.dispose();
    }

    static void updateBatteryStatic(DevicesPresenter presenter, BatteryDevice battery) {
        presenter.render();
    }

    static void dispatchPeldevikControllerUpdate(DevicesPresenter presenter, PeldevikController controller) {
        presenter.render();
    }

    static void forwardPeldevikControllerUpdate(DevicesPresenter presenter, PeldevikController controller) {
        presenter.render();
    }

    static void subscribePeldevikController(DevicesPresenter presenter, VisitableDevice device) {
        presenter.render();
    }

    static void forwardSwitcherUpdate(DevicesPresenter presenter, SwitcherController switcher) {
        presenter.render();
    }

    static void forwardZalrevelPirUpdate(DevicesPresenter presenter, ZalrevelPirDevice pir) {
        presenter.render();
    }

    static void forwardVoltmeterUpdate(DevicesPresenter presenter, app.voltmeter3.VoltmeterDevice voltmeter) {
        presenter.render();
    }

    static void applyDeviceChange(DevicesPresenter presenter, HostedDevice device) {
        presenter.render();
    }

    /**
     * The group creators take the selected devices' ids.
     */
    private static List labels(Collection devices) {
        return (List) devices.stream().map(device -> ((Labeled) device).getLabel()).collect(Collectors.toList());
    }

    private DeviceEditView editView() {
        return (DeviceEditView) view;
    }

    private PeldevikSetupView setupView() {
        return (PeldevikSetupView) view;
    }

    @Override
    public void onError(String str) {
        view.showMessage(str);
    }

    @Override
    public void onLoading() {
        view.showProgress();
    }

    @Override
    public void showAlerts(BatteriesGroupEntity batteryEntity) {
        setupView().showBatteriesGroupDetails(batteryEntity.getLabel());
    }

    @Override
    public void showAvailableDevices(BatteriesGroupEntity batteryEntity) {
        editView().showBatteriesGroupSettings(batteryEntity);
    }

    /**
     * The selected group takes a battery that is in no group: the screen offers them.
     */
    @Override
    public void showDeviceEmailAlertService(BatteriesGroupEntity batteryEntity) {
        setupView().showFenviVioChooser(batteryEntity.getLabel());
    }

    @Override
    public void showBatteries(Collection show) {
        editView().showSelectableDevices(show, false);
    }

    @Override
    public void showBatteryConnection(BatteryEntity batteryEntity) {
        editView().showBatterySettings(batteryEntity);
    }

    @Override
    public void showInternetConnection(BatteryEntity batteryEntity) {
        // A battery whose licence still needs a check is not ready: the screen says so.
        if ((Boolean) isPinVerified(this, batteryEntity)) {
            setupView().showBatteryDetails(batteryEntity.getLabel());
        } else {
            editView().setConnectionEnabled(batteryEntity, true);
        }
    }

    @Override
    public void showBatteryDevice(VoltmeterDevice sensorEntity) {
        editView().showVoltmeterSettings(sensorEntity);
    }

    @Override
    public void showDeviceStatus(VoltmeterDevice sensorEntity) {
        setupView().showVoltmeterDetails(sensorEntity.getLabel());
    }

    @Override
    public void showBatteryMode(VisitableDevice peldevikController) {
        editView().showPeldevikSettings(peldevikController);
    }

    @Override
    public void showSelectedButton(VisitableDevice peldevikController) {
        setupView().showPeldevikControllerDetails(peldevikController.getLabel());
    }

    /**
     * Status on one selected device asks in the dialog of its kind, whose answer opens the
     * device's settings; a battery whose licence still needs a check gets the not-ready warning.
     */
    @Override
    public void showBatteryStatus(Device batteryDeviceEntity) {
        if (batteryDeviceEntity instanceof DeviceEntity && ((DeviceEntity) batteryDeviceEntity).isGroup()) {
            editView().showAlertDialog(((DeviceEntity) batteryDeviceEntity).getGroup());
        } else if (batteryDeviceEntity instanceof DeviceEntity) {
            BatteryEntity battery = ((DeviceEntity) batteryDeviceEntity).getBattery();
            editView().setConnectionEnabled(battery, !(Boolean) isPinVerified(this, battery));
        } else if (batteryDeviceEntity instanceof MoonraysGroupEntity) {
            editView().showBatterySelected((MoonraysGroupEntity) batteryDeviceEntity);
        } else if (batteryDeviceEntity instanceof VisitableDevice) {
            editView().setModeEnabled((VisitableDevice) batteryDeviceEntity, false);
        } else if (batteryDeviceEntity instanceof SmartSwitcherDeviceEntity) {
            editView().setGroupEnabled((SmartSwitcherDeviceEntity) batteryDeviceEntity, false);
        } else if (batteryDeviceEntity instanceof VoltmeterDevice) {
            editView().setStateEnabled((VoltmeterDevice) batteryDeviceEntity, false);
        } else {
            editView().setIntervalEnabled((ZalrevelPirDeviceEntity) batteryDeviceEntity, false);
        }
    }

    @Override
    public void showButtonChoice(MoonraysGroupEntity peldevikEntity) {
        editView().showMoonraysGroupSettings(peldevikEntity);
    }

    /**
     * The selected controller group takes a controller that is in no group: the screen offers
     * them.
     */
    @Override
    public void showReAuthorizePeldevikChoice(MoonraysGroupEntity peldevikEntity) {
        setupView().showPeldevikGroupChooser(peldevikEntity.getLabel());
    }

    @Override
    public void showGroup(MoonraysGroupEntity peldevikEntity) {
        setupView().showMoonraysGroupDetails(peldevikEntity.getLabel());
    }

    @Override
    public void showCountdownDuration(ZalrevelPirDeviceEntity listenerEntity) {
        editView().showPirSettings(listenerEntity);
    }

    @Override
    public void showInstalledCountdown(ZalrevelPirDeviceEntity listenerEntity) {
        setupView().showPirDetails(listenerEntity.getLabel());
    }

    @Override
    public void showGroups(SmartSwitcherDeviceEntity boostEntity) {
        editView().showSwitcherSettings(boostEntity);
    }

    @Override
    public void showSelectedGroup(SmartSwitcherDeviceEntity boostEntity) {
        setupView().showSmartSwitcherDetails(boostEntity.getLabel());
    }

    @Override
    public void showGroupsCard(Collection boosts) {
        editView().onDeviceDetails(boosts);
    }

    @Override
    public void showGroupDevices(Collection devices) {
        editView().showSelectableDevices(devices, true);
    }

    @Override
    public void showGroupsSummary(String value, int length, boolean checked) {
        editView().showPeldevikRow(value, viewState.getTitle(), checked, length);
    }

    @Override
    public void showButtonChoices(Collection choices) {
        setupView().showMoonraysGroupCreator(labels(choices));
    }

    @Override
    public void showMoonrays(Collection show) {
        setupView().showBatteriesGroupCreator(labels(show));
    }

    /**
     * Each group chooser takes the ids of its own kind, as the batch action hands them: the
     * selected batteries in no group go to the battery group's, else the selected controllers to
     * the controller group's; a selection of neither opens none.
     */
    @Override
    public void showRegisteredMoonrays(Collection devices) {
        List batteries = (List) devices.stream().filter(device -> device instanceof DeviceEntity && !((DeviceEntity) device).isGroup())
                .collect(Collectors.toList());
        List moonrays = (List) devices.stream().filter(VisitableDevice.class::isInstance).collect(Collectors.toList());
        if (!batteries.isEmpty()) {
            setupView().showBatteriesGroupCreator(labels(batteries));
        } else if (!moonrays.isEmpty()) {
            setupView().showMoonraysGroupCreator(labels(moonrays));
        }
    }

    /**
     * A switch tapped on a smart switcher's card (its logical id and the switch's number) turns
     * that output over, through the switcher's commands as its details page sends them.
     */
    @Override
    public void showCount(String title, int length) {
        boolean enabled = ((List<Object>) viewState.getDevices()).stream()
                .filter(device -> device instanceof SmartSwitcherDeviceEntity)
                .map(SmartSwitcherDeviceEntity.class::cast)
                .filter(switcher -> switcher.getLabel().equals(title))
                .anyMatch(switcher -> length == 1 ? switcher.isSwitcher1Enabled() : switcher.isSwitcher2Enabled());
        ((Collection<SwitcherController>) deviceLookup.getAll()).stream()
                .filter(controller -> controller.getLogicalId().equals(title))
                .flatMap(controller -> ((List<Switcher>) controller.getSwitcherList()).stream())
                .filter(output -> output.getSwitcherIndex() == length).findFirst()
                .ifPresent(output -> sessionRegistry.getConfig().createGattHandler(output).setEnabled(!enabled)
                        .subscribe(() -> { }, error -> onError(String.valueOf(error.getMessage()))));
    }

    @Override
    public void showButton(String text) {
        setupView().showBatteriesGroupDetails(text);
    }

    @Override
    public void showDeviceName(String name) {
        setupView().showPeldevikControllerDetails(name);
    }

    /**
     * Loading again (notifications were allowed): the list is rendered afresh.
     */
    @Override
    public void showEmptyView() {
        onLoading();
        render();
    }

    @Override
    public void showNotice(String text) {
        setupView().showBatteryDetails(text);
    }

    @Override
    public void showStatus(String text) {
        setupView().showMoonraysGroupDetails(text);
    }

    /**
     * Action details on one selected PIR opens its details page, as a tap on its card does.
     */
    @Override
    public void showPirHeader(String header) {
        setupView().showPirDetails(header);
    }

    @Override
    public void showSubtitle(String subtitle) {
        setupView().showSmartSwitcherDetails(subtitle);
    }

    @Override
    public void showTitle(String title) {
        setupView().showVoltmeterDetails(title);
    }
}
