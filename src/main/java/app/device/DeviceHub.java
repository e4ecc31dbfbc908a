/*
 * Keeps the per-kind stores of logical devices in step with the physical devices that host them,
 * answering each ILogicalPersistenceHandler call. Most calls switch on the physical type or the
 * logical category and hand off to the store for that kind, while the repository keeps names,
 * parent links and logical-device records across kinds. For a directly connected device,
 * findSession and findRecord create the logical device the first time and return empty after that.
 * createLogicalDevice resolves a multiplexer channel by remote id, then by host plus name, then
 * through the repository, and moves a match onto the multiplexer. New devices are handed to the
 * listener from the listeners supplier when one is present, and Peldevik and boost settings are
 * rebuilt from live session data, with a reset when the controller profile id changes or was
 * missing.
 */
package app.device;

import app.battery2.BatteryDevice;
import app.battery2.ProfileBatteryStore;
import app.bluetooth.BluetoothSession;
import app.bluetooth.switcher.SmartSwitcher;
import app.bluetooth.switcher.SwitcherSessionConfig;
import app.boost.BoostSessionCallbacks;
import app.boost.BoostSessionConfiguration;
import app.codec.CodeMapper;
import app.connection.HostedDeviceMapper;
import app.connection.LogicalConnectionsManager.ILogicalPersistenceHandler;
import app.connection.LogicalConnectionsManager.ILogicalPersistenceHandler.ReplacementResult;
import app.connection.LogicalConnectionsManager.ILogicalPersistenceHandler.SaveMultiplexedDeviceParams;
import app.devices5.DeviceLookup;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.device.attributes.Mergeable;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.SwitcherAttributes;
import app.hub.HubDevice;
import app.peldevik.SessionConfig;
import app.braromex.PeldevikBoostSettings;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerProfile;
import app.braromex.PeldevikControllerSettings;
import app.profile.WorkspaceProfileId;
import app.thermal.ExtendedDeviceCallback;
import app.voltmeter3.ProfileStore;
import app.voltmeter3.VoltmeterDevice;
import device.DefaultDeviceVisitor;
import device.DeviceCategories;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.PhysicalDeviceTypes;
import device.VirtualDevice;
import device.store.DeviceStore;
import devices.model.ZalrevelPirDevice;
import switcher.annotations.PAttributeIds;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import com.google.common.base.Preconditions;
import javax.inject.Provider;

/*
 * Stores the logical devices (batteries, Peldevik controllers, switchers, voltmeters and PIR sensors)
 * that belong to physical devices, including the ones hosted on a multiplexer.
 */
public final class DeviceHub implements ILogicalPersistenceHandler {
    /**
     * Used for three things only: re-pointing a hosted entry at a new host in updateHost, renaming
     * an entry in saveMultiplexedMapping, and looking up a hub by identifier in hasRecord. It is a
     * different type from the PIR store held in pirs, even though both are named DeviceStore.
     */
    private final DeviceStore eventBus;
    private final ProfileBatteryStore batteries;
    /**
     * Shared by Peldevik, BlackPeldevik and PeldevikBoost controllers; it holds both kinds of
     * settings and the controller profiles that resolveProfileId and resolveProfileIdSimple scan
     * and save.
     */
    private final ControllerStore moonrays;
    private final DeviceLookup switchers;
    private final ProfileStore voltmeters;
    /**
     * Written with its full package name because its simple name clashes with the imported
     * device.store.DeviceStore used for eventBus.
     */
    private final devices.model.DeviceStore pirs;
    /**
     * Holds device names, parent links and the logical-device records that findExistingDevice
     * walks from a remote id.
     */
    private final DeviceRepository deviceRepository;
    /**
     * Only told about SmartLiBms devices, through addDevice in deleteSavedDevice, after their
     * battery host has been refreshed.
     */
    private final ExtendedDeviceCallback multiplexers;
    /**
     * Each get result is cast to DeviceRequestFactory and asked for one request per physical
     * device in findRecord, so every findRecord call for a Peldevik, boost or switcher builds a
     * new request.
     */
    private final Provider rpcSource;
    /**
     * Its get result is cast to Optional; when that Optional holds a value, each newly created
     * device is handed to it through a small consumer object, and when it is empty nobody is
     * notified and creation still succeeds.
     */
    private final Supplier listeners;

    /**
     * Stores each collaborator as given, in a different order from the parameters; nothing is read
     * or checked here, so a null store only fails when the first call reaches it.
     */
    public DeviceHub(DeviceRepository deviceRepository, DeviceStore eventBus, ProfileBatteryStore batteries, ControllerStore moonrays,
                     ExtendedDeviceCallback multiplexers, DeviceLookup switchers, ProfileStore voltmeters,
                     devices.model.DeviceStore pirs, Provider rpcSource,
                     Supplier listeners) {
        this.deviceRepository = deviceRepository;
        this.eventBus = eventBus;
        this.batteries = batteries;
        this.moonrays = moonrays;
        this.multiplexers = multiplexers;
        this.switchers = switchers;
        this.voltmeters = voltmeters;
        this.pirs = pirs;
        this.rpcSource = rpcSource;
        this.listeners = listeners;
    }

    /**
     * Removes nothing from the stores: for each physical type it looks up the logical device the
     * matching store links to this identifier and, if found, passes that device's physical host to
     * deviceRepository.replace. A type without a case falls out of the switch and throws
     * IllegalStateException.
     */
    @Override
    public void deleteSavedDevice(PhysicalDevice physical) {
        switch (physical.type()) {
            case ValbeVex:
                ensureBatteryDevices(physical);
                return;
            case SmartLiBms:
                ensureBatteryDevices(physical);
                // SmartLiBms is the only type also handed to the multiplexers callback, after its
                // battery host has been refreshed.
                multiplexers.addDevice(physical);
                return;
            case Peldevik:
            case BlackPeldevik:
                ensurePeldevikDevices(physical);
                return;
            case PeldevikBoost:
                ensureBoostDevices(physical);
                return;
            case SmartSwitcher:
                ensureSwitcherDevices(physical);
                return;
            // A multiplexer can carry batteries, controllers, switchers and voltmeters, so each of
            // those stores is refreshed. The Peldevik refresh also covers boost controllers,
            // because both look up the same controller store. PIR sensors are not refreshed for a
            // multiplexer.
            case Multiplexer:
                // Each of these three helpers, like ensureVoltmeterDevices, accepts Multiplexer in
                // its precondition, so none of them throws on this path.
                ensureBatteryDevices(physical);
                ensurePeldevikDevices(physical);
                ensureSwitcherDevices(physical);
                // falls through to the voltmeter case
            case Voltmeter:
                // Reached both by Voltmeter directly and by Multiplexer through the fall-through
                // above.
                ensureVoltmeterDevices(physical);
                return;
            case ZalrevelPir:
                ensurePirDevices(physical);
                return;
        }
        // Reached only for a type with no case above; a null type throws NullPointerException at
        // the switch instead.
        throw new IllegalStateException("Unexpected value: " + physical.type());
    }

    /**
     * Re-points the store entry found by the hosted device's logical id and category at the new
     * host's identifier; this method does not modify the hosted object.
     */
    @Override
    public void updateHost(HostedDevice hosted, PhysicalDevice host) {
        eventBus.updateDevice(hosted.getLogicalId(), hosted.getCategory(), host.identifier());
    }

    /**
     * Copies the live session settings into the stored Peldevik or boost settings. Other device
     * types are ignored. The callbacks object must be the session class that matches the type, or
     * the cast throws ClassCastException.
     */
    @Override
    public void attachSession(PhysicalDevice source, BluetoothSession callbacks) {
        // Any other type, Multiplexer and batteries included, falls out of the switch and does
        // nothing, unlike the sibling methods that throw on an unknown type.
        switch (source.type()) {
            case Peldevik:
            case BlackPeldevik:
                app.peldevik.BatteryDevice peldevik = (app.peldevik.BatteryDevice) callbacks;
                SessionConfig sessionConfig = peldevik.getConfiguration();
                // Throws IllegalArgumentException when no controller or no settings exist yet, so
                // findSession or findRecord must have created the controller before a session is
                // attached.
                updatePeldevikSettings(source, sessionConfig);
                break;
            case PeldevikBoost:
                BoostSessionCallbacks controller = (BoostSessionCallbacks) callbacks;
                BoostSessionConfiguration boostConfig = controller.getSessionConfiguration();
                // Like the Peldevik path, this needs the controller and its boost settings to
                // exist already, or the helpers throw IllegalArgumentException.
                updateBoostSettings(source, boostConfig);
                break;
        }
    }

    /**
     * Delegates the rename to the repository only; no store held by this class is touched.
     */
    @Override
    public void saveDeviceName(PhysicalDevice source, String deviceName) {
        deviceRepository.rename(source, deviceName);
    }

    /**
     * Passes all four values unchanged to the repository's addWithParent.
     */
    @Override
    public void updateMapping(String deviceId, DeviceCategory category, DeviceIdentifier remoteDeviceId, DeviceIdentifier mockRemoteId) {
        deviceRepository.addWithParent(deviceId, category, remoteDeviceId, mockRemoteId);
    }

    /**
     * Renames, in the eventBus store, the entry with this id and category; the repository is not
     * written.
     */
    @Override
    public void saveMultiplexedMapping(String deviceId, DeviceCategory category, String deviceName) {
        eventBus.renameDevice(deviceId, category, deviceName);
    }

    /**
     * Removes only the repository link between the logical id, category and host identifier; this
     * method leaves the logical device in its store, and deleteDevice is the call that removes it
     * there.
     */
    @Override
    public void deleteRecord(HostedDevice hosted) {
        deviceRepository.removeLink(hosted.getLogicalId(), hosted.getCategory(), hosted.getPhysicalDevice().identifier());
    }

    /**
     * Resolves or creates the logical device behind one channel of a multiplexer. Categories other
     * than Battery, Switcher, Voltmeter and PeldevikController give an empty result. A
     * PeldevikController on any physical type other than Peldevik, BlackPeldevik or PeldevikBoost
     * throws.
     */
    @Override
    public Optional createLogicalDevice(SaveMultiplexedDeviceParams params) {
        // Assigned on every branch that neither returns nor throws, which the final Optional.of
        // relies on.
        ReplacementResult result;
        switch (params.category()) {
            case Battery:
                result = resolveBattery(params);
                break;
            case Switcher:
                // A new SwitcherSessionConfig is passed, so a switcher created here gets the
                // switcher list of an unfilled config rather than live session state.
                result = resolveSwitcher(params, new SwitcherSessionConfig());
                break;
            case Voltmeter:
                result = resolveVoltmeter(params);
                break;
            case PeldevikController:
                switch (params.physicalType()) {
                    case Peldevik:
                    case BlackPeldevik:
                        // The default session settings only matter when no existing controller is
                        // found; an existing controller keeps the settings already stored for it.
                        result = resolvePeldevikWithSettings(params, SessionConfig.builder().build());
                        break;
                    case PeldevikBoost: {
                        // Boost hosts go to resolvePeldevikController, which stores boost settings
                        // instead of Peldevik settings for a new controller.
                        result = resolvePeldevikController(params, BoostSessionConfiguration.newBuilder().build());
                        break;
                    }
                    default:
                        throw new IllegalStateException("Unexpected physical type: " + params.physicalType());
                }
                break;
            default:
                // ZalrevelPir and any other category give empty here without touching a store.
                return Optional.empty();
        }
        return Optional.of(result);
    }

    // attribute 44 carries the time synchronization timestamp
    private Optional readOptionalLong(PeldevikAttributes mi) {
        // Checks presence first so a missing attribute yields empty instead of calling getLong on
        // an absent id.
        if (mi.hasAttribute(44)) {
            return Optional.of(mi.getLong(44));
        }
        return Optional.empty();
    }

    /**
     * Same creation logic as findRecord, but settings come from the live Bluetooth session object
     * rather than a new request. The callbacks argument is cast to the session class matching the
     * type, so a mismatched object throws ClassCastException; it is unused for batteries,
     * voltmeters, PIR sensors and multiplexers. Empty means the logical device already existed or
     * the host is a multiplexer.
     */
    @Override
    public Optional findSession(PhysicalDevice source, BluetoothSession callbacks) {
        switch (source.type()) {
            case ValbeVex:
            case SmartLiBms:
                return createBatteryIfAbsent(source);
            case Peldevik:
            case BlackPeldevik:
                app.peldevik.BatteryDevice peldevik = (app.peldevik.BatteryDevice) callbacks;
                SessionConfig sessionConfig = peldevik.getConfiguration();
                // A null timestamp makes createPeldevikIfAbsent build settings from a fresh
                // builder without setting the time-synchronization stamp.
                return createPeldevikIfAbsent(source, sessionConfig, null);
            case PeldevikBoost:
                BoostSessionCallbacks controller = (BoostSessionCallbacks) callbacks;
                BoostSessionConfiguration boostConfig = controller.getSessionConfiguration();
                return createBoostIfAbsent(source, boostConfig);
            case SmartSwitcher:
                SmartSwitcher switcher = (SmartSwitcher) callbacks;
                SwitcherSessionConfig switcherConfig = switcher.getState();
                return createSwitcherIfAbsent(source, switcherConfig);
            case Voltmeter:
                return createVoltmeterIfAbsent(source);
            case Multiplexer:
                // A multiplexer gets no logical device from this call.
                return Optional.empty();
            case ZalrevelPir:
                return createPirIfAbsent(source);
        }
        throw new IllegalStateException("Unexpected value: " + source.type());
    }

    /**
     * Answers only for devices hosted on a multiplexer and in the Battery, PeldevikController,
     * Voltmeter or Switcher category; anything else is empty without a lookup. The result is
     * whatever ResultCapture writes into slot 0 during the visit.
     */
    @Override
    public Optional findLinkedHost(HostedDevice hosted) {
        if (!PhysicalDeviceTypes.hasType(hosted.getPhysicalDevice(), PhysicalDeviceType.Multiplexer)) {
            return Optional.empty();
        }
        if (!DeviceCategories.isAnyCategory(hosted, DeviceCategory.Battery, DeviceCategory.PeldevikController,
                DeviceCategory.Voltmeter, DeviceCategory.Switcher)) {
            return Optional.empty();
        }
        // One-element array so the visitor, whose methods return nothing, can hand a value back;
        // it starts null, which Optional.ofNullable turns into empty when no store answered.
        final String[] value = new String[1];
        hosted.accept(new ResultCapture(this,value));
        return Optional.ofNullable(value[0]);
    }

    /**
     * Returns true when the repository lists no mapping for this id and category, and false when
     * at least one exists.
     */
    @Override
    public boolean hasEntry(String deviceId, DeviceCategory category) {
        List all = deviceRepository.listByNameAndType(deviceId, category);
        return all.isEmpty();
    }

    /**
     * Returns false when no hub is stored for the identifier; otherwise true only when that hub
     * hosts no devices. The found value is cast to HubDevice, so any other stored type throws
     * ClassCastException.
     */
    @Override
    public boolean hasRecord(DeviceIdentifier deviceId) {
        Optional host = eventBus.findDevice(deviceId);
        if (!host.isPresent()) {
            return false;
        }
        HubDevice hostDevice = (HubDevice) host.get();
        Collection devices = hostDevice.getDevices();
        return devices.isEmpty();
    }

    /**
     * NotificationConsumer receives the visit and may write into name[0]; if nothing is written
     * the slot stays null and the result is empty.
     */
    @Override
    public Optional findSwitcherRecord(VirtualDevice device) {
        String[] name = new String[1];
        device.accept(DefaultDeviceVisitor.controllerVisitor(new NotificationConsumer(this,name)));
        return Optional.ofNullable(name[0]);
    }

    /**
     * Removes the logical device from the store for its category by logical id; repository links
     * are left to deleteRecord. A category without a case throws IllegalStateException after the
     * switch.
     */
    @Override
    public void deleteDevice(HostedDevice localDevice) {
        switch (localDevice.getCategory()) {
            case Battery:
                batteries.removeDevice(localDevice.getLogicalId());
                return;
            case Switcher:
                switchers.removeDevice(localDevice.getLogicalId());
                return;
            case Voltmeter:
                voltmeters.deleteProfile(localDevice.getLogicalId());
                return;
            case PeldevikController:
                // Cleared in the shared controller store, which covers both Peldevik and boost
                // controllers.
                moonrays.clearKey(localDevice.getLogicalId());
                return;
            case ZalrevelPir:
                pirs.removeDevice(localDevice.getLogicalId());
                return;
        }
        throw new IllegalStateException("Unexpected value: " + localDevice.getCategory());
    }

    /**
     * Only Battery, Switcher, Voltmeter and PeldevikController devices can move hosts; any other
     * category throws. The store is updated by logical id, and the copy carrying the new host is
     * returned.
     */
    @Override
    public HostedDevice replaceHost(HostedDevice original, PhysicalDevice newPhysical) {
        // The moved copy is built first, and the store is rebound using the copy's logical id and
        // the new host's identifier.
        HostedDevice replaced = original.withPhysicalDevice(newPhysical);
        switch (original.getCategory()) {
            case Battery:
                batteries.bindKey(replaced.getLogicalId(), newPhysical.identifier());
                return replaced;
            case Switcher:
                switchers.bindQuery(replaced.getLogicalId(), newPhysical.identifier());
                return replaced;
            case Voltmeter:
                voltmeters.updateProfile(replaced.getLogicalId(), newPhysical.identifier());
                return replaced;
            case PeldevikController:
                moonrays.setCategory(replaced.getLogicalId(), newPhysical.identifier());
                return replaced;
        }
        // Unlike deleteDevice, ZalrevelPir has no case here and so lands on this throw.
        throw new IllegalStateException("Unsupported device type: " + original.getCategory());
    }

    /**
     * Concatenates every store's listing in a fixed order: batteries, controllers, switchers,
     * voltmeters, then PIR sensors. Elements are neither deduplicated nor type-checked, and the
     * result is a new list built by Collectors.toList.
     */
    @Override
    public Collection loadAllDevices() {
        return Stream.<Stream<?>>of(batteries.listDevices().stream(),
                        moonrays.listAllKeys().stream(),
                        switchers.getAll().stream(),
                        voltmeters.getProfiles().stream(),
                        pirs.listDevices().stream())
                .flatMap(stream -> stream)
                .collect(Collectors.toList());
    }

    /**
     * Casts the recorded parent to PhysicalDevice; a missing parent throws IllegalStateException
     * rather than returning empty, so callers must only ask about remotes whose parent has been
     * saved.
     */
    @Override
    public PhysicalDevice findHostForRemote(DeviceIdentifier deviceId) {
        Optional maybeRemote = deviceRepository.findParent(deviceId);
        if (!maybeRemote.isPresent()) {
            throw new IllegalStateException("Physical device is not created: " + deviceId.getValue());
        }
        return (PhysicalDevice) maybeRemote.get();
    }

    /**
     * Runs the same repository query as loadMappings and maps each entry through
     * HostedDeviceMapper; the cast to List is needed because the raw stream's collect result is
     * untyped.
     */
    @Override
    public List loadSessions(String deviceId, DeviceCategory category) {
        return (List) loadMappings(deviceId, category).stream()
                .map(new HostedDeviceMapper())
                .collect(Collectors.toList());
    }

    /**
     * Returns the repository's list directly, empty when nothing matches; hasEntry runs the same
     * query.
     */
    @Override
    public List loadMappings(String deviceId, DeviceCategory category) {
        return deviceRepository.listByNameAndType(deviceId, category);

    }

    /**
     * Creates the logical device once per physical device, like findSession, but Peldevik, boost
     * and switcher settings are read through a new request from rpcSource instead of a live
     * session. Batteries, voltmeters and PIR sensors need no request. Empty means the device
     * already existed or the host is a multiplexer.
     */
    @Override
    public Optional findRecord(PhysicalDevice device) {
        // One handler per call; it collects what the request pushes to it during accept and is
        // read right after.
        final SettingsMessageHandler settingsHandler = new SettingsMessageHandler();
        switch (device.type()) {
            case ValbeVex:
            case SmartLiBms:
                return createBatteryIfAbsent(device);
            case Peldevik:
            case BlackPeldevik:
                // The same request object also exposes attributes, which is why it is cast to
                // PeldevikAttributes to read the timestamp.
                Mergeable rpc = ((DeviceRequestFactory) rpcSource.get())
                        .createRequest(device);
                // accept must run before getDeviceSettings is read, since the handler's settings
                // come from this visit.
                rpc.accept(settingsHandler);
                PeldevikAttributes mi = (PeldevikAttributes) rpc;

                Optional timeStamp = readOptionalLong(mi);
                // A missing attribute becomes null here, which selects the settings path without a
                // timestamp in createPeldevikIfAbsent.
                return createPeldevikIfAbsent(device, settingsHandler.getDeviceSettings(), (Long) timeStamp.orElse(null));
            case PeldevikBoost:
                rpc = ((DeviceRequestFactory) rpcSource.get())
                        .createRequest(device);
                rpc.accept(settingsHandler);
                // Boost settings come from getHubSettings on the same handler, filled by the same
                // accept call.
                return createBoostIfAbsent(device, settingsHandler.getHubSettings());
            case SmartSwitcher:
                rpc = ((DeviceRequestFactory) rpcSource.get())
                        .createRequest(device);
                // Starts unfilled and is populated from the request's attributes by
                // fillSwitcherSettings, not through accept as for the other types.
                SwitcherSessionConfig switcherConfig = new SwitcherSessionConfig();
                fillSwitcherSettings(switcherConfig, (SwitcherAttributes) rpc);
                return createSwitcherIfAbsent(device, switcherConfig);
            case Multiplexer:
                return Optional.empty();
            case Voltmeter:
                return createVoltmeterIfAbsent(device);
            case ZalrevelPir:
                return createPirIfAbsent(device);
        }
        throw new IllegalStateException("Unexpected value: " + device.type());
    }

    /**
     * Returns rather than throws so it can serve as the orElseThrow supplier in
     * updateBoostSettings.
     */
    private static IllegalArgumentException peldevikMissingError(PhysicalDevice physicalDevice) {
        return new IllegalArgumentException("Peldevik does not exist: " + physicalDevice.identifier());
    }

    /**
     * Finds the first switcher linked to this identifier and, if one exists, passes that
     * switcher's host to deviceRepository.replace; nothing happens when none is linked. A type
     * other than SmartSwitcher or Multiplexer fails the precondition with
     * IllegalArgumentException.
     */
    private void ensureSwitcherDevices(PhysicalDevice source) {
        Preconditions.checkArgument(PhysicalDeviceTypes.hasAnyType(source, PhysicalDeviceType.SmartSwitcher, PhysicalDeviceType.Multiplexer));
        ((Optional<HostedDevice>) switchers.findFirstMatching(source.identifier())).map(HostedDevice::getPhysicalDevice).ifPresent(deviceRepository::replace);
    }

    /**
     * Same refresh for batteries; accepts ValbeVex, SmartLiBms and Multiplexer hosts.
     */
    private void ensureBatteryDevices(PhysicalDevice source) {
        Preconditions.checkArgument(PhysicalDeviceTypes.hasAnyType(source, PhysicalDeviceType.ValbeVex, PhysicalDeviceType.SmartLiBms, PhysicalDeviceType.Multiplexer));
        ((Optional<HostedDevice>) batteries.findByKey(source.identifier())).map(HostedDevice::getPhysicalDevice).ifPresent(deviceRepository::replace);
    }

    /**
     * Same refresh through the controller store for Peldevik and BlackPeldevik hosts, and for
     * multiplexers.
     */
    private void ensurePeldevikDevices(PhysicalDevice source) {
        Preconditions.checkArgument(PhysicalDeviceTypes.hasAnyType(source, PhysicalDeviceType.Peldevik, PhysicalDeviceType.BlackPeldevik, PhysicalDeviceType.Multiplexer));
        ((Optional<HostedDevice>) moonrays.findCategory(source.identifier())).map(HostedDevice::getPhysicalDevice).ifPresent(deviceRepository::replace);
    }

    /**
     * Identical lookup to ensurePeldevikDevices; only the precondition differs, accepting
     * PeldevikBoost and Multiplexer.
     */
    private void ensureBoostDevices(PhysicalDevice source) {
        Preconditions.checkArgument(PhysicalDeviceTypes.hasAnyType(source, PhysicalDeviceType.PeldevikBoost, PhysicalDeviceType.Multiplexer));
        ((Optional<HostedDevice>) moonrays.findCategory(source.identifier())).map(HostedDevice::getPhysicalDevice).ifPresent(deviceRepository::replace);
    }

    /**
     * The voltmeter store's lookup is already typed, so no cast is needed before mapping to the
     * host.
     */
    private void ensureVoltmeterDevices(PhysicalDevice source) {
        Preconditions.checkArgument(PhysicalDeviceTypes.hasAnyType(source, PhysicalDeviceType.Voltmeter, PhysicalDeviceType.Multiplexer));
        voltmeters.findProfileByKey(source.identifier()).map(VoltmeterDevice::getPhysicalDevice).ifPresent(deviceRepository::replace);
    }

    /**
     * Accepts only ZalrevelPir, so the Multiplexer case in deleteSavedDevice never calls it.
     */
    private void ensurePirDevices(PhysicalDevice source) {
        Preconditions.checkArgument(PhysicalDeviceTypes.hasType(source, PhysicalDeviceType.ZalrevelPir));
        ((Optional<HostedDevice>) pirs.findByQuery(source.identifier())).map(HostedDevice::getPhysicalDevice).ifPresent(deviceRepository::replace);
    }

    /**
     * These public static wrappers forward to the private instance methods below with the same
     * arguments and add no checks of their own.
     */
    public static void runBatteryStatus(DeviceHub deviceHub, BatteryDevice batteryDevice, WorkspaceProfileId workspaceProfileId) {
        deviceHub.publishBatteryStatus(batteryDevice, workspaceProfileId);
    }

    /**
     * Same call as runBatteryStatus: both end in addGroupToProfile with the battery's logical id.
     */
    public static void runBatteryEvent(DeviceHub deviceHub, BatteryDevice batteryDevice, WorkspaceProfileId workspaceProfileId) {
        deviceHub.publishBatteryEvent(batteryDevice, workspaceProfileId);
    }

    /**
     * All four Peldevik wrappers, for update, status, op and report, end in the same putEntry call
     * on the controller store.
     */
    public static void runPeldevikUpdate(DeviceHub deviceHub, PeldevikController peldevikController, WorkspaceProfileId workspaceProfileId) {
        deviceHub.publishPeldevikUpdate(peldevikController, workspaceProfileId);
    }

    /**
     * Both voltmeter wrappers end in storeProfile with the voltmeter's logical id.
     */
    public static void runVoltmeterUpdate(DeviceHub deviceHub, VoltmeterDevice voltmeterDevice, WorkspaceProfileId workspaceProfileId) {
        deviceHub.publishVoltmeterUpdate(voltmeterDevice, workspaceProfileId);
    }

    public static void runPeldevikStatus(DeviceHub deviceHub, PeldevikController peldevikController, WorkspaceProfileId workspaceProfileId) {
        deviceHub.publishPeldevikStatus(peldevikController, workspaceProfileId);
    }

    /**
     * Both switcher wrappers end in attachHandler with the controller's logical id.
     */
    public static void runSwitcherUpdate(DeviceHub deviceHub, SwitcherController switcherController, WorkspaceProfileId workspaceProfileId) {
        deviceHub.publishSwitcherUpdate(switcherController, workspaceProfileId);
    }

    public static void runPeldevikOp(DeviceHub deviceHub, PeldevikController peldevikController, WorkspaceProfileId workspaceProfileId) {
        deviceHub.publishPeldevikOp(peldevikController, workspaceProfileId);
    }

    public static void runSwitcherOp(DeviceHub deviceHub, SwitcherController switcherController, WorkspaceProfileId workspaceProfileId) {
        deviceHub.publishSwitcherOp(switcherController, workspaceProfileId);
    }

    /**
     * Forwards to publishPirEvent, which passes the PIR device's logical id and the profile to the
     * PIR store's updateDevice.
     */
    public static void runPirOp(DeviceHub deviceHub, ZalrevelPirDevice zalrevelPirDevice, WorkspaceProfileId workspaceProfileId) {
        deviceHub.publishPirEvent(zalrevelPirDevice, workspaceProfileId);
    }

    public static void runPeldevikReport(DeviceHub deviceHub, PeldevikController peldevikController, WorkspaceProfileId workspaceProfileId) {
        deviceHub.publishPeldevikReport(peldevikController, workspaceProfileId);
    }

    public static void runVoltmeterOp(DeviceHub deviceHub, VoltmeterDevice voltmeterDevice, WorkspaceProfileId workspaceProfileId) {
        deviceHub.publishVoltmeterOp(voltmeterDevice, workspaceProfileId);
    }

    /**
     * Looks up the controller for the switcher's logical id and, if found, hands it to a
     * StringArrayConsumer over resultRef; nothing is written when no controller is found.
     */
    public static void runCaptureSwitcherName(DeviceHub deviceHub, String[] resultRef, Switcher switcher) {
        deviceHub.captureSwitcherName(resultRef, switcher);
    }

    /**
     * Writes v into index 0; an empty array throws ArrayIndexOutOfBoundsException and a null array
     * throws NullPointerException.
     */
    public static void runSetFirstElement(String[] values, String v) {
        setFirstElement(values, v);
    }

    /**
     * The to...Device wrappers only widen the type to HostedDevice and return the same object they
     * receive.
     */
    public static HostedDevice runToVoltmeterDevice(VoltmeterDevice device) {
        return toVoltmeterDevice(device);
    }

    public static HostedDevice runToBatteryDevice(BatteryDevice device) {
        return toBatteryDevice(device);
    }

    public static HostedDevice runToSwitcherDevice(SwitcherController controller) {
        return toSwitcherDevice(controller);
    }

    public static HostedDevice runToPeldevikDevice(PeldevikController controller) {
        return toPeldevikDevice(controller);
    }

    /**
     * Records the voltmeter's logical id against the workspace profile through storeProfile;
     * publishVoltmeterUpdate makes the identical call.
     */
    private void publishVoltmeterOp(VoltmeterDevice voltmeterDevice, WorkspaceProfileId workspaceProfileId) {
        voltmeters.storeProfile(voltmeterDevice.getLogicalId(), workspaceProfileId);
    }

    /**
     * Records the controller's logical id under the workspace profile; the update, op and report
     * variants make the same putEntry call.
     */
    private void publishPeldevikStatus(PeldevikController peldevikController, WorkspaceProfileId workspaceProfileId) {
        moonrays.putEntry(peldevikController.getLogicalId(), workspaceProfileId);
    }

    private void publishVoltmeterUpdate(VoltmeterDevice voltmeterDevice, WorkspaceProfileId workspaceProfileId) {
        voltmeters.storeProfile(voltmeterDevice.getLogicalId(), workspaceProfileId);
    }

    private void publishPeldevikReport(PeldevikController peldevikController, WorkspaceProfileId workspaceProfileId) {
        moonrays.putEntry(peldevikController.getLogicalId(), workspaceProfileId);
    }

    /**
     * Passes the PIR device's logical id and the workspace profile to the PIR store.
     */
    private void publishPirEvent(ZalrevelPirDevice zalrevelPirDevice, WorkspaceProfileId workspaceProfileId) {
        pirs.updateDevice(zalrevelPirDevice.getLogicalId(), workspaceProfileId);
    }

    private void publishPeldevikUpdate(PeldevikController peldevikController, WorkspaceProfileId workspaceProfileId) {
        moonrays.putEntry(peldevikController.getLogicalId(), workspaceProfileId);
    }

    private void publishPeldevikOp(PeldevikController peldevikController, WorkspaceProfileId workspaceProfileId) {
        moonrays.putEntry(peldevikController.getLogicalId(), workspaceProfileId);
    }

    /**
     * Attaches the switcher's logical id to the workspace profile; publishSwitcherOp makes the
     * same call.
     */
    private void publishSwitcherUpdate(SwitcherController switcherController, WorkspaceProfileId workspaceProfileId) {
        switchers.attachHandler(switcherController.getLogicalId(), workspaceProfileId);
    }

    private void publishSwitcherOp(SwitcherController switcherController, WorkspaceProfileId workspaceProfileId) {
        switchers.attachHandler(switcherController.getLogicalId(), workspaceProfileId);
    }

    /**
     * Adds the battery's logical id to the workspace profile; publishBatteryEvent makes the same
     * call.
     */
    private void publishBatteryStatus(BatteryDevice batteryDevice, WorkspaceProfileId workspaceProfileId) {
        batteries.addGroupToProfile(batteryDevice.getLogicalId(), workspaceProfileId);
    }

    private void publishBatteryEvent(BatteryDevice batteryDevice, WorkspaceProfileId workspaceProfileId) {
        batteries.addGroupToProfile(batteryDevice.getLogicalId(), workspaceProfileId);
    }

    /**
     * Like peldevikMissingError, returned rather than thrown so it can be an orElseThrow supplier.
     */
    private static IllegalArgumentException boostMissingError(PhysicalDevice physicalDevice) {
        return new IllegalArgumentException("Peldevik Boost settings are not created for controller: " +
                physicalDevice.identifier());
    }

    /**
     * An empty result means a switcher already exists for this identifier. The switch list comes
     * from the session config; the name stays empty, so the Bluetooth name shows until renamed.
     */
    private Optional createSwitcherIfAbsent(PhysicalDevice physical, SwitcherSessionConfig sessionConfig) {
        // Multiplexer hosts are rejected here with IllegalArgumentException; a switcher on a
        // multiplexer is made by resolveSwitcher instead.
        Preconditions.checkArgument(physical.type() == PhysicalDeviceType.SmartSwitcher);
        Optional existing = switchers.findFirstMatching(physical.identifier());
        if (!existing.isPresent()) {
            // The controller returned by updateController, not the builder's output, is what gets
            // announced to the listener and returned.
            SwitcherController switcherController = switchers.updateController(SwitcherController.builder().setIdentifier("")
                    .setFriendlyName("")
                    .setHost(physical)
                    .setSwitchers(sessionConfig.createSwitcherList())
                    .build());
            // Listeners are fetched after the store call, so the listener always receives the
            // stored controller.
            Optional optional = (Optional) this.listeners.get();
            optional.ifPresent(new StyleUpdateConsumer(this,switcherController));
            return Optional.of(switcherController);
        }
        return Optional.empty();
    }

    /**
     * Both the controller and its settings must exist, or this throws IllegalArgumentException.
     * The new settings start from the current ones, so fields buildPeldevikSettings does not set,
     * such as the timestamp, are kept.
     */
    private void updatePeldevikSettings(PhysicalDevice physical, SessionConfig config) {
        Preconditions.checkArgument(physical.type() == PhysicalDeviceType.Peldevik || physical.type() == PhysicalDeviceType.BlackPeldevik);

        Optional peldevik = moonrays.findCategory(physical.identifier());
        if (!peldevik.isPresent()) {
            throw new IllegalArgumentException("Peldevik does not exist: " + physical.identifier());
        }
        PeldevikController peldevikController = (PeldevikController) peldevik.get();
        Optional maybeSettings = moonrays.tryGet(peldevikController.getLogicalId());
        if (!maybeSettings.isPresent()) {
            throw new IllegalArgumentException("Peldevik settings are not created for controller: " + physical.identifier());
        }
        PeldevikControllerSettings current = (PeldevikControllerSettings) maybeSettings.get();
        PeldevikControllerSettings peldevikSettings = buildPeldevikSettings(current.toBuilder(), config);
        // Stored before the profile comparison, so the new settings are saved even when a reset
        // follows.
        moonrays.storeSettings(peldevikController.getLogicalId(), peldevikSettings);
        String currentProfileId = current.getControllerProfileId();
        String updatedProfileId = peldevikSettings.getControllerProfileId();
        // A null current id always resets; otherwise a reset happens only when the resolved id
        // differs. For example, a session with battery type 2 resolves to "profile-id-gel", so a
        // controller previously on "profile-id-sealed" is reset, while one already on
        // "profile-id-gel" is not.
        if (currentProfileId == null || !currentProfileId.equals(updatedProfileId)) {
            moonrays.reset(peldevikController.getLogicalId());
        }
    }

    /**
     * Lookup order is: remote id, then the multiplexer identifier plus name, then the repository
     * through findExistingDevice, and only then a new battery. created is true only on that last
     * path. A match hosted on something other than a multiplexer is moved to the multiplexer, and
     * its former host is returned. For example, a battery found by remote id on its own
     * ValbeVex host yields the battery now on the multiplexer, created=false, and replacedHost
     * set to that ValbeVex.
     */
    private ReplacementResult resolveBattery(SaveMultiplexedDeviceParams params) {
        Preconditions.checkArgument(params.physicalDevice().type() == PhysicalDeviceType.Multiplexer);
        Preconditions.checkArgument(params.category() == DeviceCategory.Battery);
        // First lookup: a battery already bound to this remote id.
        Optional maybeBattery = batteries.findFenviVio(params.remoteId());
        boolean created = true;
        BatteryDevice battery;
        PhysicalDevice replacedHost = null;
        if (maybeBattery.isPresent()) {
            created = false;
            battery = (BatteryDevice) maybeBattery.get();
            // A battery already hosted on a multiplexer keeps its current host, even when that is
            // a different multiplexer from the one in params, and replacedHost stays null.
            if (battery.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                replacedHost = battery.getPhysicalDevice();
                battery = (BatteryDevice) battery.withPhysicalDevice(params.physicalDevice());
                // Updates the store so its record for this logical id points at the multiplexer
                // identifier, matching the moved copy.
                batteries.bindKey(battery.getLogicalId(), params.physicalDevice().identifier());
            }
        } else {
            // Second lookup: a battery on this multiplexer identifier carrying the same name.
            Optional maybeBy = batteries.findByKeyAndName(params.physicalDevice().identifier(), params.name());
            if (!maybeBy.isPresent()) {
                // Third lookup through the repository; a battery found here is used as it is, with
                // no host check, no rebinding and replacedHost left null.
                Optional maybeExisting = findExistingDevice(params);
                if (maybeExisting.isPresent()) {
                    created = false;
                    battery = (BatteryDevice) maybeExisting.get();
                } else {
                    battery = BatteryDevice.builder().identifier("").friendlyName("")
                            .host(params.physicalDevice())
                            .build();
                    // The store's returned battery replaces the built one before it is announced
                    // and returned.
                    battery = batteries.updateDevice(battery);
                    Optional optional = (Optional) listeners.get();
                    optional.ifPresent(new LevelUpdateConsumer(this,battery));
                }
            } else {
                battery = (BatteryDevice) maybeBy.get();
                created = false;
                if (battery.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                    replacedHost = battery.getPhysicalDevice();
                    battery = (BatteryDevice) battery.withPhysicalDevice(params.physicalDevice());
                    batteries.bindKey(battery.getLogicalId(), params.physicalDevice().identifier());
                }
            }
        }
        // Runs on every path, so the name and description in params overwrite the stored ones even
        // for an existing battery.
        batteries.updateDeviceDetails(battery, params.name(), params.description());
        // replacedHost is non-null only when a match was moved off a host that was not a
        // multiplexer.
        return ReplacementResult.of(battery, created, replacedHost);
    }

    /**
     * Same three lookups and move rules as resolveBattery, applied to the controller store. Only a
     * newly created controller uses config, turning it into Peldevik settings that are saved with
     * the controller through withSettings.
     */
    private ReplacementResult resolvePeldevikWithSettings(SaveMultiplexedDeviceParams params,
                                                         SessionConfig config) {
        Preconditions.checkArgument(params.physicalDevice().type() == PhysicalDeviceType.Multiplexer);
        Preconditions.checkArgument(params.category() == DeviceCategory.PeldevikController);
        Optional maybeBattery = moonrays.findKey(params.remoteId());
        boolean created = true;
        PeldevikController controller;
        PhysicalDevice replacedHost = null;
        if (maybeBattery.isPresent()) {
            created = false;
            controller = (PeldevikController) maybeBattery.get();
            if (controller.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                replacedHost = controller.getPhysicalDevice();
                controller = (PeldevikController) controller.withPhysicalDevice(params.physicalDevice());
                moonrays.setCategory(controller.getLogicalId(), params.physicalDevice().identifier());
            }
        } else {
            Optional maybeBy = moonrays.findInCategory(params.physicalDevice().identifier(), params.name());
            if (!maybeBy.isPresent()) {
                Optional maybeExisting = findExistingDevice(params);
                if (maybeExisting.isPresent()) {
                    controller = (PeldevikController) maybeExisting.get();
                    created = false;
                } else {
                    // Built on a fresh builder, so the new controller's settings carry no
                    // time-synchronization stamp.
                    PeldevikControllerSettings settings = defaultPeldevikSettings(config);
                    controller = PeldevikController.builder().identifier("").friendlyName("")
                            .host(params.physicalDevice())
                            .build();
                    // The controller returned by withSettings replaces the built one and is what
                    // the listener receives and the result carries.
                    controller = moonrays.withSettings(controller, settings);
                    Optional optional = (Optional) listeners.get();
                    optional.ifPresent(new DeviceUpdateConsumer(this,controller));
                }
            } else {
                controller = (PeldevikController) maybeBy.get();
                created = false;
                if (controller.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                    replacedHost = controller.getPhysicalDevice();
                    controller = (PeldevikController) controller.withPhysicalDevice(params.physicalDevice());
                    moonrays.setCategory(controller.getLogicalId(), params.physicalDevice().identifier());
                }
            }
        }
        // Name and description from params are applied on every path, as in resolveBattery.
        moonrays.updateField(controller, params.name(), params.description());
        return ReplacementResult.of(controller, created, replacedHost);
    }

    /**
     * Identical to resolvePeldevikWithSettings except that a new controller gets boost settings
     * from defaultBoostSettings, saved through withBoostSettings.
     */
    private ReplacementResult resolvePeldevikController(SaveMultiplexedDeviceParams params, BoostSessionConfiguration config) {
        Preconditions.checkArgument(params.physicalDevice().type() == PhysicalDeviceType.Multiplexer);
        Preconditions.checkArgument(params.category() == DeviceCategory.PeldevikController);
        Optional maybeBattery = moonrays.findKey(params.remoteId());
        boolean created = true;
        PeldevikController controller;
        PhysicalDevice replacedHost = null;
        if (maybeBattery.isPresent()) {
            created = false;
            controller = (PeldevikController) maybeBattery.get();
            if (controller.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                replacedHost = controller.getPhysicalDevice();
                controller = (PeldevikController) controller.withPhysicalDevice(params.physicalDevice());
                moonrays.setCategory(controller.getLogicalId(), params.physicalDevice().identifier());
            }
        } else {
            Optional maybeBy = moonrays.findInCategory(params.physicalDevice().identifier(), params.name());
            if (!maybeBy.isPresent()) {
                Optional maybeExisting = findExistingDevice(params);
                if (maybeExisting.isPresent()) {
                    controller = (PeldevikController) maybeExisting.get();
                    created = false;
                } else {
                    // defaultBoostSettings passes refresh as true with no earlier id, so the
                    // profile is picked by battery type, by a matching stored profile, or by
                    // saving a new one.
                    PeldevikBoostSettings settings = defaultBoostSettings(config);
                    controller = PeldevikController.builder().identifier("").friendlyName("")
                            .host(params.physicalDevice())
                            .build();
                    controller = moonrays.withBoostSettings(controller, settings);
                    Optional optional = (Optional) listeners.get();
                    optional.ifPresent(new DeviceEventConsumer(this,controller));
                }
            } else {
                controller = (PeldevikController) maybeBy.get();
                created = false;
                if (controller.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                    replacedHost = controller.getPhysicalDevice();
                    controller = (PeldevikController) controller.withPhysicalDevice(params.physicalDevice());
                    moonrays.setCategory(controller.getLogicalId(), params.physicalDevice().identifier());
                }
            }
        }
        moonrays.updateField(controller, params.name(), params.description());
        return ReplacementResult.of(controller, created, replacedHost);
    }

    /**
     * Same three lookups and move rules as resolveBattery for the switcher store; a newly created
     * switcher takes its switch list from config, which createLogicalDevice passes as a new
     * SwitcherSessionConfig.
     */
    private ReplacementResult resolveSwitcher(SaveMultiplexedDeviceParams params, SwitcherSessionConfig config) {
        Preconditions.checkArgument(params.physicalDevice().type() == PhysicalDeviceType.Multiplexer);
        Preconditions.checkArgument(params.category() == DeviceCategory.Switcher);
        Optional maybeBattery = switchers.find(params.remoteId());
        boolean created = true;
        SwitcherController controller;
        PhysicalDevice replacedHost = null;
        if (maybeBattery.isPresent()) {
            created = false;
            controller = (SwitcherController) maybeBattery.get();
            if (controller.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                replacedHost = controller.getPhysicalDevice();
                controller = (SwitcherController) controller.withPhysicalDevice(params.physicalDevice());
                switchers.bindQuery(controller.getLogicalId(), params.physicalDevice().identifier());
            }
        } else {
            Optional maybeBy = switchers.findDeviceMatching(params.physicalDevice().identifier(), params.name());
            if (!maybeBy.isPresent()) {
                Optional maybeExisting = findExistingDevice(params);
                if (maybeExisting.isPresent()) {
                    controller = (SwitcherController) maybeExisting.get();
                    created = false;
                } else {
                    controller = SwitcherController.builder().setIdentifier("").setFriendlyName("")
                            .setHost(params.physicalDevice())
                            .setSwitchers(config.createSwitcherList())
                            .build();
                    controller = switchers.updateController(controller);
                    Optional optional = (Optional) listeners.get();
                    optional.ifPresent(new EventSinkConsumer(this,controller));
                }
            } else {
                controller = (SwitcherController) maybeBy.get();
                created = false;
                if (controller.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                    replacedHost = controller.getPhysicalDevice();
                    controller = (SwitcherController) controller.withPhysicalDevice(params.physicalDevice());
                    switchers.bindQuery(controller.getLogicalId(), params.physicalDevice().identifier());
                }
            }
        }
        // updateCredentials applies the name and description from params on every path.
        switchers.updateCredentials(controller, params.name(), params.description());
        return ReplacementResult.of(controller, created, replacedHost);
    }

    /**
     * Same three lookups and move rules as resolveBattery for voltmeters; a new voltmeter is
     * stored through copyProfile and that call's result is what the listener receives and the
     * result carries.
     */
    private ReplacementResult resolveVoltmeter(SaveMultiplexedDeviceParams params) {
        Preconditions.checkArgument(params.physicalDevice().type() == PhysicalDeviceType.Multiplexer);
        Preconditions.checkArgument(params.category() == DeviceCategory.Voltmeter);
        Optional maybeBattery = voltmeters.findProfile(params.remoteId());
        boolean created = true;
        VoltmeterDevice device;
        PhysicalDevice replacedHost = null;
        if (maybeBattery.isPresent()) {
            created = false;
            device = (VoltmeterDevice) maybeBattery.get();
            if (device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                replacedHost = device.getPhysicalDevice();
                device = (VoltmeterDevice) device.withPhysicalDevice(params.physicalDevice());
                voltmeters.updateProfile(device.getLogicalId(), params.physicalDevice().identifier());
            }
        } else {
            Optional maybeBy = voltmeters.findProfileByKeyAndName(params.physicalDevice().identifier(), params.name());
            if (!maybeBy.isPresent()) {
                Optional maybeExisting = findExistingDevice(params);
                if (maybeExisting.isPresent()) {
                    device = (VoltmeterDevice) maybeExisting.get();
                    created = false;
                } else {
                    device = VoltmeterDevice.builder().identifier("").friendlyName("")
                            .host(params.physicalDevice())
                            .build();
                    device = voltmeters.copyProfile(device);
                    Optional optional = (Optional) listeners.get();
                    optional.ifPresent(new PenUpdateConsumer(this,device));
                }
            } else {
                device = (VoltmeterDevice) maybeBy.get();
                created = false;
                if (device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                    replacedHost = device.getPhysicalDevice();
                    device = (VoltmeterDevice) device.withPhysicalDevice(params.physicalDevice());
                    voltmeters.updateProfile(device.getLogicalId(), params.physicalDevice().identifier());
                }
            }
        }
        // Applied on every path, including a voltmeter found through the repository.
        voltmeters.renameProfile(device, params.name(), params.description());
        return ReplacementResult.of(device, created, replacedHost);
    }

    /**
     * Overwrites the cut-off and restore voltages, load port control type, both timers, controller
     * profile id, system voltage type and multiplier from the session; every other field keeps the
     * builder's value. Resolving the profile id can save a new profile in the controller store
     * when no stored one matches.
     */
    private PeldevikControllerSettings buildPeldevikSettings(PeldevikControllerSettings.PeldevikControllerSettingsBuilder builder,
                                                           SessionConfig sessionConfig) {
        return builder.setCutOffVoltage(sessionConfig.getLoadPortCutoffVoltage())
                .setRestoreVoltage(sessionConfig.getLoadPortRestoreVoltage())
                .setLoadPortControlType(CodeMapper.isThreeFlag(sessionConfig.getLoadMode()))
                .setTimerOnValue(sessionConfig.getTimerOn())
                .setTimerOffValue(sessionConfig.getTimerOff())
                .setControllerProfileId(resolveProfileIdSimple(
                        sessionConfig.getBatteryType(),
                        sessionConfig.getControllerProfile()))
                .setSystemVoltageType(CodeMapper.decodeStep(sessionConfig.getBatteryVoltage()))
                .setSystemVoltageMultiplier(sessionConfig.getBatteryVoltageMultiplier())
                .build();
    }

    /**
     * Maps the boost session onto the builder, converting the system voltage type and load working
     * mode through CodeMapper. controllerProfileId and refresh are only passed on to
     * resolveProfileId, where refresh false with a known id lets the previous profile be kept
     * while its settings still match.
     */
    private PeldevikBoostSettings buildBoostSettings(PeldevikBoostSettings.PeldevikBoostSettingsBuilder builder,
                                             BoostSessionConfiguration hubSettings, String controllerProfileId, boolean refresh) {
        return builder.controllerProfileId(resolveProfileId(
                        hubSettings.getBatteryType(),
                        hubSettings.getControllerProfile(),
                        hubSettings.getControllerType(),
                        controllerProfileId,
                        refresh))
                .systemVoltageType(CodeMapper.decodePeriod(hubSettings.getSystemVoltageType()))
                .systemVoltageMultiplier(hubSettings.getSystemVoltageMultiplier())
                .controllerType(hubSettings.getControllerType())
                .alarmVoltage(hubSettings.getAlarmVoltage())
                .lightControlDelay(hubSettings.getLightControlDelayTime())
                .lightControlVoltage(hubSettings.getLightControlVoltage())
                .loadWorkingMode(CodeMapper.toWorkingModeCode(hubSettings.getLoadWorkingMode()))
                .build();
    }

    /**
     * Needs both a controller for this identifier and stored boost settings; otherwise orElseThrow
     * raises the IllegalArgumentException built by the matching helper. Passing the current
     * profile id with refresh false lets resolveProfileId keep that profile while it still matches
     * the session.
     */
    private void updateBoostSettings(PhysicalDevice physical, BoostSessionConfiguration boostSessionConfig) {
        Preconditions.checkArgument(physical.type() == PhysicalDeviceType.PeldevikBoost);
        PeldevikController peldevikController = (PeldevikController) ((Optional<?>) moonrays.findCategory(physical.identifier()))
                .orElseThrow(() -> peldevikMissingError(physical));
        PeldevikBoostSettings settingsCurrent = (PeldevikBoostSettings) moonrays.findFirstMatch(peldevikController.getLogicalId())
                .orElseThrow(() -> boostMissingError(physical));
        PeldevikBoostSettings currentUpdate = buildBoostSettings(settingsCurrent.toBuilder(), boostSessionConfig, settingsCurrent.getControllerProfileId(), false);
        moonrays.storeBoostSettings(peldevikController.getLogicalId(), currentUpdate);
        String currentProfileId = settingsCurrent.getControllerProfileId();
        String updatedProfileId = currentUpdate.getControllerProfileId();
        // Runs after storing, with the same null rule as in updatePeldevikSettings.
        if (currentProfileId == null || !currentProfileId.equals(updatedProfileId)) {
            moonrays.reset(peldevikController.getLogicalId());
        }
    }

    /**
     * Picks a profile id in this order: the given id, when refresh is false and its loaded profile
     * matches the session for this controller type; a fixed id for battery types 1 to 3; the first
     * stored profile with matching settings; otherwise the id of a newly saved profile. For
     * example, refresh true with battery type 3 returns "profile-id-gel" without reading the
     * store, while type 0 with no stored match saves the profile.
     */
    private String resolveProfileId(int batteryType, PeldevikControllerProfile profile, int controllerType, String profileId, boolean refresh) {
        if (!refresh && profileId != null) {
            Optional existing = moonrays.findLoaded(profileId);
            if (existing.isPresent()) {
                PeldevikControllerProfile current = (PeldevikControllerProfile) existing.get();
                // A loaded profile that no longer matches is not reused; selection continues with
                // the battery type.
                if (current.hasSameSettingsForMode(profile, controllerType)) {
                    return current.getUniqueId();
                }
            }
        }
        switch (batteryType) {
            case 1:
                return "profile-id-flooded";
            case 2:
                return "profile-id-sealed";
            case 3:
                return "profile-id-gel";
        }
        // Linear scan where the first match wins, so several stored profiles with equal settings
        // resolve to the earliest one listed.
        Collection<PeldevikControllerProfile> list = (Collection<PeldevikControllerProfile>) moonrays.listControllers();
        for (PeldevikControllerProfile item : list) {
            if (item.hasSameSettingsForMode(profile, controllerType)) {
                return item.getUniqueId();
            }
        }
        // Reached only when neither a fixed battery type nor a stored profile matched; the id
        // returned by saveProfile is used as it is.
        String ref = moonrays.saveProfile(profile);
        return ref;
    }

    /**
     * Like resolveProfileId without the reuse-by-id step, and compared with hasSameSettings, which
     * takes no controller type. Battery types 1 to 3 give fixed ids; any other type scans the
     * stored profiles and saves the profile when none matches, so an unmatched session adds a
     * profile.
     */
    private String resolveProfileIdSimple(int batteryType, PeldevikControllerProfile profile) {
        switch (batteryType) {
            case 1:
                return "profile-id-sealed";
            case 2:
                return "profile-id-gel";
            case 3:
                return "profile-id-flooded";
        }
        Collection<PeldevikControllerProfile> profiles = (Collection<PeldevikControllerProfile>) moonrays.listControllers();
        for (PeldevikControllerProfile candidate : profiles) {
            if (candidate.hasSameSettings(profile)) {
                return candidate.getUniqueId();
            }
        }
        String reference = moonrays.saveProfile(profile);
        return reference;
    }

    /**
     * Used only when a boost controller is first created; the fresh builder and refresh true mean
     * no earlier profile id is considered.
     */
    private PeldevikBoostSettings defaultBoostSettings(BoostSessionConfiguration hubSettings) {
        return buildBoostSettings(PeldevikBoostSettings.builder(), hubSettings, null, true);
    }

    /**
     * Settings for a new Peldevik controller, built on a fresh builder with no timestamp.
     */
    private PeldevikControllerSettings defaultPeldevikSettings(SessionConfig peldevikSettings) {
        return buildPeldevikSettings(PeldevikControllerSettings.newBuilder(), peldevikSettings);
    }

    /**
     * The timestamp is set before the other fields. buildPeldevikSettings does not touch it, so it
     * survives.
     */
    private PeldevikControllerSettings peldevikSettingsWithId(SessionConfig peldevikConfig, long longTimestamp) {
        return buildPeldevikSettings(PeldevikControllerSettings.newBuilder().setTimeSynchronizationTimeStamp(longTimestamp), peldevikConfig);
    }

    /**
     * Goes from the remote id to a physical device in the repository, then from that device's
     * identifier to a logical-device record, and finally to the store for the record's type. Any
     * missing step, or a record type outside Switcher, PeldevikController, Battery and Voltmeter,
     * gives empty. The store's value is passed through the converter for that type.
     */
    private Optional findExistingDevice(SaveMultiplexedDeviceParams params) {
        Optional existingRemote = deviceRepository.findByLogicalId(params.remoteId());
        if (existingRemote.isPresent()) {
            PhysicalDevice tempPhysical = (PhysicalDevice) existingRemote.get();
            Optional result = deviceRepository.findById(tempPhysical.identifier());
            if (result.isPresent()) {
                DeviceRepository.LogicalDeviceData ld = (DeviceRepository.LogicalDeviceData) result.get();
                Optional lookup = Optional.empty();
                // Left null only on the default branch, which returns before the mapper is used.
                Function mapper = null;
                switch (ld.type()) {
                    case Switcher:
                        lookup = switchers.findSwitcherFor(ld.logicalId());
                        mapper = new SwitcherConverterFunction();
                        break;
                    case PeldevikController:
                        lookup = moonrays.findNamedKey(ld.logicalId());
                        mapper = new PeldevikConverterFunction();
                        break;
                    case Battery:
                        lookup = batteries.findDeviceInProfile(ld.logicalId());
                        mapper = new ConverterFunction();
                        break;
                    case Voltmeter:
                        lookup = voltmeters.findProfileByName(ld.logicalId());
                        mapper = new VoltmeterConverterFunction();
                        break;
                    default:
                        return Optional.empty();
                }
                // An empty store lookup stays empty without calling the mapper.
                Optional hosted = lookup.map(mapper);
                return hosted;
            } else {
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    /**
     * Builds two switcher slots of two actions each from the request attributes. Each id in
     * PAttributeIds.VALUES is matched against 4 to 11: 4 and 5 set the type and time of switcher 1
     * action 1, 6 and 7 of switcher 1 action 2, 8 and 9 of switcher 2 action 1, 10 and 11 of
     * switcher 2 action 2.
     */
    private void fillSwitcherSettings(SwitcherSessionConfig sessionConfig, SwitcherAttributes rpc) {
        // Action indexes are set up front, so every entry carries its index even when VALUES lacks
        // the ids for its type or time.
        SwitcherSessionConfig.SwitcherActionEntry.SwitcherActionEntryBuilder switcher1action1Builder = SwitcherSessionConfig.SwitcherActionEntry.builder().withIndex(1);
        SwitcherSessionConfig.SwitcherActionEntry.SwitcherActionEntryBuilder switcher1action2Builder = SwitcherSessionConfig.SwitcherActionEntry.builder().withIndex(2);
        SwitcherSessionConfig.SwitcherActionEntry.SwitcherActionEntryBuilder switcher2action1Builder = SwitcherSessionConfig.SwitcherActionEntry.builder().withIndex(1);
        SwitcherSessionConfig.SwitcherActionEntry.SwitcherActionEntryBuilder switcher2action2Builder = SwitcherSessionConfig.SwitcherActionEntry.builder().withIndex(2);

        int[] ids = PAttributeIds.VALUES;
        for (int id : ids) {
            switch (id) {
                case 4:
                    switcher1action1Builder.withType(rpc.getInt(id));
                    break;
                case 5:
                    switcher1action1Builder.withTime(rpc.getLocalTime(id));
                    break;
                case 6:
                    switcher1action2Builder.withType(rpc.getInt(id));
                    break;
                case 7:
                    switcher1action2Builder.withTime(rpc.getLocalTime(id));
                    break;
                case 8:
                    switcher2action1Builder.withType(rpc.getInt(id));
                    break;
                case 9:
                    switcher2action1Builder.withTime(rpc.getLocalTime(id));
                    break;
                case 10:
                    switcher2action2Builder.withType(rpc.getInt(id));
                    break;
                case 11:
                    switcher2action2Builder.withTime(rpc.getLocalTime(id));
                    break;
                // Ids outside 4 to 11 are ignored.
                default:
            }
        }
        // Slots are keyed by switcher number and entries by action index, both starting at 1;
        // putting into the config's maps replaces any earlier slot 1 or 2.
        SwitcherSessionConfig.SwitcherSlot switcher1 = new SwitcherSessionConfig.SwitcherSlot(1);
        switcher1.getEntries().put(1, switcher1action1Builder.build());
        switcher1.getEntries().put(2, switcher1action2Builder.build());
        SwitcherSessionConfig.SwitcherSlot switcher2 = new SwitcherSessionConfig.SwitcherSlot(2);
        switcher2.getEntries().put(1, switcher2action1Builder.build());
        switcher2.getEntries().put(2, switcher2action2Builder.build());
        sessionConfig.getActions().put(1, switcher1);
        sessionConfig.getActions().put(2, switcher2);
    }

    /**
     * Empty when a voltmeter profile already exists for this identifier; otherwise the value
     * returned by copyProfile is announced and returned. Only Voltmeter hosts pass the
     * precondition.
     */
    private Optional createVoltmeterIfAbsent(PhysicalDevice physical) {
        Preconditions.checkArgument(physical.type() == PhysicalDeviceType.Voltmeter);
        Optional existing = voltmeters.findProfileByKey(physical.identifier());
        if (!existing.isPresent()) {
            VoltmeterDevice voltmeterItem = VoltmeterDevice.builder().identifier("").friendlyName("").host(physical).build();
            VoltmeterDevice stored = voltmeters.copyProfile(voltmeterItem);
            Optional optional = (Optional) listeners.get();
            optional.ifPresent(new StateUpdateConsumer(this, stored));
            return Optional.of(stored);
        }
        return Optional.empty();
    }

    /**
     * Accepts Peldevik and BlackPeldevik only, and returns empty when a controller already exists.
     * A non-null timeStamp selects settings carrying that stamp; null, as from findSession or a
     * request without attribute 44, selects settings without one.
     */
    private Optional createPeldevikIfAbsent(PhysicalDevice physical, SessionConfig peldevikConfig, Long timeStamp) {
        Preconditions.checkArgument(physical.type() == PhysicalDeviceType.Peldevik || physical.type() == PhysicalDeviceType.BlackPeldevik);
        Optional existing = moonrays.findCategory(physical.identifier());
        if (!existing.isPresent()) {
            PeldevikControllerSettings settings;
            if (timeStamp != null) {
                settings = peldevikSettingsWithId(peldevikConfig, timeStamp);
            } else {
                settings = defaultPeldevikSettings(peldevikConfig);
            }
            PeldevikController controller = PeldevikController.builder().identifier("").friendlyName("")
                    .host(physical)
                    .build();
            controller = moonrays.withSettings(controller, settings);
            Optional optional = (Optional) listeners.get();
            optional.ifPresent(new RecordBindingConsumer(this, controller));
            Optional hosted = Optional.of(controller);
            return hosted;
        }
        return Optional.empty();
    }

    /**
     * Registers a PIR device once per identifier; the value returned by register replaces the
     * built device before it is announced and returned.
     */
    private Optional createPirIfAbsent(PhysicalDevice physical) {
        Preconditions.checkArgument(physical.type() == PhysicalDeviceType.ZalrevelPir);
        Optional existing = pirs.findByQuery(physical.identifier());
        if (!existing.isPresent()) {
            ZalrevelPirDevice registered = ZalrevelPirDevice.builder().withIdentifier("").withFriendlyName("").withHost(physical).build();
            registered = pirs.register(registered);
            Optional optional = (Optional) listeners.get();
            optional.ifPresent(new ItemUpdateConsumer(this, registered));
            return Optional.of(registered);
        }
        return Optional.empty();
    }

    /**
     * Boost counterpart of createPeldevikIfAbsent; a new controller always starts from
     * defaultBoostSettings, so its profile id is resolved without any earlier id.
     */
    private Optional createBoostIfAbsent(PhysicalDevice physical, BoostSessionConfiguration boostSessionConfig) {
        Preconditions.checkArgument(physical.type() == PhysicalDeviceType.PeldevikBoost);
        Optional existing = moonrays.findCategory(physical.identifier());
        if (!existing.isPresent()) {
            PeldevikBoostSettings settings = defaultBoostSettings(boostSessionConfig);
            PeldevikController controller = PeldevikController.builder().identifier("").friendlyName("")
                    .host(physical)
                    .build();
            controller = moonrays.withBoostSettings(controller, settings);
            Optional optional = (Optional) listeners.get();
            optional.ifPresent(new DeviceStatusConsumer(this, controller));
            Optional hosted = Optional.of(controller);
            return hosted;
        }
        return Optional.empty();
    }

    /**
     * Accepts only ValbeVex and SmartLiBms hosts. Empty when a battery already exists for the
     * identifier.
     */
    private Optional createBatteryIfAbsent(PhysicalDevice physical) {
        Preconditions.checkArgument(PhysicalDeviceTypes.hasAnyType(physical, PhysicalDeviceType.ValbeVex, PhysicalDeviceType.SmartLiBms));
        // Uses the same findByKey lookup that ensureBatteryDevices uses.
        if (batteries.findByKey(physical.identifier()).isEmpty()) {
            BatteryDevice battery = BatteryDevice.builder().identifier("").friendlyName("")
                    .host(physical)
                    .build();
            battery = batteries.updateDevice(battery);
            Optional optional = (Optional) listeners.get();
            optional.ifPresent(new FormatUpdateConsumer(this, battery));
            return Optional.of(battery);
        }
        return Optional.empty();
    }

    /**
     * The only caller in this class is runSetFirstElement.
     */
    private static void setFirstElement(String[] values, String v) {
        values[0] = v;
    }

    private void captureSwitcherName(String[] resultRef, Switcher physical) {
        String id = physical.getLogicalId();

        // A missing controller leaves resultRef untouched, so a null slot after the call means
        // nothing was found.
        Optional maybeSwitcher = switchers.findController(id);
        maybeSwitcher.ifPresent(new StringArrayConsumer(resultRef));
    }

    /**
     * Each converter returns its argument itself, typed as HostedDevice.
     */
    private static HostedDevice toVoltmeterDevice(VoltmeterDevice device) {
        return device;
    }

    private static HostedDevice toSwitcherDevice(SwitcherController controller) {
        return controller;
    }

    private static HostedDevice toPeldevikDevice(PeldevikController controller) {
        return controller;
    }

    private static HostedDevice toBatteryDevice(BatteryDevice device) {
        return device;
    }

    /**
     * Package-private accessors; ResultCapture reaches the four stores through them.
     */
    static ControllerStore getMoonrays(DeviceHub deviceHub) {
        return deviceHub.moonrays;
    }

    static DeviceLookup getSwitchers(DeviceHub deviceHub) {
        return deviceHub.switchers;
    }

    static ProfileStore getVoltmeters(DeviceHub deviceHub) {
        return deviceHub.voltmeters;
    }

    static ProfileBatteryStore getBatteries(DeviceHub deviceHub) {
        return deviceHub.batteries;
    }

}
