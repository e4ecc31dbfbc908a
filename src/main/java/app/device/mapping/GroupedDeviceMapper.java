/*
 * Builds the entity shown for a battery group. The group's hosted devices are filtered to those
 * not silenced, converted to battery entities and sorted, and their per-battery connectivity is
 * folded into one group status. Group-level figures such as charge, current and voltage come from
 * the group's own statistics channel, not from the batteries.
 */
package app.device.mapping;

import app.battery.ConnectionState;
import app.battery.TemperatureLevel;
import app.battery2.FenviVio;
import app.battery2.ProfileBatteryStore;
import app.battery4.StatsSource;
import app.fenvivio.BatteriesGroupEntity;
import app.fenvivio.BatteryEntity;
import app.fenvivio.DeviceEntity;
import app.convert.Converter;
import app.device4.ProfileStore;
import app.hub.MultiplexedDevice;
import app.profile.WorkspaceProfileId;
import app.reflect.ChargeState;
import app.reflect.DeviceState;
import app.reflect.Temperature;
import device.HostedDevice;
import device.store.DeviceStore;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.Collection;
import java.util.List;

/**
 * Maps a FenviVio to a DeviceEntity: group info, group-level stats, and the group's shown
 * batteries sorted by name key.
 */
public final class GroupedDeviceMapper
        implements Converter {


    private final ProfileBatteryStore devices;
    private final DeviceStore statusRepo;
    private final DeviceState connectionPolicy;
    private final ProfileStore store;
    private final Converter converter;
    private final BatteryFormatter settings;

    public GroupedDeviceMapper(ProfileStore store,
                               ProfileBatteryStore devices,
                               DeviceStore statusRepo,
                               Converter converter,
                               DeviceState connectionPolicy,
                               BatteryFormatter settings) {
        this.store = store;
        this.converter = converter;
        this.devices = devices;
        this.statusRepo = statusRepo;
        this.connectionPolicy = connectionPolicy;
        this.settings = settings;
    }

    /**
     * Waiting on both links wins: any AwaitingBleOrNetwork entry, or AwaitingBle and
     * AwaitingNetwork together, gives AwaitingBleOrNetwork. Otherwise a single waiting kind is
     * reported. Anything else, including an empty list or all-connected batteries, gives Unknown.
     * For example, [ConnectedToBle, AwaitingBle, AwaitingNetwork] yields AwaitingBleOrNetwork.
     */
    private ConnectionState combineStates(final List<ConnectionState> entries) {
        final boolean hasBoth = entries.contains(ConnectionState.AwaitingBleOrNetwork);
        final boolean hasBle = entries.contains(ConnectionState.AwaitingBle);
        final boolean hasNet = entries.contains(ConnectionState.AwaitingNetwork);

        return hasBoth ? ConnectionState.AwaitingBleOrNetwork : hasBle && hasNet ? ConnectionState.AwaitingBleOrNetwork : hasBle ? ConnectionState.AwaitingBle : hasNet ? ConnectionState.AwaitingNetwork : ConnectionState.Unknown;
    }

    /**
     * A device with no multiplexed record at its address and type is shown by default; only a
     * matching record marked silenced hides it.
     */
    private boolean isDeviceShown(HostedDevice physical) {
        final Optional<MultiplexedDevice> optionalDevice = statusRepo
                .findDeviceByAddress(physical.getIdentifier(), physical.getType());

        if (optionalDevice.isEmpty()) {
            return true;
        }

        MultiplexedDevice logicalDevice = optionalDevice.get();
        return !logicalDevice.isSilenced();
    }

    @Override
    public Object convert(final Object in) {
        return buildEntry((FenviVio) in);
    }

    public DeviceEntity buildEntry(final FenviVio profile) {
        // Devices, statistics and the workspace profile id are all looked up by the group
        // identifier.
        final Collection<HostedDevice> layout = devices.listDevicesInGroup(profile.identifier());
        final StatsSource statistics = store.openChannel(profile.identifier());
        final Optional<WorkspaceProfileId> lookupResult = devices.findFenviVioById(profile.identifier());

        // Keeps every device that passes isDeviceShown, including devices with no multiplexed
        // record at all.
        final Stream<HostedDevice> muxedOnly = layout.stream()
                .filter(this::isDeviceShown);

        // Each hosted device must be a BatteryDevice, because MappedFunction casts it, and the
        // converter must return BatteryEntity values. Sorting by BatteryNameKey gives the display
        // order, and ties keep the store's order.
        final List<BatteryEntity> mappedDevices = (List<BatteryEntity>) muxedOnly
                .map(new MappedFunction(converter))
                .sorted(Comparator.comparing(new BatteryNameKey()))
                .collect(Collectors.toList());

        // Status is computed from the filtered, converted batteries, so silenced devices never
        // influence the group's connectivity.
        final ConnectionState status = combineStates((List<ConnectionState>) mappedDevices.stream()
                .map(new ConnectivityStatusFunction())
                .collect(Collectors.toList()));

        // A missing workspace profile id is stored as null rather than failing the build.
        final BatteriesGroupEntity group = BatteriesGroupEntity
                .builder()
                .uniqueId(profile.identifier())
                .name(profile.getName())
                .statusNotificationEnabled(profile.isStatusNotificationEnabled())
                .circuitType(profile.getCircuitType())
                .workspaceProfileId(lookupResult.orElse(null))
                .connectivityStatus(status)
                .build();

        final Temperature ampHours = statistics.getReading();
        final int amps = statistics.getPeak();
        final long uptime = statistics.getUptime();
        final DeviceEntity.DeviceEntityBuilder builder = DeviceEntity
                .builder();

        // Zero uptime means no last reading, so the short last-time field stays unset.
        if (uptime != 0L) {
            builder.setFormattedShortLastTime(settings.formatRelativeTime(uptime));
        }

        return builder
                .setGroup(group)
                .setStateOfCharge(statistics.getOptionalCode().orElse(0))
                .setTemperatureLevel(TemperatureLevel.fromSensor(ampHours))
                .setTemperatureFormatted(settings.formatMetric(ampHours, connectionPolicy.getCount()))
                .setCurrentFormatted(settings.formatCurrent(amps))
                .setChargingState(ChargeState.fromCurrent(amps))
                .setUsedCapacity(settings.formatSeconds(statistics.getLevel()))
                .setTimeRemaining(settings.formatDuration(statistics.getCount()))
                .setBeldaDorOptionRequired(statistics.isCharging())
                .setVoltageFormatted(settings.formatPower(statistics.getTemperature()))
                .setBatteries(mappedDevices)
                .build();
    }
}
