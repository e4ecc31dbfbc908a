/*
 * Keeps logical device entries and their sampled data in three DAOs: a config store, a
 * data/parameter store and a physical device catalog. Lookups resolve the physical device first
 * and then its config; the getOrCreate variants insert a config when none exists, and
 * DeviceConfigMapper turns the pair into a DeviceEntry. Incoming events are written as a data row
 * plus parameters. getAll reads everything back by joining configs, physical devices, data rows
 * and parameters in memory. Listeners are notified only after polling updates.
 */
package app.devicesync;

import android.util.Pair;

import app.device.store.PhysicalDevice;
import app.device.store.PhysicalDeviceDao;

import app.devices.DeviceMapper;

import app.pir2.PirMapper;

import app.remotedevice.dao.DeviceConfig;
import app.remotedevice.dao.DeviceConfigMapper;
import app.remotedevice.dao.DeviceData;
import app.remotedevice.dao.DeviceDataDao;
import app.remotedevice.dao.DeviceDataFactory;
import app.remotedevice.dao.DeviceDataParameter;
import app.remotedevice.dao.RemoteDeviceDao;

import app.voltmeter.VoltmeterMapper;

import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDeviceType;

import device.events2.DeviceEvent;
import device.events2.DeviceEventListener;

import java.util.Optional;
import java.util.OptionalLong;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import model.AssociationId;
import model.DataPollResult;
import remote.DataStore;
import remote.DeviceEntry;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceManager implements DataStore, DeviceEventListener {

    private static Long getDeviceId(PhysicalDevice device) {
        return device.uuid;
    }

    private static Long getHubId(DeviceData data) {
        return data.id;
    }

    /**
     * Joins one DeviceData with its parameters (by data id), its config (by the data's deviceId)
     * and its physical device (by the config's sequence). Any missing link yields an empty stream,
     * so flatMap drops the record. For example, data 11 whose config 7 points to sequence 3, with
     * no device 3, produces nothing.
     */
    private static Stream<Pair<DeviceEntry, DeviceEvent>> pairRecords(Map<Long, List<DeviceDataParameter>> dataMap, Map<Long, DeviceConfig> configMap, Map<Long, PhysicalDevice> deviceMap, DeviceData data) {
        List<DeviceDataParameter> parameters = dataMap.get(data.id);
        if (parameters == null) {
            return Stream.empty();
        }
        DeviceConfig config = configMap.get(data.deviceId);
        if (config == null) {
            return Stream.empty();
        }
        PhysicalDevice device = deviceMap.get(config.sequence);
        if (device == null) {
            return Stream.empty();
        }
        DeviceEntry entry = DeviceConfigMapper.toDevice(config, device);
        DeviceEvent event = DeviceDataFactory.buildDevice(data, device.type, parameters);
        return Stream.of(Pair.create(entry, event));
    }

    /**
     * Loads the parameters of one data row by its id and builds the event with the caller's device
     * type; findDevice reaches it through DeviceBinder.
     */
    private DeviceEvent createBinding(PhysicalDeviceType type, DeviceData data) {
        List<DeviceDataParameter> parameters = linkStore.findAllByDataId(data.id);
        return DeviceDataFactory.buildDevice(data, type, parameters);
    }

    /**
     * Static bridge through which DeviceBinder reaches the private createBinding.
     */
    public static DeviceEvent createBindingFor(DeviceManager manager, PhysicalDeviceType type, DeviceData data) {
        return manager.createBinding(type, data);
    }

    /**
     * Static bridge through which DeviceJoiner reaches the private pairRecords.
     */
    public static Stream<Pair<DeviceEntry, DeviceEvent>> pairRecordsOf(Map<Long, List<DeviceDataParameter>> dataMap, Map<Long, DeviceConfig> configMap, Map<Long, PhysicalDevice> deviceMap, DeviceData data) {
        return pairRecords(dataMap, configMap, deviceMap, data);
    }

    /**
     * Returns config.type widened to long, or null when it is null. findRecordId relies on
     * Optional.map turning that null into empty before isNonZero unboxes the value.
     */
    private static Long getRevision(DeviceConfig config) {
        return config.type == null ? null : (long) config.type;
    }

    /**
     * listeners is copy-on-write, so the loop iterates a snapshot and a listener may add or remove
     * listeners during its callback without a ConcurrentModificationException.
     */
    private void notifyListeners(DeviceIdentifier identifier) {
        for (NotificationListener listener : listeners) {
            listener.onDeviceChanged(identifier);
        }
    }

    /**
     * The config's sequence is the key of its physical device; getAll matches it against
     * PhysicalDevice.uuid.
     */
    private static long getSlot(DeviceConfig config) {
        return config.sequence;
    }

    private static boolean isNonZero(Long l) {
        return l != 0;
    }

    private static Long getPortId(DeviceDataParameter parameter) {
        return parameter.dataId;
    }

    private final RemoteDeviceDao store;
    private final DeviceDataDao linkStore;
    private final PhysicalDeviceDao deviceCatalog;

    private final Collection<DataStore.NotificationListener> listeners;

    public DeviceManager(RemoteDeviceDao store,
                         DeviceDataDao linkStore,
                         PhysicalDeviceDao deviceCatalog) {
        this.store = store;
        this.linkStore = linkStore;
        this.deviceCatalog = deviceCatalog;
        this.listeners = new CopyOnWriteArrayList<>();
    }


    @Override
    public void setEnabled(AssociationId associationId, boolean enabled) {
        // The enabled flag is stored as an integer, 1 for true and 0 for false, keyed by the
        // association id.
        store.updateFlags(new RemoteDeviceDao.FlagsUpdate(associationId.getValue(), enabled ? 1 : 0));
    }

    @Override
    public void removeListener(NotificationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void deleteDevice(DeviceIdentifier identifier) {
        store.deleteByPhysicalId(new RemoteDeviceDao.PhysicalIdParam(identifier.getValue()));
    }

    @Override
    public void onEvent(DeviceEvent event) {
        // The event is split into one data row and the parameters taken from its payload, and both
        // go to linkStore.upsert in one call.
        DeviceData data = DeviceDataFactory.toDeviceData(event);
        List<DeviceDataParameter> params = DeviceDataFactory.collectParameters(event.getData());
        linkStore.upsert(data, params);
    }

    @Override
    public Optional<DeviceEntry> findEntry(DeviceIdentifier identifier) {
        // A missing physical device is treated as a caller error and throws, whereas a missing
        // config only yields an empty result.
        PhysicalDevice physicalDevice = deviceCatalog.findById(identifier.getValue());
        if (physicalDevice == null) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Physical device '%s' is not found", identifier));
        }

        DeviceConfig config = store.findByPhysicalId(identifier.getValue());
        if (config == null) {
            return Optional.empty();
        }
        return Optional.of(DeviceConfigMapper.toDevice(config, physicalDevice));
    }

    @Override
    public void updatePolling(DeviceIdentifier identifier, long timestamp, boolean polled) {
        // A successful poll sets both stored timestamps to the same value; a failed one records
        // only the attempt time. Listeners are notified in either case.
        if (polled) {
            store.updatePollingTimestamps(identifier.getValue(), timestamp, timestamp);
        } else {
            store.updatePollingAttempt(identifier.getValue(), timestamp);
        }
        notifyListeners(identifier);
    }

    @Override
    public Optional<DeviceEvent> findDevice(AssociationId associationId, PhysicalDeviceType type) {
        // Only the first data row for the association is used. An absent row gives Optional.empty;
        // otherwise DeviceBinder loads its parameters and builds the event.
        return Optional.ofNullable(linkStore.findFirstByDeviceId(associationId.getValue()))
                .map(new DeviceBinder(this, type));
    }

    private PhysicalDevice findPhysicalDevice(String value, DeviceCategory category) {
        PhysicalDevice physicalDevice;
        // Each category has its own lookup key; Voltmeter and ZalrevelPir values are parsed into ids
        // first. A category not listed here throws, and findRecord must handle the same set.
        switch (category) {
            case PeldevikController:
                physicalDevice = deviceCatalog.findByName(value);
                break;
            case Switcher:
                physicalDevice = deviceCatalog.findByLocalId(value);
                break;
            case Battery:
                physicalDevice = deviceCatalog.findByAddress(value);
                break;
            case Voltmeter:
                physicalDevice = deviceCatalog.findByRowId(VoltmeterMapper.parseVoltmeterId(value));
                break;
            case ZalrevelPir:
                physicalDevice = deviceCatalog.findByDeviceId(PirMapper.parseDeviceId(value));
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + category);
        }
        return physicalDevice;
    }

    /**
     * Looks up the config by a category-specific uuid column and returns null when none exists,
     * which getOrCreateEntry treats as the signal to insert one.
     */
    private DeviceConfig findRecord(String value, DeviceCategory category) {
        DeviceConfig config;
        switch (category) {
            case PeldevikController:
                config = store.findByPeldevikUuid(value);
                break;
            case Switcher:
                config = store.findBySmartSwitcherUuid(value);
                break;
            case Battery:
                config = store.findByBatteryUuid(value);
                break;
            case Voltmeter:
                config = store.findByVoltmeterUuid(VoltmeterMapper.parseVoltmeterId(value));
                break;
            case ZalrevelPir:
                config = store.findByZalrevelPirUuid(PirMapper.parseDeviceId(value));
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + category);
        }
        return config;
    }

    @Override
    public DeviceEntry getOrCreateEntry(String mac, DeviceCategory category) {
        // The physical device must already exist; otherwise the IllegalArgumentException names
        // both the value and the category.
        PhysicalDevice device = findPhysicalDevice(mac, category);
        if (device == null) {
            throw new IllegalArgumentException(String.format(
                    Locale.ROOT,
                    "Physical device for logical (%s/%s) is not found",
                    mac,
                    category
            ));
        }

        DeviceConfig config = findRecord(mac, category);
        // With no config yet, one is built from the physical device with no poll result and
        // inserted. The id returned by insert is kept so the returned entry carries it.
        if (config == null) {
            config = DeviceConfigMapper.fromDevice(null, device);
            config.deviceId = store.insert(config);
        }

        return DeviceConfigMapper.toDevice(config, device);
    }

    @Override
    public void updateRemoteId(AssociationId associationId, DataPollResult result) {
        // Stores the poll result's value as the remote id of the association.
        store.updateId(new RemoteDeviceDao.IdUpdate(associationId.getValue(), result.getValue()));
    }

    @Override
    public DeviceEntry createEntry(DataPollResult result, DeviceIdentifier physical) {
        // Unlike getOrCreateEntry, this always inserts a new config seeded with the poll result,
        // without checking for an existing one.
        PhysicalDevice device = deviceCatalog.findById(physical.getValue());
        if (device == null) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Physical device %d is not found", physical.getValue()));
        }

        DeviceConfig config = DeviceConfigMapper.fromDevice(result, device);
        config.deviceId = store.insert(config);

        return DeviceConfigMapper.toDevice(config, device);
    }

    @Override
    public OptionalLong findRecordId(HostedDevice device) {
        DeviceConfig config;
        // Non-multiplexer devices map to a config by physical id. Multiplexer devices are instead
        // looked up by stored logical id, category and a one-element set holding their type.
        if (device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
            DeviceIdentifier identifier = device.getPhysicalDevice().identifier();
            config = store.findByPhysicalId(identifier.getValue());
        } else {
            String id = DeviceMapper.toStoredValue(device.getLogicalId(), device.getCategory());
            Set<PhysicalDeviceType> types = Collections.singleton(device.getPhysicalDevice().type());
            config = store.findByLogicalIdAndType(id, device.getCategory(), types);
        }
        // The result is config.type as a long when the config exists and its type is non-null and
        // non-zero. For example, type 5 gives OptionalLong.of(5), while type 0 or no config gives
        // empty.
        return Optional.ofNullable(config)
                .map(DeviceManager::getRevision).filter(DeviceManager::isNonZero)
                .map(OptionalLong::of)
                .orElseGet(OptionalLong::empty);
    }

    @Override
    public void addListener(NotificationListener listener) {
        listeners.add(listener);
    }

    @Override
    public DeviceEntry getOrCreateEntryForDevice(device.PhysicalDevice device) {
        // Same get-or-create flow as getOrCreateEntry, but keyed by the physical identifier rather
        // than a category-specific value.
        PhysicalDevice physicalDevice = deviceCatalog.findById(device.identifier().getValue());
        if (physicalDevice == null) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Physical device '%s' is not found", device.identifier()));
        }

        DeviceConfig config = store.findByPhysicalId(device.identifier().getValue());
        if (config == null) {
            config = DeviceConfigMapper.fromDevice(null, physicalDevice);
            config.deviceId = store.insert(config);
        }
        return DeviceConfigMapper.toDevice(config, physicalDevice);
    }

    @Override
    public List<Pair<DeviceEntry, DeviceEvent>> getAll() {
        // toMap throws IllegalStateException if two configs share a deviceId; the same holds for
        // data ids below.
        Map<Long, DeviceConfig> configMap = store.getAll().stream()
                .collect(Collectors.toMap(DeviceManager::readRecordId, Function.identity()));
        // An empty intermediate map means the final join would drop every record, so returning
        // early skips the remaining queries.
        if (configMap.isEmpty()) {
            return Collections.emptyList();
        }

        long[] deviceIds = configMap.keySet().stream()
                .mapToLong(Long::longValue)
                .toArray();

        // Several configs may share a sequence, so sequences are de-duplicated before querying the
        // catalog.
        long[] slotIds = configMap.values().stream()
                .mapToLong(DeviceManager::getSlot)
                .distinct()
                .toArray();

        Map<Long, PhysicalDevice> deviceMap = deviceCatalog.findByIds(slotIds).stream()
                .collect(Collectors.toMap(DeviceManager::getDeviceId, Function.identity()));
        if (deviceMap.isEmpty()) {
            return Collections.emptyList();
        }

        // Data rows are fetched by config deviceIds and keyed by their own id, which the
        // parameters reference through dataId.
        Map<Long, DeviceData> dataMap = linkStore.findAllByDeviceId(deviceIds).stream()
                .collect(Collectors.toMap(DeviceManager::getHubId, Function.identity()));
        if (dataMap.isEmpty()) {
            return Collections.emptyList();
        }

        long[] dataIds = dataMap.keySet().stream()
                .mapToLong(Long::longValue)
                .toArray();

        // groupingBy gathers every parameter under its dataId, giving each data row its full list.
        Map<Long, List<DeviceDataParameter>> paramMap = linkStore.findAllByDataIds(dataIds).stream()
                .collect(Collectors.groupingBy(DeviceManager::getPortId));
        if (paramMap.isEmpty()) {
            return Collections.emptyList();
        }

        // Each data row is joined through DeviceJoiner; rows lacking parameters, config or
        // physical device contribute nothing. For example, config 7 with sequence 3, device uuid
        // 3, data 11 for device 7 and parameters with dataId 11 produce one pair.
        return (List<Pair<DeviceEntry, DeviceEvent>>) dataMap.values().stream()
                .flatMap(new DeviceJoiner(paramMap, configMap, deviceMap))
                .collect(Collectors.toList());
    }

    private static Long readRecordId(DeviceConfig config) {
        return config.deviceId;
    }
}
