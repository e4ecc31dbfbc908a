package app.devices3;

import app.bluetooth.BluetoothScanner;
import app.reflect.SignalStrength;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.PhysicalDeviceTypes;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.HashBiMap;
import java.util.Objects;
import java.util.Optional;
import model.DataPollResult;
import model.DeviceRequest;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registry of discovered devices that maps their unique ids to physical devices.
 * <p>
 * Handles lifecycle of discovered entities and provides lookup capabilities for devices.
 */
public class DiscoveredDeviceRegistry {

    /** Unique device identifiers currently tracked */
    private final List<String> uniqueIds = Lists.newArrayList();

    /** Map of unique device ID to their discovered entity state */
    private final Map<String, DiscoveredDeviceEntity> entitiesById = Maps.newHashMap();

    /** Map of hub/network ID to unique device IDs */
    private final BiMap<String, String> uniqueIdByHubId = HashBiMap.create();

    /** Multimap of device names to their hub/network IDs */
    private final ListMultimap<String, String> uniqueIdsByName = MultimapBuilder.hashKeys()
            .arrayListValues()
            .build();

    /** Map of device info to their unique IDs */
    private final BiMap<DataPollResult, String> uniqueIdByDevice = HashBiMap.create();

    /** Map of unique device IDs to their physical device information */
    private final Map<String, PhysicalDevice> devicesById = Maps.newHashMap();

    /**
     * Checks if the device is a multiplexer that is not connectable.
     *
     * @param device Bluetooth scan result
     * @return true if device is a multiplexer that is not connectable
     */
    private static boolean isUnsilencedMultiplexer(BluetoothScanner.ScanResult device) {
        return (device.getDevice().type() == PhysicalDeviceType.Multiplexer) && !device.isConnectable();
    }

    /**
     * Boxed wrapper, so the check can back a Supplier<Boolean> lambda.
     */
    private static Boolean isUnsilencedMultiplexerFlag(BluetoothScanner.ScanResult device) {
        return isUnsilencedMultiplexer(device);
    }

    /**
     * Static wrapper for instance method lookupDisplayName().
     */
    public static String lookupName(DiscoveredDeviceRegistry deviceRegistry, String hubId) {
        return deviceRegistry.lookupDisplayName(hubId);
    }

    /**
     * Handles updating internal mapping structures when a physical device is added/updated.
     *
     * @param uniqueId  unique device identifier
     * @param plcDevice Physical device information
     * @param deviceInfo device data
     */
    private void indexDevice(String uniqueId, PhysicalDevice plcDevice, DataPollResult deviceInfo) {
        // The device address is the key in uniqueIdByHubId and the value stored in
        // uniqueIdsByName.
        String logicalId = plcDevice.deviceAddress();
        if (logicalId != null) {
            // A unique id gets at most one hub id through this path. If the address later changes,
            // the first one stays indexed.
            if (!uniqueIdByHubId.containsValue(uniqueId)) {
                uniqueIdByHubId.put(logicalId, uniqueId);
            }

            String name = Strings.nullToEmpty(plcDevice.getName());
            if (!name.isEmpty() && !uniqueIdsByName.containsEntry(name, logicalId)) {
                // Names map to the address, not to the unique id. Empty names are not indexed, and
                // nothing is indexed by name when the address is null.
                uniqueIdsByName.put(name, logicalId);
            }
        }

        if (deviceInfo != null) {
            // The same first-wins rule applies to poll results: a changed poll result for a known
            // id is not re-indexed.
            if (!uniqueIdByDevice.containsValue(uniqueId)) {
                uniqueIdByDevice.put(deviceInfo, uniqueId);
            }
        }
    }

    /**
     * Generates a unique identifier for a new device.
     *
     * @param plcDevice Physical device
     * @param device    Optional device data
     * @return unique identifier string
     */
    private String generateUniqueId(PhysicalDevice plcDevice, DataPollResult device) {
        // Example: name "Pump", address "AA:BB", type Multiplexer and no poll result give
        // "Pump/AA:BB/Multiplexer//" followed by a random UUID. The UUID makes every generated id
        // distinct, so a device is recognised again only through the indexes, never by recomputing
        // its id. A null name or address appears as the text "null"; a null type throws.
        return String.join("/",
                plcDevice.getName(),
                plcDevice.deviceAddress(),
                plcDevice.type().toString(),
                device != null ? String.valueOf(device.getValue()) : "",
                UUID.randomUUID().toString()
        );
    }

    /**
     * Looks up the unique id registered for a hub id.
     * Instance wrapper enabled for functional interfaces.
     *
     * @param name              hub id
     * @return unique id, or an empty string if none is registered
     */
    private String lookupDisplayName(String name) {
        // Despite the method name, the key is a hub id and the result comes from uniqueIdByHubId.
        return Strings.nullToEmpty(uniqueIdByHubId.get(name));
    }

    /**
     * Registers a newly discovered device from Bluetooth scan.
     *
     * @param device Bluetooth scan result
     * @return unique id of the device
     */
   public String registerDiscoveredDevice(BluetoothScanner.ScanResult device) {
        PhysicalDevice plcDevice = device.getDevice();
        // Scan results carry no poll data, so matching relies on address and name only.
        Optional<String> existingId = findExistingId(plcDevice, null);

        String uniqueId = existingId.isPresent() ? existingId.get() : generateUniqueId(plcDevice, null);
        // Only new ids are appended, so re-registering a known device adds no duplicate to
        // uniqueIds.
        if (!existingId.isPresent()) {
            uniqueIds.add(uniqueId);
        }

        DiscoveredDeviceEntity discoveredDevice = buildDiscoveredDevice(device, uniqueId);
        // The entity is rebuilt on every scan without a connection state, so any stored state
        // reverts to Disconnected.
        entitiesById.put(uniqueId, discoveredDevice);
        devicesById.put(uniqueId, plcDevice);
        indexDevice(uniqueId, plcDevice, null);

        return uniqueId;
    }

    /**
     * Creates a discovered device entity.
     *
     * @param device Bluetooth scan result
     * @param uniqueId      unique identifier
     * @return configured DiscoveredDeviceEntity
     */
    private DiscoveredDeviceEntity buildDiscoveredDevice(BluetoothScanner.ScanResult device, String uniqueId) {
        return DiscoveredDeviceEntity.builder()
                .uniqueId(uniqueId)
                .name(Strings.nullToEmpty(device.getDevice().getName()))
                .details(Objects.requireNonNull(device.getDevice().deviceAddress()))
                .signalStrength(device.getSignalStrength())
                .isPresentOnNetworkServer(false)
                .deviceType(device.getDevice().type())
                .willRequestPairingOnConnection(() -> isUnsilencedMultiplexerFlag(device))
                .build();
    }

    /**
     * Registers a device that is currently present/active.
     *
     * @param deviceConfig Device information
     * @return Optional containing unique identifier if registration successful
     */
   public Optional<String> registerPresentDevice(DeviceRequest deviceConfig) {
        PhysicalDevice plcDevice = deviceConfig.getDevice();
        DataPollResult deviceInfo = deviceConfig.getId();
        Optional<String> existingId = findExistingId(plcDevice, deviceInfo);

        String uniqueId = existingId.isPresent() ? existingId.get() : generateUniqueId(plcDevice, deviceInfo);
        if (!existingId.isPresent()) {
            uniqueIds.add(uniqueId);
        }

        // cachedInfo is looked up by unique id. When it is present and unequal to deviceInfo (a
        // null deviceInfo counts as unequal), the request is refused and no entity, device or
        // index is written. A newly generated id still stays in uniqueIds.
        DataPollResult cachedInfo = uniqueIdByDevice.inverse().get(uniqueId);
        if (cachedInfo != null && !cachedInfo.equals(deviceInfo)) {
            return Optional.empty();
        }

        DiscoveredDeviceEntity discoveredDevice = buildPresentDevice(deviceConfig, uniqueId);
        entitiesById.put(uniqueId, discoveredDevice);
        devicesById.put(uniqueId, plcDevice);
        indexDevice(uniqueId, plcDevice, deviceInfo);

        return Optional.of(uniqueId);
    }

    /**
     * Creates a present device entity.
     *
     * @param deviceConfig Device information
     * @param uniqueId             unique identifier
     * @return configured DiscoveredDeviceEntity
     */
    private DiscoveredDeviceEntity buildPresentDevice(DeviceRequest deviceConfig, String uniqueId) {
        return DiscoveredDeviceEntity.builder()
                .uniqueId(uniqueId)
                .name(Strings.nullToEmpty(deviceConfig.getDevice().getName()))
                .details(deviceConfig.getDevice().deviceAddress())
                .signalStrength(SignalStrength.NoSignal)
                .isPresentOnNetworkServer(true)
                .deviceType(deviceConfig.getDevice().type())
                .willRequestPairingOnConnection(() -> Boolean.FALSE)
                .build();
    }

    /**
     * Attempts to find an existing unique ID for a device based on various identifiers.
     *
     * @param plcDevice Physical device information
     * @param deviceInfo      Optional device data
     * @return Optional containing existing unique ID if found
     */
    private Optional<String> findExistingId(PhysicalDevice plcDevice, DataPollResult deviceInfo) {
        // A candidate is kept only if a PhysicalDevice is stored under it; any other value yields
        // no match.
        Optional<String> fallbackId = findMatchingId(plcDevice, deviceInfo);
        if (!fallbackId.isPresent()) {
            return Optional.empty();
        }

        String fallback = fallbackId.get();
        PhysicalDevice existingDevice = devicesById.get(fallback);
        if (existingDevice == null) {
            return Optional.empty();
        }

        // Differing types still match when both addresses are equal. Example: a stored Multiplexer
        // at "AA:BB" and a new ValbeVex at "AA:BB" share the id; a different or null stored
        // address yields a new id.
        if (existingDevice.type() != plcDevice.type()) {
            String existingAddress = existingDevice.deviceAddress();
            String newAddress = plcDevice.deviceAddress();
            if (existingAddress != null && existingAddress.equals(newAddress)) {
                return Optional.of(fallback);
            }
            return Optional.empty();
        }

        return Optional.of(fallback);
    }

    /**
     * Finds matching unique ID using various fallback methods.
     *
     * @param plcDevice Physical device information
     * @param deviceInfo      Optional device data
     * @return Optional containing matching unique ID if found
     */
    private Optional<String> findMatchingId(PhysicalDevice plcDevice, DataPollResult deviceInfo) {
        String logicalId = plcDevice.deviceAddress();
        // The lookup runs even for a null address, but its result is used only when the address is
        // non-null.
        String id = uniqueIdByHubId.get(logicalId);

        // Precedence is address, then poll result, then name; the first hit returns without trying
        // the later ones.
        if (logicalId != null && id != null) {
            return Optional.of(id);
        }

        if (deviceInfo != null) {
            String infoId = uniqueIdByDevice.get(deviceInfo);
            if (infoId != null) {
                return Optional.of(infoId);
            }
        }

        String name = plcDevice.getName();
        // Name matching applies only to non-empty names of supported types.
        if (name == null || name.isEmpty() || !PhysicalDeviceTypes.isSupportedType(plcDevice.type())) {
            return Optional.empty();
        }

        // If the name is indexed, its values pass through CurveNotifier, empty results are
        // dropped, and no type check happens here. Otherwise devicesById is scanned for the same
        // type and name. Either way the first element the stream yields is returned, and
        // findExistingId then vets it.
        return (uniqueIdsByName.containsKey(name) ?
                uniqueIdsByName.get(name).stream().map(new CurveNotifier(this)).filter(str -> isNonEmpty(str)) :
                devicesById.entrySet().stream()
                        .filter(entry -> hasSameType(plcDevice, entry))
                        .filter(entry -> hasSameName(name, entry))
                        .map(new ForEachP()))
                .findFirst();
    }

    private static boolean isNonEmpty(String str) {
        return !str.isEmpty();
    }

    private static boolean hasSameType(PhysicalDevice plcDevice, Map.Entry<String, PhysicalDevice> entry) {
        return entry.getValue().type() == plcDevice.type();
    }

    private static boolean hasSameName(String name, Map.Entry<String, PhysicalDevice> entry) {
        return Objects.equals(entry.getValue().getName(), name);
    }

    /**
     * @param id
     * @return Optional device id
     */
    public Optional<String> getUniqueIdForHubId(final String id) {
        // A missing mapping becomes Optional.empty().
        return Optional.ofNullable(uniqueIdByHubId.get(id));
    }

    /**
     * @param deviceInfo
     * @return Optional device id
     */
    public Optional<String> getUniqueIdForDevice(final DataPollResult deviceInfo) {
        return Optional.ofNullable(uniqueIdByDevice.get(deviceInfo));
    }

    /**
     * @return Map <uniqueId, physical device>
     */
    public Map<String, PhysicalDevice> getDevicesById() {
        // Returns the internal map itself, so changes made by callers alter the registry.
        return devicesById;
    }

    /**
     * @return Map <uniqueId, discovered device>
     */
    public Map<String, DiscoveredDeviceEntity> getEntitiesById() {
        return entitiesById;
    }

    /**
     * @return unique Ids
     */
    public List<String> getUniqueIds() {
        // Returns the live list; callers see later additions.
        return uniqueIds;
    }

    /**
     * Updates a device in the registry if it is already tracked.
     *
     * @param pUniqueId
     * @param pUpdated
     */
    public void updateDevice(final String pUniqueId, final PhysicalDevice pUpdated) {
        // Untracked ids are ignored. The indexes are not refreshed, so a changed address or name
        // is not found by later lookups.
        if (devicesById.containsKey(pUniqueId)) {
            devicesById.put(pUniqueId, pUpdated);
        }
    }
}
