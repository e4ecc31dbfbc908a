/*
 * Routes device attribute payloads into per-category stores and answers the realtime service's
 * device filtering and session queries. The update and merge methods first resolve their target.
 * When the device repository has a logical entry for the physical identifier, they look the target
 * up by that entry's logical ID; otherwise they look it up by the identifier itself. Controller
 * payloads are turned into an intermediate session configuration key by key, then into a settings
 * record whose profile ID is matched against stored profiles, saving a new profile when none
 * matches. Hub remote IDs either rebind a session to a known hub entry or start or stop a hub scan
 * for the physical device.
 */
package com.gallarex.btbattery.services.realtime_data;

import switcher.annotations.ConfigKeys;
import attributeids.ExtendedAttributeIds;
import attributeids.SwitcherAttributeIds;
import attributeids.VoltmeterAttributeIds;
import app.device.attributes.ExtendedRecord;
import app.device.attributes.Mergeable;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.Timer;
import app.device.attributes.VoltmeterAttributes;
import app.battery2.ProfileBatteryStore;
import app.boost.BleConstants;
import app.boost.BoostSessionConfiguration;
import app.codec.CodeMapper;
import app.connection.SessionRegistry;
import app.braromex.PeldevikBoostSettings;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerProfile;
import app.braromex.PeldevikControllerSettings;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.HostedDevice;
import device.PhysicalDevice;
import app.hub.HubDevice;
import app.hub.HubRemoteId;
import app.hub.MultiplexedDevice;
import app.bluetooth.hubs.HubScanner;
import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import device.store.DeviceStore;
import app.peldevik.SessionConfig;
import app.device.SettingsMessageHandler;
import app.devices5.DeviceLookup;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.voltmeter3.ProfileStore;
import app.voltmeter3.VoltmeterDevice;

/**
 * Implements both {@link RealtimeDataService.DataFilter} (device filtering) and
 * {@link ControllerOperations} (controller/settings
 * operations).
 */
public final class RealtimeDataGateway implements RealtimeDataService.DataFilter, ControllerOperations,
        DeviceDataManager.SnapshotSource {

    private final DeviceRepository deviceRegistry;
    private final ProfileBatteryStore batteryStore;
    private final ControllerStore controllerStore;
    private final DeviceLookup switcherStore;
    private final ProfileStore voltmeterStore;
    /**
     * Read only by devicesOf, for the ZalrevelPir category.
     */
    private final devices.model.DeviceStore zalrevelPirStore;
    /**
     * Queried by logical ID and category in isDisabled, and by remote ID in updateRemoteId.
     */
    private final DeviceStore multiplexerStore;
    /**
     * Answers isActive and has its entry rebound to a physical device in updateRemoteId.
     */
    private final SessionRegistry statusChecker;
    /**
     * Starts or stops hub scans for a physical device from updateRemoteId.
     */
    private final HubScanner eventNotifier;
    /**
     * Its next deadline is the value compared against a remote ID in isValidRemote.
     */
    private final Timer deviceFilterSource;

    public RealtimeDataGateway(DeviceRepository deviceRegistry,
                               ProfileBatteryStore batteryStore,
                               ControllerStore controllerStore,
                               DeviceLookup switcherStore,
                               ProfileStore voltmeterStore,
                               devices.model.DeviceStore zalrevelPirStore,
                               DeviceStore multiplexerStore,
                               SessionRegistry statusChecker,
                               HubScanner eventNotifier,
                               Timer deviceFilterSource) {
        // The constructor stores each collaborator as given and checks none of them, so a null one
        // fails only when a method that uses it runs.
        this.deviceRegistry = deviceRegistry;
        this.batteryStore = batteryStore;
        this.controllerStore = controllerStore;
        this.switcherStore = switcherStore;
        this.voltmeterStore = voltmeterStore;
        this.zalrevelPirStore = zalrevelPirStore;
        this.multiplexerStore = multiplexerStore;
        this.statusChecker = statusChecker;
        this.eventNotifier = eventNotifier;
        this.deviceFilterSource = deviceFilterSource;
    }

    /** Maps a {@link SessionConfig} to a {@link PeldevikControllerSettings}. */
    private PeldevikControllerSettings toControllerRecord(SessionConfig config, Long timestamp) {
        // The timestamp is set only when non-null, so a payload without one leaves the builder's
        // default in place.
        PeldevikControllerSettings.PeldevikControllerSettingsBuilder b = PeldevikControllerSettings.newBuilder();
        if (timestamp != null) {
            b.setTimeSynchronizationTimeStamp(timestamp);
        }
        // Building this record can write to the store, because resolveProfileId saves a new
        // profile when the config's profile matches no stored one.
        return b
                .setCutOffVoltage(config.getLoadPortCutoffVoltage())
                .setRestoreVoltage(config.getLoadPortRestoreVoltage())
                .setLoadPortControlType(CodeMapper.isThreeFlag(config.getLoadMode()))
                .setTimerOnValue(config.getTimerOn())
                .setTimerOffValue(config.getTimerOff())
                .setControllerProfileId((String) resolveProfileId(config).orElse(null))
                .setSystemVoltageType(CodeMapper.decodeStep(config.getBatteryVoltage()))
                .setSystemVoltageMultiplier(config.getBatteryVoltageMultiplier())
                .build();
    }

    /**
     * Collects the devices of the given categories whose physical type is in the
     * provided set, as a lazy {@link Stream}.
     */
    private Stream streamMatching(Set sources, Set types) {
        // Each category is fetched from its own store through collectDevices, the collections are
        // flattened, and elements are kept when their physical type is in the allowed set. For
        // example, sources {Voltmeter, Switcher} with types {T} yields the voltmeter profiles and
        // switchers whose physical type is T. Stores are read only when a terminal operation runs.
        // Every element must be a HostedDevice, or the cast in the filter throws.
        return sources.stream()
                .map(category -> collectDevices(this, (DeviceCategory) category))
                .flatMap(devices -> ((Collection) devices).stream())
                .filter(device -> isInSet(types, (HostedDevice) device));
    }

    /**
     * Resolves the controller targeted by an identifier, supporting both
     * registry-based and store-direct lookups.
     */
    private PeldevikController resolveController(DeviceIdentifier identifier) {
        // Whether the registry knows the identifier decides which store lookup is used below.
        Optional entry = findControllerEntry(identifier);
        Optional<?> controllerOpt;
        Supplier<IllegalArgumentException> error;
        if (entry.isPresent()) {
            DeviceRepository.LogicalDeviceData e = (DeviceRepository.LogicalDeviceData) entry.get();
            // With a logical entry, the controller is looked up under that entry's logical ID
            // rather than the physical identifier.
            controllerOpt = controllerStore.findNamedKey(e.logicalId());
            error = () -> controllerNotFoundByEntry(identifier);
        } else {
            // Without an entry, the store is searched by the physical identifier directly.
            controllerOpt = controllerStore.findControllerByIdentifier(identifier);
            error = () -> controllerNotFound(identifier);
        }
        // The error supplier runs only when the lookup is empty. Either path throws
        // IllegalArgumentException with the same message, so callers cannot tell which lookup
        // failed.
        return (PeldevikController) controllerOpt.orElseThrow(error);
    }

    /** Looks up a logical device entry by the given identifier. */
    private Optional findControllerEntry(DeviceIdentifier identifier) {
        // The same registry lookup decides the lookup path in resolveController, updateVoltmeter
        // and updateSwitcher, and it alone decides needsRefresh.
        return deviceRegistry.findById(identifier);
    }

    /**
     * Reads the TimeSynchronizationTimeStamp from the primary attributes, falling
     * back to a secondary set when the primary does not contain it.
     *
     * @param primary   the primary attribute set
     * @param secondary an optional fallback attribute set (may be {@code null})
     * @return the timestamp or empty if not present in either set
     */
    private Optional readOptionalId(PeldevikAttributes primary, PeldevikAttributes secondary) {
        // Primary wins whenever it holds attribute 44. Secondary is consulted only when primary
        // lacks it, and it may be null. Callers cast the contained value to Long.
        if (primary.hasAttribute(44)) {
            return Optional.of(primary.getLong(44));
        }
        if (secondary != null && secondary.hasAttribute(44)) {
            return Optional.of(secondary.getLong(44));
        }
        return Optional.empty();
    }

    private static boolean isOtherType(HostedDevice hosted, PhysicalDevice candidate) {
        // True when the candidate's type differs from the hosted device's own physical type.
        // resolveMultiplexer uses this to pick another physical device of the same logical device.
        return candidate.type() != hosted.getPhysicalDevice().type();
    }

    /**
     * Collects devices of the specified category from the appropriate store.
     */
    private Collection devicesOf(DeviceCategory category) {
        // Each case returns the store's collection as is, for streamMatching to flatten. A
        // category outside these five throws IncompatibleClassChangeError, which is an Error, so a
        // catch of Exception does not stop it.
        switch (category) {
            case Voltmeter:
                return voltmeterStore.getProfiles();
            case Switcher:
                return switcherStore.getAll();
            case PeldevikController:
                return controllerStore.listIdentifiers();
            case Battery:
                return batteryStore.listDevices();
            case ZalrevelPir:
                return zalrevelPirStore.listDevices();
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    private static boolean isInSet(Set types, HostedDevice device) {
        // Membership is tested on the physical device's type, not on the hosted device or its
        // category.
        return types.contains(device.getPhysicalDevice().type());
    }

    /**
     * This one is paired with controllerNotFound and differs only in which lookup path failed;
     * both give the same message.
     */
    private static IllegalArgumentException controllerNotFoundByEntry(DeviceIdentifier identifier) {
        return new IllegalArgumentException("Unknown controller: " + identifier);
    }

    private static IllegalArgumentException controllerNotFound(DeviceIdentifier identifier) {
        return new IllegalArgumentException("Unknown controller: " + identifier);
    }

    private static boolean hasSameAddress(HubRemoteId remoteId, HubDevice device) {
        // Objects.equals tolerates a null hub ID, which then never matches, because updateRemoteId
        // passes only a non-null remote ID.
        return Objects.equals(device.getHubId(), remoteId);
    }

    /**
     * Used by updateSwitcher when the logical-entry lookup finds no switcher controller.
     */
    private static IllegalArgumentException missingControllerErrorByEntry(PhysicalDevice source) {
        return new IllegalArgumentException("Unknown controller: " + source.identifier());
    }

    /**
     * Used by updateSwitcher when the direct identifier lookup finds no switcher controller.
     */
    private static IllegalArgumentException missingControllerError(PhysicalDevice source) {
        return new IllegalArgumentException("Unknown controller: " + source.identifier());
    }

    /**
     * Used by updateVoltmeter when the lookup by logical ID finds no profile.
     */
    private static IllegalArgumentException missingVoltmeterErrorByEntry(PhysicalDevice source) {
        return new IllegalArgumentException("Unknown voltmeter: " + source.identifier());
    }

    /**
     * Used by updateVoltmeter when the lookup by physical identifier finds no profile.
     */
    private static IllegalArgumentException missingVoltmeterError(PhysicalDevice source) {
        return new IllegalArgumentException("Unknown voltmeter: " + source.identifier());
    }

    private int parseHeModelType(String modelName) {
        // matches() needs the whole name to fit the pattern. The patterns are tried in order, so a
        // name fitting both gives 0. Any other name throws, which aborts buildHeSettings and with
        // it mergePeldevikBoost.
        if (BleConstants.m4820Pattern.matcher(modelName).matches()) {
            return 0;
        } else if (BleConstants.m2420Pattern.matcher(modelName).matches()) {
            return 1;
        } else {
            throw new IllegalArgumentException("Unknown HE controller model: " + modelName);
        }
    }

    /**
     * Returns the profile ID for the given battery type, or the ID of a stored
     * profile with the same settings, or the profile's display name.
     */
    private String profileIdFor(int batteryType, PeldevikControllerProfile profile, Integer controllerType) {
        // Codes 1, 2 and 3 return fixed IDs without reading the store. Any other code scans the
        // stored profiles with hasSameSettingsForMode, which also takes the controller type, and
        // returns the first match's unique ID. With no match, the profile is saved and
        // saveProfile's result is returned. For example, code 0 with no equal stored profile
        // persists the profile as a side effect of toDeviceRecord.
        switch (batteryType) {
            case 1:
                return "profile-id-flooded";
            case 2:
                return "profile-id-sealed";
            case 3:
                return "profile-id-gel";
            default:
                for (PeldevikControllerProfile stored : (Collection<PeldevikControllerProfile>) controllerStore.listProfiles()) {
                    if (stored.hasSameSettingsForMode(profile, controllerType)) {
                        return stored.getUniqueId();
                    }
                }
                return controllerStore.saveProfile(profile);
        }
    }

    /**
     * Resolves the profile ID for the given session config, matching against known
     * profiles or falling back to the display name.
     */
    private Optional resolveProfileId(SessionConfig config) {
        // Codes 1, 2 and 3 return fixed IDs at once, so the profile comparison and the save below
        // are skipped for them.
        switch (config.getBatteryType()) {
            case 1:
                return Optional.of("profile-id-sealed");
            case 2:
                return Optional.of("profile-id-gel");
            case 3:
                return Optional.of("profile-id-flooded");
            default:
                break;
        }
        // Profiles are compared with hasSameSettings, which takes no controller type. The first
        // match in listProfiles order wins.
        for (PeldevikControllerProfile item : (Collection<PeldevikControllerProfile>) controllerStore.listProfiles()) {
            if (item.hasSameSettings(config.getControllerProfile())) {
                return Optional.of(item.getUniqueId());
            }
        }
        // No stored profile matches, so the config's profile is saved and saveProfile's return
        // value becomes the ID. Every path in this method returns a non-empty Optional.
        return Optional.of(controllerStore.saveProfile(config.getControllerProfile()));
    }

    /**
     * Applies switcher attribute settings (actions/times) to the switcher list
     * based on what attributes are present.
     */
    private List applyTimeSettings(
            List switchers,
            SwitcherAttributes attributes) {
        // The list must hold at least two switchers, or List.get throws before anything is
        // changed. Switchers past the second are left as they are but still returned.
        Switcher switcher1 = (Switcher) switchers.get(0);
        Switcher switcher2 = (Switcher) switchers.get(1);

        // Ids 4 to 7 go to the first switcher and 8 to 11 to the second. An absent attribute keeps
        // the switcher's current value, and other ids are ignored.
        for (int attributeId : SwitcherAttributeIds.ids) {
            switch (attributeId) {
                case 4 -> {
                    if (attributes.hasAttribute(attributeId)) {
                        switcher1.setAction1(attributes.getInt(attributeId));
                    }
                }
                case 5 -> {
                    if (attributes.hasAttribute(attributeId)) {
                        // The time becomes milliseconds since midnight at whole-second precision:
                        // 07:30:00 is 27000 seconds, giving 27000000 ms.
                        switcher1.setActionTime1(attributes.getLocalTime(attributeId).toSecondOfDay() * 1000L);
                    }
                }
                case 6 -> {
                    if (attributes.hasAttribute(attributeId)) {
                        switcher1.setAction2(attributes.getInt(attributeId));
                    }
                }
                case 7 -> {
                    if (attributes.hasAttribute(attributeId)) {
                        switcher1.setActionTime2(attributes.getLocalTime(attributeId).toSecondOfDay() * 1000L);
                    }
                }
                case 8 -> {
                    if (attributes.hasAttribute(attributeId)) {
                        switcher2.setAction1(attributes.getInt(attributeId));
                    }
                }
                case 9 -> {
                    if (attributes.hasAttribute(attributeId)) {
                        switcher2.setActionTime1(attributes.getLocalTime(attributeId).toSecondOfDay() * 1000L);
                    }
                }
                case 10 -> {
                    if (attributes.hasAttribute(attributeId)) {
                        switcher2.setAction2(attributes.getInt(attributeId));
                    }
                }
                case 11 -> {
                    if (attributes.hasAttribute(attributeId)) {
                        switcher2.setActionTime2(attributes.getLocalTime(attributeId).toSecondOfDay() * 1000L);
                    }
                }
                default -> {
                }
            }
        }
        // The same list instance is returned, now with its first two switchers mutated in place.
        return switchers;
    }

    /**
     * A static entry point to devicesOf for a given gateway. streamMatching calls it for each
     * category.
     */
    public static Collection collectDevices(RealtimeDataGateway self, DeviceCategory category) {
        return self.devicesOf(category);
    }

    /**
     * Builds a {@link SessionConfig} from controller attribute records, falling
     * back to a secondary attribute set.
     */
    private SessionConfig buildControllerStatus(
            PeldevikAttributes primary,
            PeldevikAttributes fallback) {
        // The session starts from builder defaults. A field changes only when its key is present
        // in one of the two sets.
        SessionConfig session = SessionConfig.builder().build();
        // The profile's unique ID and name are placeholders. The built profile is later identified
        // by comparing settings in resolveProfileId.
        PeldevikControllerProfile.PeldevikControllerProfileBuilder profile = PeldevikControllerProfile.newBuilder()
                .setUniqueId("dummy").setName("");

        // Each key is taken from primary when present there, otherwise from fallback, so one
        // result can mix values from both sets. Fallback is dereferenced whenever primary lacks a
        // key, so it must be non-null unless primary holds every key in ConfigKeys.VALUES.
        for (int attributeKey : ConfigKeys.VALUES) {
            switch (attributeKey) {
                case 21:
                    if (primary.hasAttribute(attributeKey)) {
                        session.setBatteryVoltage(primary.getInt(attributeKey));
                    } else if (fallback.hasAttribute(attributeKey)) {
                        session.setBatteryVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 24:
                    if (primary.hasAttribute(attributeKey)) {
                        session.setLoadMode(primary.getInt(attributeKey));
                    } else if (fallback.hasAttribute(attributeKey)) {
                        session.setLoadMode(fallback.getInt(attributeKey));
                    }
                    break;
                case 22:
                    if (primary.hasAttribute(attributeKey)) {
                        session.setBatteryType(primary.getInt(attributeKey));
                    } else if (fallback.hasAttribute(attributeKey)) {
                        session.setBatteryType(fallback.getInt(attributeKey));
                    }
                    break;
                case 23:
                    if (primary.hasAttribute(attributeKey)) {
                        session.setBatteryCapacity(primary.getInt(attributeKey));
                    } else if (fallback.hasAttribute(attributeKey)) {
                        session.setBatteryCapacity(fallback.getInt(attributeKey));
                    }
                    break;
                case 25:
                    if (primary.hasAttribute(attributeKey)) {
                        // Milliseconds since midnight with sub-second precision kept: 06:00:00.500
                        // is 21600500000000 ns, divided by 1000000 to give 21600500.
                        session.setTimerOn(primary.getLocalTime(attributeKey).toNanoOfDay() / 1000000L);
                    } else if (fallback.hasAttribute(attributeKey)) {
                        session.setTimerOn(fallback.getLocalTime(attributeKey).toNanoOfDay() / 1000000L);
                    }
                    break;
                case 26:
                    if (primary.hasAttribute(attributeKey)) {
                        session.setTimerOff(primary.getLocalTime(attributeKey).toNanoOfDay() / 1000000L);
                    } else if (fallback.hasAttribute(attributeKey)) {
                        session.setTimerOff(fallback.getLocalTime(attributeKey).toNanoOfDay() / 1000000L);
                    }
                    break;
                case 27:
                    if (primary.hasAttribute(attributeKey)) {
                        session.setLoadPortCutoffVoltage(primary.getInt(attributeKey));
                    } else if (fallback.hasAttribute(attributeKey)) {
                        session.setLoadPortCutoffVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 28:
                    if (primary.hasAttribute(attributeKey)) {
                        session.setLoadPortRestoreVoltage(primary.getInt(attributeKey));
                    } else if (fallback.hasAttribute(attributeKey)) {
                        session.setLoadPortRestoreVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 29:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setLithiumMinimumTempChargeCutOffVoltage(primary.getReadingValue(attributeKey));
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setLithiumMinimumTempChargeCutOffVoltage(fallback.getReadingValue(attributeKey));
                    }
                    break;
                case 30:
                    if (primary.hasAttribute(attributeKey)) {
                        int v = primary.getInt(attributeKey);
                        // A non-zero reading is stored negated and zero stays zero: 5 becomes -5.
                        profile.setChargeCompensationInclinationVoltage(v != 0 ? -v : 0);
                    } else if (fallback.hasAttribute(attributeKey)) {
                        int v = fallback.getInt(attributeKey);
                        profile.setChargeCompensationInclinationVoltage(v != 0 ? -v : 0);
                    }
                    break;
                case 31:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setMaxLimitChargeCompensationVoltage(primary.getInt(attributeKey));
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setMaxLimitChargeCompensationVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 32:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setMinLimitChargeCompensationVoltage(primary.getInt(attributeKey));
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setMinLimitChargeCompensationVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 33:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setOverVoltageCutOffChargeRestartVoltage(primary.getInt(attributeKey));
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setOverVoltageCutOffChargeRestartVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 34:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setOverVoltageCutOffVoltage(primary.getInt(attributeKey));
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setOverVoltageCutOffVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 35:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setUnderVoltageWarningIndicatorOnVoltage(primary.getInt(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setUnderVoltageWarningIndicatorOnVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 36:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setUnderVoltageWarningIndicatorResetVoltage(primary.getInt(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setUnderVoltageWarningIndicatorResetVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 37:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setEqualizeDesulphationVoltage(primary.getInteger(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setEqualizeDesulphationVoltage(fallback.getInteger(attributeKey));
                    }
                    break;
                case 38:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setBoostChargeVoltage(primary.getInt(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setBoostChargeVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 39:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setFloatChargeVoltage(primary.getInt(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setFloatChargeVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 40:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setBoostChargeRestartVoltage(primary.getInt(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setBoostChargeRestartVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 41:
                    if (primary.hasAttribute(attributeKey)) {
                        // A null timeout sets the equalize duration to null. Otherwise whole
                        // minutes are kept: 90 seconds gives 1.
                        Duration timeout = primary.getTimeout(attributeKey);
                        profile.setEqualizeDuration(timeout != null ? Integer.valueOf((int) timeout.toMinutes())
                                : null);
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        Duration timeout = fallback.getTimeout(attributeKey);
                        profile.setEqualizeDuration(timeout != null ? Integer.valueOf((int) timeout.toMinutes())
                                : null);
                    }
                    break;
                case 42:
                    if (primary.hasAttribute(attributeKey)) {
                        Duration v = primary.getDuration(attributeKey);
                        // Minutes are truncated before the int cast: 150 seconds gives 2.
                        profile.setBoostDurationTime((int) v.toMinutes());
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        Duration v = fallback.getDuration(attributeKey);
                        profile.setBoostDurationTime((int) v.toMinutes());
                    }
                    break;
                default:
                    break;
            }
        }
        // The profile is built once, after every key is processed, so all profile fields read from
        // either set end up in it.
        session.setControllerProfile(profile.build());
        return session;
    }

    /** Builds a {@link BoostSessionConfiguration} from He controller records. */
    private BoostSessionConfiguration buildHeSettings(
            ExtendedRecord primary,
            ExtendedRecord fallback) {
        // Follows the same per-key rule as buildControllerStatus, primary first and then fallback,
        // over ExtendedAttributeIds.ids. The fallback is dereferenced whenever primary lacks a
        // key.
        BoostSessionConfiguration session = BoostSessionConfiguration.newBuilder().build();
        PeldevikControllerProfile.PeldevikControllerProfileBuilder profile = PeldevikControllerProfile.newBuilder()
                .setUniqueId("dummy").setName("");

        for (int attributeKey : ExtendedAttributeIds.ids) {
            switch (attributeKey) {
                case 9:
                    if (primary.hasAttribute(attributeKey)) {
                        int v = primary.getInt(attributeKey);
                        // As in buildControllerStatus, a non-zero value is negated: 3 becomes -3
                        // and 0 stays 0.
                        profile.setChargeCompensationInclinationVoltage(v != 0 ? -v : 0);
                    } else if (fallback.hasAttribute(attributeKey)) {
                        int v = fallback.getInt(attributeKey);
                        profile.setChargeCompensationInclinationVoltage(v != 0 ? -v : 0);
                    }
                    break;
                case 10:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setUnderVoltageWarningIndicatorResetVoltage(primary.getInt(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setUnderVoltageWarningIndicatorResetVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 11:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setUnderVoltageWarningIndicatorOnVoltage(primary.getInt(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setUnderVoltageWarningIndicatorOnVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 12:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setEqualizeDesulphationVoltage(Integer.valueOf(primary.getInt(attributeKey)));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setEqualizeDesulphationVoltage(Integer.valueOf(fallback.getInt(attributeKey)));
                    }
                    break;
                case 13:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setBoostChargeVoltage(primary.getInt(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setBoostChargeVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 14:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setFloatChargeVoltage(primary.getInt(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setFloatChargeVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 15:
                    if (primary.hasAttribute(attributeKey)) {
                        profile.setBoostChargeRestartVoltage(primary.getInt(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setBoostChargeRestartVoltage(fallback.getInt(attributeKey));
                    }
                    break;
                case 16:
                    if (primary.hasAttribute(attributeKey)) {
                        Duration v = primary.getDuration(attributeKey);
                        // Whole minutes are kept: 45 minutes 30 seconds gives 45.
                        profile.setEqualizeDuration((int) v.toMinutes());
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        Duration v = fallback.getDuration(attributeKey);
                        profile.setEqualizeDuration((int) v.toMinutes());
                    }
                    break;
                case 17:
                    if (primary.hasAttribute(attributeKey)) {
                        Duration v = primary.getDuration(attributeKey);
                        profile.setBoostDurationTime((int) v.toMinutes());
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        Duration v = fallback.getDuration(attributeKey);
                        profile.setBoostDurationTime((int) v.toMinutes());
                    }
                    break;
                case 18:
                    if (primary.hasAttribute(attributeKey)) {
                        // One reading sets both the boost and the slim equalizing interval, so the
                        // two always hold the same value after key 18.
                        profile.setBoostEqualizingChargeInterval(primary.getInt(attributeKey));
                        int slim = primary.getInt(attributeKey);
                        profile.setSlimEqualizingChargeInterval(slim);
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        profile.setBoostEqualizingChargeInterval(fallback.getInt(attributeKey));
                        int slim = fallback.getInt(attributeKey);
                        profile.setSlimEqualizingChargeInterval(slim);
                    }
                    break;
                case 19:
                    if (primary.hasAttribute(attributeKey)) {
                        session.setBatteryType(primary.getInt(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        session.setBatteryType(fallback.getInt(attributeKey));
                    }
                    break;
                case 20:
                    if (primary.hasAttribute(attributeKey)) {
                        session.setSystemVoltageType(primary.getInt(attributeKey));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        session.setSystemVoltageType(fallback.getInt(attributeKey));
                    }
                    break;
                case 21:
                    if (primary.hasAttribute(attributeKey)) {
                        // The model string is mapped to 0 or 1 by parseHeModelType, and an
                        // unrecognized model throws out of this whole build.
                        session.setControllerType(parseHeModelType(primary.getString(attributeKey)));
                        break;
                    } else if (fallback.hasAttribute(attributeKey)) {
                        session.setControllerType(parseHeModelType(fallback.getString(attributeKey)));
                    }
                    break;
                default:
                    break;
            }
        }
        // The built profile goes into the session, where toDeviceRecord passes it to profileIdFor.
        session.setControllerProfile(profile.build());
        return session;
    }

    /** Converts a {@link BoostSessionConfiguration} to a {@link PeldevikBoostSettings}. */
    private PeldevikBoostSettings toDeviceRecord(BoostSessionConfiguration session) {
        // The load working mode is decoded from the system voltage type. The profile ID comes from
        // profileIdFor, so converting can save a new profile to controllerStore.
        return PeldevikBoostSettings.builder()
                .controllerType(session.getControllerType())
                .loadWorkingMode(CodeMapper.decodePeriod(session.getSystemVoltageType()))
                .controllerProfileId(profileIdFor(
                        session.getBatteryType(),
                        session.getControllerProfile(),
                        session.getControllerType()))
                .build();
    }

    @Override
    public Collection filterDevices(Set sources, Set allowedTypes) {
        // Collecting here is the terminal step, so the stores are read during this call and the
        // returned list does not follow later changes.
        return (Collection) streamMatching(sources, allowedTypes).collect(Collectors.toList());
    }

    // The realtime service asks for the same devices under its own name.
    @Override
    public Collection hostedDevices(Set sources, Set allowedTypes) {
        return filterDevices(sources, allowedTypes);
    }

    @Override
    public boolean isActive(HostedDevice hosted) {
        // A hosted device counts as active exactly when the session registry reports a session for
        // it.
        return statusChecker.hasSession(hosted);
    }

    @Override
    public void updateVoltmeter(PhysicalDevice physical, Mergeable payload) {
        // Same two-path lookup as resolveController: by the logical ID when the registry has an
        // entry, otherwise by the physical key.
        Optional entry = findControllerEntry(physical.identifier());
        Optional<?> voltmeterOpt;
        Supplier<IllegalArgumentException> error;
        if (entry.isPresent()) {
            DeviceRepository.LogicalDeviceData e = (DeviceRepository.LogicalDeviceData) entry.get();
            voltmeterOpt = voltmeterStore.findProfileByName(e.logicalId());
            error = () -> missingVoltmeterErrorByEntry(physical);
        } else {
            voltmeterOpt = voltmeterStore.findProfileByKey(physical.identifier());
            error = () -> missingVoltmeterError(physical);
        }
        // An unknown voltmeter throws IllegalArgumentException before the payload is touched.
        VoltmeterDevice voltmeter = (VoltmeterDevice) voltmeterOpt.orElseThrow(error);
        // The payload must be VoltmeterAttributes, or this cast throws and no field changes.
        VoltmeterAttributes attributes = (VoltmeterAttributes) payload;
        // Ids 3, 4 and 5 set battery type, capacity and the SoC flag when present. Absent ones
        // keep their values, and other ids are ignored.
        for (int mode : VoltmeterAttributeIds.ids) {
            switch (mode) {
                case 3:
                    if (attributes.hasAttribute(mode)) {
                        voltmeter.setBatteryType(attributes.getInt(mode));
                    }
                    break;
                case 4:
                    if (attributes.hasAttribute(mode)) {
                        voltmeter.setCapacity(attributes.getInt(mode));
                    }
                    break;
                case 5:
                    if (attributes.hasAttribute(mode)) {
                        voltmeter.setSmartSocEstimationEnabled(attributes.getBoolean(mode));
                    }
                    break;
                default:
                    break;
            }
        }
        // The mutated voltmeter is handed back to the store here, after all ids are applied.
        voltmeterStore.copyProfile(voltmeter);
    }

    /**
     * Finds a physical device of the same logical device whose type differs from
     * the hosted device's physical type.
     */
    @Override
    public Optional resolveMultiplexer(HostedDevice hosted) {
        // Candidates are the devices listed under the hosted device's logical ID and category, and
        // the first whose type differs is picked. For example, with hosted type A and candidates
        // [A, B, C] in that order, B is returned.
        Optional found = (deviceRegistry.listByNameAndType(hosted.getLogicalId(), hosted.getCategory())).stream()
                .filter(candidate -> isOtherType(hosted, (PhysicalDevice) candidate))
                .findFirst();
        if (found.isEmpty()) {
            return Optional.empty();
        }
        // The match is re-wrapped only to give it the PhysicalDevice type. No qualifying candidate
        // yields empty.
        return Optional.of((PhysicalDevice) found.get());
    }

    @Override
    public boolean needsRefresh(PhysicalDevice physical) {
        // True exactly when the registry holds an entry for this identifier.
        return deviceRegistry.findById(physical.identifier()).isPresent();
    }

    @Override
    public void mergePeldevik(PhysicalDevice physical, Mergeable payload, Mergeable supplement) {
        // An unknown controller throws here, before the payloads are cast or read.
        PeldevikController controller = resolveController(physical.identifier());
        PeldevikAttributes primary = (PeldevikAttributes) payload;
        PeldevikAttributes secondary = (PeldevikAttributes) supplement;
        // The supplement fills in every key the payload lacks, for both the session fields and the
        // profile fields.
        SessionConfig config = buildControllerStatus(primary, secondary);
        // The timestamp follows the same primary-then-secondary order.
        Optional timestamp = readOptionalId(primary, secondary);
        // toControllerRecord may save a new profile before the settings are stored under the
        // controller's identifier.
        controllerStore.storeSettings(
                controller.getIdentifier(),
                toControllerRecord(config, (Long) timestamp.orElse(null)));
    }

    @Override
    public boolean isDisabled(HostedDevice hosted) {
        // Looked up by the hosted device's logical ID and category. An absent device throws
        // IllegalStateException instead of answering false.
        Optional device = multiplexerStore.findDeviceByAddress(hosted.getLogicalId(), hosted.getCategory());
        if (device.isEmpty()) {
            throw new IllegalStateException("Multiplexed device is not found");
        }
        return ((MultiplexedDevice) device.get()).isSilenced();
    }

    @Override
    public void updatePeldevikBoost(PhysicalDevice physical, Mergeable payload) {
        PeldevikController controller = resolveController(physical.identifier());
        // A new handler is made for each call. The payload visits it through accept, and the
        // handler then yields the hub settings.
        SettingsMessageHandler settingsHandler = new SettingsMessageHandler();
        payload.accept(settingsHandler);
        // Converting these settings can save a new controller profile through profileIdFor.
        controllerStore.storeBoostSettings(
                controller.getIdentifier(),
                toDeviceRecord(settingsHandler.getHubSettings()));
    }

    @Override
    public void updatePeldevik(PhysicalDevice physical, Mergeable payload) {
        PeldevikController controller = resolveController(physical.identifier());
        SettingsMessageHandler settingsHandler = new SettingsMessageHandler();
        payload.accept(settingsHandler);
        // The payload must be a PeldevikAttributes for this cast. The timestamp comes from the
        // payload alone, with no fallback set.
        Optional timestamp = readOptionalId((PeldevikAttributes) payload, null);
        // The settings come from the handler's device settings, not from buildControllerStatus, so
        // no supplementary set is merged here.
        controllerStore.storeSettings(
                controller.getIdentifier(),
                toControllerRecord(settingsHandler.getDeviceSettings(), (Long) timestamp.orElse(null)));
    }

    @Override
    public void updateRemoteId(PhysicalDevice physical, HubRemoteId remoteId) {
        // A non-null remote ID that isValidRemote rejects goes to hub lookup. A null remote ID, or
        // one equal to the next deadline, stops any hub scan instead.
        if (remoteId != null && !isValidRemote(remoteId)) {
            // The store entry is kept only when its hub ID equals the remote ID exactly.
            Optional hubDeviceOpt = multiplexerStore.findEntry(remoteId)
                    .filter(hd -> hasSameAddress(remoteId, (HubDevice) hd));

            if (hubDeviceOpt.isPresent()) {
                HubDevice hub = (HubDevice) hubDeviceOpt.get();
                // A known hub rebinds the session entry of the hub's device to this physical
                // device.
                statusChecker.replaceEntry(hub.getDevice(), physical);
            } else {
                // With no matching hub entry, a scan for this remote ID is started for the
                // physical device.
                eventNotifier.startHubScan(physical, remoteId);
            }
        } else {
            eventNotifier.stopHubScan(physical);
        }
    }

    @Override
    public void updateSwitcher(PhysicalDevice physical, Mergeable payload) {
        // Same two-path lookup: by the logical ID when the registry has an entry, otherwise the
        // first switcher controller matching the physical identifier.
        Optional entry = findControllerEntry(physical.identifier());
        Optional<?> controllerOpt;
        Supplier<IllegalArgumentException> error;
        if (entry.isPresent()) {
            DeviceRepository.LogicalDeviceData e = (DeviceRepository.LogicalDeviceData) entry.get();
            controllerOpt = switcherStore.findSwitcherFor(e.logicalId());
            error = () -> missingControllerErrorByEntry(physical);
        } else {
            controllerOpt = switcherStore.findFirstMatching(physical.identifier());
            error = () -> missingControllerError(physical);
        }
        SwitcherController controller = (SwitcherController) controllerOpt.orElseThrow(error);
        // The controller's list is mutated in place by applyTimeSettings and needs at least two
        // switchers.
        List switchers = controller.getSwitcherList();
        SwitcherAttributes attributes = (SwitcherAttributes) payload;
        List<Switcher> updated = (List<Switcher>) applyTimeSettings(switchers, attributes);
        // Every switcher in the list is saved, including ones no attribute changed.
        for (Switcher switcher : updated) {
            switcherStore.saveDevice(switcher);
        }
    }

    @Override
    public void mergePeldevikBoost(PhysicalDevice physical, Mergeable payload, Mergeable supplement) {
        PeldevikController controller = resolveController(physical.identifier());
        // Both payloads must be ExtendedRecord. The supplement fills in keys the payload lacks.
        ExtendedRecord record = (ExtendedRecord) payload;
        ExtendedRecord supRecord = (ExtendedRecord) supplement;
        // Throws IllegalArgumentException when the model string matches neither HE pattern, so
        // nothing is stored.
        BoostSessionConfiguration config = buildHeSettings(record, supRecord);
        controllerStore.storeBoostSettings(controller.getIdentifier(), toDeviceRecord(config));
    }

    @Override
    public boolean isValidRemote(HubRemoteId address) {
        // True only when getNextDeadline is present and equal to the address. Predicate.isEqual
        // uses Objects.equals, and an empty deadline always gives false.
        return deviceFilterSource.getNextDeadline().filter(Predicate.isEqual(address)).isPresent();
    }
}
