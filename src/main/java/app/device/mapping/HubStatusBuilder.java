/*
 * Builds the voltmeter entity shown in the device screen. For one voltmeter it combines the
 * registry's cached status, the BLE adapter state, the hub and multiplexer signal sets and the
 * last network record into a connectivity status. It adds formatted voltage, type and capacity
 * labels. When requested through the BooleanHolder, it also attaches energy statistics for the
 * last four days with their day-aligned period. Label lookups and signal switches throw
 * IllegalStateException on unexpected codes, so one bad value aborts the whole build.
 */
package app.device.mapping;

import android.content.res.Resources;

import app.battery.ConnectionState;
import app.battery3.BatteryStatus;
import app.bluetooth.hubs.HubScanner;
import ranges.VoltageStatsPeriod;
import app.common.Labeled;
import component.ConnectionType;
import app.convert.RecordMapperPair;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import device.registry.DeviceRegistry;
import app.observers.StateMachine;
import app.reflect.SignalAggregate;
import app.ids.StringResourceIds;
import util.StringUtils;
import remote.DataStore;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;
import app.voltmeter4.VoltmeterEnergyStats;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.stream.Stream;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class HubStatusBuilder implements RecordMapperPair {

    /**
     * Four days, or 345,600,000 ms; used both as the statistics lookback and as the period start
     * when no statistics exist.
     */
    private static final long RETENTION_MILLIS = TimeUnit.DAYS.toMillis(4);

    private final DeviceRegistry storage;
    private final DeviceRepository deviceLookup;
    private final HubScanner prefs;
    private final ProfileService historyRepo;
    private final DataStore connections;

    private final BatteryFormatter settings;
    private final Session bleState;
    private final Timer networkState;
    private final StateMachine bleAdapter;
    private final Resources resources;

    public HubStatusBuilder(DeviceRegistry storage,
                            DeviceRepository deviceLookup,
                            DataStore connections,
                            ProfileService historyRepo,
                            HubScanner prefs,
                            StateMachine bleAdapter,
                            Timer networkState,
                            Session bleState,
                            BatteryFormatter settings,
                            Resources resources) {
        this.storage = storage;
        this.deviceLookup = deviceLookup;
        this.connections = connections;
        this.historyRepo = historyRepo;
        this.prefs = prefs;
        this.bleAdapter = bleAdapter;
        this.networkState = networkState;
        this.bleState = bleState;
        this.settings = settings;
        this.resources = resources;
    }

    /**
     * At the call site, online receives isMessageFromHub and msgFromHub receives whether the
     * multiplexer signal is Strong. Absent and Establishing report a network result only when both
     * networkState and bleState are up. Strong reports ConnectedToBle unless this is a multiplexed
     * device whose multiplexer link is not strong while network and BLE are up. Example: Strong,
     * multiplexed, multiplexer not strong, both up and no recent network message gives
     * AwaitingNetwork.
     */
    private ConnectionState resolveConnectionStatus(final SignalAggregate state,
                                                    final boolean online,
                                                    final boolean isMux,
                                                    final boolean msgFromHub) {
        final boolean bt = networkState.isRunning2() && bleState.isOpen();
        return switch (state) {
            case Absent -> bt ? online ? ConnectionState.ConnectedToNetwork : ConnectionState.AwaitingNetwork : ConnectionState.NoConnection;
            case Strong -> isMux && !msgFromHub && bt ? online ? ConnectionState.ConnectedToNetwork : ConnectionState.AwaitingNetwork : ConnectionState.ConnectedToBle;
            case Establishing -> bt ? online ? ConnectionState.ConnectedToNetwork : ConnectionState.AwaitingBleOrNetwork : ConnectionState.AwaitingBle;
            // Any other SignalAggregate value has no mapping and aborts the build.
            default -> throw new IllegalStateException("Unexpected value: " + state);
        };
    }

    /**
     * Returns local midnight of the day of the earliest statistic. With no statistics it falls
     * back to now minus four days; buildDayRange passes today's midnight as now, so the fallback
     * is itself a midnight.
     */
    private LocalDateTime findEarliestStart(LocalDateTime now, List<VoltmeterEnergyStats> voltageStats) {
        final Optional<Long> earliestTimestamp = voltageStats.stream()
                .min(Comparator.comparingLong(VoltmeterEnergyStats::getTimestamp))
                .map(new TimestampMapper());

        if (!earliestTimestamp.isPresent()) {
            return now.minus(RETENTION_MILLIS, ChronoUnit.MILLIS);

        } else {
            long timestamp = earliestTimestamp.get();
            return Instant.ofEpochMilli(timestamp)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDateTime()
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0);
        }
    }

    /**
     * Build the period covered by the given voltage stats, ending at the end of today.
     *
     * @param voltageStats voltage statistics of the device
     * @return range of voltage stats based on statistics
     */
    private VoltageStatsPeriod buildDayRange(List<VoltmeterEnergyStats> voltageStats) {
        // Example: at 15:30 local time, currentDay is 00:00 today and nextMidnight is 23:59:59
        // today. The period therefore runs from the first statistic's midnight (or four days
        // before today's midnight) to the last second of today.
        LocalDateTime now = LocalDateTime.now();
        final LocalDateTime currentDay = now.withHour(0)
                .withMinute(0)
                .withSecond(0)
                .withNano(0);
        final LocalDateTime firstDay = findEarliestStart(currentDay, voltageStats);

        final LocalDateTime nextMidnight = currentDay
                .plusDays(1)
                .minusSeconds(1);

        // Both ends use the system default zone, the same zone findEarliestStart used, so the day
        // boundaries agree.
        final ZoneId zoneId = ZoneId.systemDefault();
        return VoltageStatsPeriod.of(
                firstDay
                        .atZone(zoneId)
                        .toInstant(),

                nextMidnight
                        .atZone(zoneId)
                        .toInstant());
    }

    /**
     * Non-multiplexed voltmeters are checked by their own address. For a multiplexed one, the
     * devices listed under its identifier and host are scanned for the first one that is not its
     * own physical device, and only that first one's address is tested. If there is no such
     * device, the result is false.
     */
    private boolean hasRoutableEndpoint(final VoltmeterDevice sao) {
        if (sao.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
            return this.isValidAddress(sao.getPhysicalDevice().deviceAddress());
        }

        final Stream<PhysicalDevice> associatedDevices = (deviceLookup.listByNameAndType(sao.identifier(), sao.host())).stream();

        return associatedDevices.filter(logicalDevice -> isOtherDevice(sao, logicalDevice))
                .findFirst()
                .filter(logicalDevice -> isValidAddress(logicalDevice.deviceAddress()))
                .isPresent();

    }

    /**
     * An address counts as valid only when the HubScanner reports it as a wanted hub.
     */
    private boolean isValidAddress(final String address) {
        return prefs.hasWantedHub(address);
    }

    private static boolean isOtherDevice(final VoltmeterDevice sao, final PhysicalDevice logicalDevice) {
        return !Objects.equals(logicalDevice.identifier(), sao.getPhysicalDevice().identifier());
    }

    /**
     * Capacity codes 0–3 map to the labels the voltmeter settings screen shows for them. Any other
     * code throws and aborts the whole build.
     */
    private String getHubStatusText(int batteryCapacityType) {
        int resId = switch (batteryCapacityType) {
            case 0 -> StringResourceIds.capacity_option_0;
            case 1 -> StringResourceIds.capacity_option_1;
            case 2 -> StringResourceIds.capacity_option_2;
            case 3 -> StringResourceIds.capacity_option_3;
            default -> throw new IllegalStateException("Unexpected value: " + batteryCapacityType);
        };
        return resources.getString(resId);
    }


    /**
     * Battery type codes 0–3 map to fixed option labels; any other code throws and aborts
     * buildDeviceStatus, as for capacity.
     */
    private String getHubTypeLabel(int batteryModelType) {
        int resId = switch (batteryModelType) {
            case 0 -> StringResourceIds.battery_type_option_0;
            case 1 -> StringResourceIds.battery_type_option_1;
            case 2 -> StringResourceIds.battery_type_option_2;
            case 3 -> StringResourceIds.battery_type_option_3;
            default -> throw new IllegalStateException("Unexpected value: " + batteryModelType);
        };
        return resources.getString(resId);
    }

    /**
     * Build {@link VoltmeterDeviceEntity} for {@code sao}.
     * Voltage statistics and their period are only loaded when {@code itemCheckBox} is set.
     *
     * @param sao          voltmeter device
     * @param itemCheckBox whether voltage statistics are included
     * @return voltmeter device entity
     */
    public app.fenvivio.VoltmeterDevice buildDeviceStatus(final VoltmeterDevice sao, final app.fenvivio.VoltmeterDevice.BooleanHolder itemCheckBox) {
        // fetch hub connection information
        final BatteryStatus statusLookups = storage.getDevice(sao.identifier());

        final PhysicalDeviceType hubDevice = sao.getPhysicalDevice().type();

        final boolean isMultiplexedDevice = hubDevice == PhysicalDeviceType.Multiplexer;

        // lockedMode is set only when the adapter state equals 1; outside it, a non-multiplexed
        // device reads every signal as Absent.
        final boolean lockedMode = bleAdapter.getState() == 1;

        // The hub signal is read in lockedMode or for any multiplexed device. The multiplexer
        // signal needs both, so a non-multiplexed device always has muxStatus Absent and
        // hubNodeStatus NoConnection.
        final SignalAggregate hubStatus = lockedMode || isMultiplexedDevice ? statusLookups.getHubSignalSet() : SignalAggregate.Absent;

        final SignalAggregate muxStatus = lockedMode && isMultiplexedDevice ? statusLookups.getSignalSet() : SignalAggregate.Absent;

        final ConnectionState hubNodeStatus = switch (muxStatus) {
            case Absent -> ConnectionState.NoConnection;
            case Establishing -> ConnectionState.AwaitingBle;
            case Strong -> ConnectionState.ConnectedToBle;
            default -> throw new IllegalStateException("Unknown hub connectivity state");
        };

        // The name falls back to an empty string when the physical name is null. Defined state of
        // charge is the inverse of isHubConnected, and the label lookups here throw on codes
        // outside 0–3.
        final app.fenvivio.VoltmeterDevice.VoltmeterDeviceBuilder builder = app.fenvivio.VoltmeterDevice.builder()
                .setUniqueId(sao.identifier())
                .setName(StringUtils.nullToEmpty(sao
                        .getPhysicalDevice()
                        .getName()))
                .setFriendlyName(sao.getFriendlyName())
                .setNotificationShown(sao.isNotificationEnabled())
                .setSignalStrength(statusLookups.getSignalStrength())
                .setVoltageFormatted(settings.formatPower(statusLookups.getLevel()))
                .setTypeFormatted(getHubTypeLabel(sao.getBatteryType()))
                .setCapacityFormatted(getHubStatusText(sao.getCapacity()))
                .setStateOfCharge(statusLookups.getPercentValue())
                .setDefinedStateOfCharge(!statusLookups.isHubConnected())
                .setSmartSocEstimationEnabled(sao.isSmartSocEstimationEnabled())
                .setChargingState(statusLookups.getChargingState())
                .setMultiplexer(isMultiplexedDevice)
                .setMoving(hasRoutableEndpoint(sao))
                .setAlarming(statusLookups.isLowBattery())
                .setHubSignalStrength(statusLookups.getHubSignalStrength())
                .setHubConnectivityStatus(hubNodeStatus);

        // msg holds when the direct link is fully strong: the hub is Strong and, for a multiplexed
        // device, the multiplexer is Strong too.
        final boolean msg = hubStatus == SignalAggregate.Strong && (!isMultiplexedDevice || muxStatus == SignalAggregate.Strong);

        // Network-sourced status counts as from the hub at once. Otherwise, unless the link is
        // fully strong, the stored record value for this voltmeter counts when it is at or after
        // the status time; for example, a record value of 5000 against a status time of 4000 gives
        // true. With a strong link it stays false.
        boolean isMessageFromHub = statusLookups.getDataSourceType() == ConnectionType.Network;
        if (!isMessageFromHub && !msg) {
            final OptionalLong lastSeen = connections.findRecordId(sao);
            isMessageFromHub = lastSeen.isPresent() && lastSeen.getAsLong() >= statusLookups.getTimeMillis();
        }

        final boolean loop = muxStatus == SignalAggregate.Strong;

        final ConnectionState connectivityStatus = resolveConnectionStatus(hubStatus, isMessageFromHub, isMultiplexedDevice, loop);

        builder.setConnectivityStatus(connectivityStatus);

        // A status time of zero is treated as never updated and leaves both time fields unset.
        if (statusLookups.getTimeMillis() != 0) {
            builder.setFormattedUpdatedAtTime(settings.formatDateTime(statusLookups.getTimeMillis()));
            builder.setFormattedShortLastTime(settings.formatRelativeTime(statusLookups.getTimeMillis()));
        }

        // The query start is the current hour minus four days: at 15:47 it is 15:00 four days
        // earlier, in epoch millis. The displayed period instead starts at a day's midnight, so it
        // can begin before the earliest statistic fetched.
        if (itemCheckBox.value) {
            long timestamp = LocalDateTime.now()
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)
                    .minus(RETENTION_MILLIS, ChronoUnit.MILLIS)
                    .atZone(ZoneId.systemDefault())
                    .toInstant()
                    .toEpochMilli();

            List<VoltmeterEnergyStats> voltageStats = historyRepo.findEnergyStats(sao.identifier(), timestamp);

            final VoltageStatsPeriod range = buildDayRange(voltageStats);
            // The Instant ends from buildDayRange are converted to epoch millis for the entity's
            // period.
            builder.setVoltageStatsPeriod(VoltageStatsPeriod.of(
                            ((Instant) range.getStart())
                                    .toEpochMilli(),

                            ((Instant) range.getEnd())
                                    .toEpochMilli()))
                    .setVoltageStats(voltageStats);
        }

        return builder.build();
    }

    @Override
    public Labeled convert(final Object in, final Object checkBox) {
        // The second argument must be a BooleanHolder; its value controls whether statistics are
        // loaded.
        return buildDeviceStatus((VoltmeterDevice) in, (app.fenvivio.VoltmeterDevice.BooleanHolder) checkBox);
    }
}
