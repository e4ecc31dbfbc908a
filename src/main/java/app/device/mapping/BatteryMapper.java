/*
 * Converts a BatteryDevice into a BatteryEntity for display. buildInfo opens one status stream for
 * the device's logical id and derives the device's own signal state and its hub's. It then fills
 * the builder with text from BatteryFormatter and with flags from the device, repository and
 * settings. The connectivity status comes from computeConnectionState. That method combines the
 * device signal, whether a BLE record is at least as new as the status uptime, whether the device
 * is a multiplexer and whether its hub signal is strong. Network availability comes from
 * featureFlags and capabilities.
 */
package app.device.mapping;

import app.battery.ConnectionState;
import app.battery2.BatteryDevice;
import app.battery2.ProfileBatteryStore;
import app.battery4.StatsSource;
import app.fenvivio.BatteryEntity;
import app.fenvivio.RevisionKey;
import app.bluetooth.hubs.HubScanner;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.device4.ProfileStore;
import app.observers.StateMachine;
import app.profile.WorkspaceProfileId;
import app.reflect.DeviceState;
import app.reflect.SignalAggregate;
import component.ConnectionType;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import util.StringUtils;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import app.convert.Converter;
import remote.DataStore;

public final class BatteryMapper implements Converter {

    private final DataStore bleSource;
    private final Timer featureFlags;
    private final HubScanner settings;
    private final Session capabilities;
    private final StateMachine hubLink;
    private final DeviceState timeSource;
    private final ProfileStore hubStatus;
    private final BatteryFormatter formatter;
    private final ProfileBatteryStore hubRepository;
    private final DeviceRepository deviceRepository;

    public BatteryMapper(
            DeviceRepository deviceRepository, DataStore bleSource, ProfileBatteryStore hubRepository,
            ProfileStore hubStatus, HubScanner settings, DeviceState timeSource,
            Timer featureFlags, Session capabilities, BatteryFormatter formatter,
            StateMachine hubLink) {
        this.bleSource = bleSource;
        this.deviceRepository = deviceRepository;
        this.hubRepository = hubRepository;
        this.hubStatus = hubStatus;
        this.settings = settings;
        this.timeSource = timeSource;
        this.featureFlags = featureFlags;
        this.capabilities = capabilities;
        this.formatter = formatter;
        this.hubLink = hubLink;
    }

    /**
     * A Strong signal shows BLE unless a multiplexer whose hub is not ready sees the network
     * online. Establishing and Absent move to network states only when online. Example: Strong,
     * groupMode true, hubReady false, online and showUpdateFeedback false give AwaitingNetwork.
     */
    private ConnectionState computeConnectionState(
            SignalAggregate primarySignal,
            boolean showUpdateFeedback,
            boolean groupMode,
            boolean hubReady) {
        // The network counts as online only when both checks pass. Both are read on every call, so
        // the result can differ between builds.
        boolean networkOnline = featureFlags.isRunning2() && capabilities.isOpen();
        switch (primarySignal) {
            case Strong:
                if (!groupMode || hubReady || !networkOnline) {
                    return ConnectionState.ConnectedToBle;
                }
                return showUpdateFeedback ? ConnectionState.ConnectedToNetwork : ConnectionState.AwaitingNetwork;
            case Establishing:
                return networkOnline
                        ? (showUpdateFeedback ? ConnectionState.ConnectedToNetwork : ConnectionState.AwaitingBleOrNetwork)
                        : ConnectionState.AwaitingBle;
            case Absent:
                return networkOnline
                        ? (showUpdateFeedback ? ConnectionState.ConnectedToNetwork : ConnectionState.AwaitingNetwork)
                        : ConnectionState.NoConnection;
            default:
                throw new IllegalStateException("Unexpected value: " + primarySignal);
        }
    }

    /**
     * A non-multiplexer checks its own address. A multiplexer instead checks the first other
     * physical device listed under the same logical id and category, and returns false when there
     * is none.
     */
    private boolean hasActiveMultiplexer(BatteryDevice self) {
        if (self.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
            return isSettingEnabled(self.getPhysicalDevice().deviceAddress());
        }
        return (deviceRepository
                        .listByNameAndType(self.getLogicalId(), self.getCategory())).stream()
                .filter(other -> isOtherDevice(self, other))
                .findFirst()
                .map(other -> isSettingEnabled(other.deviceAddress()))
                .orElse(false);
    }

    private boolean isSettingEnabled(String address) {
        return settings.hasWantedHub(address);
    }

    private static boolean isOtherDevice(BatteryDevice self, PhysicalDevice other) {
        return !Objects.equals(
                other.identifier(), self.getPhysicalDevice().identifier());
    }

    /**
     * Cell numbers are 1-based, so index 0 becomes 1. A reading of -1 leaves the text null, and
     * every entry gets the same optional code, or 0 when it is absent.
     */
    private RevisionKey buildVoltageEntry(
            int[] volt, StatsSource status, int i) {
        int volt1 = volt[i];
        return new RevisionKey(
                i + 1,
                status.getOptionalCode().orElse(0),
                volt1 == -1 ? null : formatter.formatPower(volt1));
    }

    @Override
    public Object convert(Object source) {
        // The source must be a BatteryDevice; anything else fails the cast with
        // ClassCastException.
        return buildInfo((BatteryDevice) source);
    }

    public BatteryEntity buildInfo(BatteryDevice device) {
        boolean multiplexerFlag = device.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer;
        BatteryEntity.BatteryEntityBuilder builder = BatteryEntity.builder()
                .setUniqueId(device.getLogicalId())
                .setName(StringUtils.nonEmpty(device.getPhysicalDevice().getName()))
                .setFriendlyName(device.getFriendlyName())
                .setStatusNotificationEnabled(device.isStatusNotificationEnabled());

        StatsSource status = hubStatus.openStream(device.getLogicalId());
        boolean proxyActive = hubLink.getState() == 1;
        // The device's own signal is forced to Absent only when hubLink is not in state 1 and the
        // device is not a multiplexer.
        SignalAggregate currentConnectivityStatus = !proxyActive && !multiplexerFlag
                ? SignalAggregate.Absent
                : status.getPrimaryState();
        // The hub signal is read only when hubLink is in state 1 and the device is a multiplexer.
        // Otherwise it is Absent, which maps to NoConnection below.
        SignalAggregate lastConnectivityStatus = !proxyActive || !multiplexerFlag
                ? SignalAggregate.Absent
                : status.getSecondaryState();
        ConnectionState hubConnectivityState;
        switch (lastConnectivityStatus) {
            case Strong:
                hubConnectivityState = ConnectionState.ConnectedToBle;
                break;
            case Establishing:
                hubConnectivityState = ConnectionState.AwaitingBle;
                break;
            case Absent:
                hubConnectivityState = ConnectionState.NoConnection;
                break;
            default:
                throw new IllegalStateException("Unknown hub connectivity state");
        }
        // The parent's name is looked up only for multiplexers; a missing parent leaves it null.
        String controllerName = multiplexerFlag
                ? (String) deviceRepository.findParent(device.getPhysicalDevice().identifier())
                .map(new ControllerNameGetter())
                .orElse(null)
                : null;
        Optional manager =
                hubRepository.findGroup(device.getLogicalId());
        // The temperature unit follows timeSource.getCount(): 0 gives Celsius and any other value
        // Fahrenheit, through formatMetric.
        builder.setSignalStrength(status.getPrimarySignal())
                .setCurrent(formatter.formatCurrent(status.getPeak()))
                .setTemperature(formatter.formatMetric(status.getReading(), timeSource.getCount()))
                .setStateOfCharge(formatter.formatCycles(status.getOptionalCode().orElse(0)))
                .setVoltage(formatter.formatPower(status.getTemperature()))
                .setCycleCount(formatter.formatPercentage(status.getCycleCount()))
                .setUsedCapacity(formatter.formatSeconds(status.getLevel()))
                .setTimeRemaining(formatter.formatDuration(status.getCount()))
                .setBeldaDorOptionRequired(status.isCharging())
                .setWinterModeSupported(
                        device.getPhysicalDevice().type() == PhysicalDeviceType.SmartLiBms)
                .setWinterMode(status.getHealth())
                .setTemperatureState(status.getMode())
                .setMultiplexerDevice(multiplexerFlag)
                .setMultiplexerName(controllerName)
                .setMoving(hasActiveMultiplexer(device))
                .setWorkspaceProfileId((WorkspaceProfileId) manager.orElse(null))
                .setCalibrating(status.isActive())
                .setHubSignalStrength(status.getSecondarySignal())
                .setHubConnectivityStatus(hubConnectivityState);
        // The flag stays false when a BLE status shows a strong device signal and, for a
        // multiplexer, a strong hub signal too.
        boolean showUpdateFeedback = false;
        if (status.getLinkKind() != ConnectionType.Network) {
            if (currentConnectivityStatus != SignalAggregate.Strong
                    || multiplexerFlag && lastConnectivityStatus != SignalAggregate.Strong) {
                // The BLE record id is compared with the status uptime. A record id of 500 against
                // an uptime of 400 sets the flag; 300, or no record at all, leaves it false.
                OptionalLong lastAd = bleSource.findRecordId(device);
                showUpdateFeedback = lastAd.isPresent() && lastAd.getAsLong() >= status.getUptime();
            }
        } else {
            // A network-sourced status always counts as fresh.
            showUpdateFeedback = true;
        }
        // hubReady is true only for a Strong hub signal, which lets a Strong multiplexer report
        // BLE even while the network is online.
        builder.setConnectivityStatus(computeConnectionState(
                currentConnectivityStatus,
                showUpdateFeedback,
                multiplexerFlag,
                lastConnectivityStatus == SignalAggregate.Strong));
        // An uptime of 0 is treated as no update time, so the formatted field stays unset.
        if (status.getUptime() != 0L) {
            builder.setFormattedUpdatedAtTime(formatter.formatDateTime(status.getUptime()));
        }
        int[] history = status.getHistory();
        // An empty history leaves the cells unset rather than setting an empty list.
        if (history.length != 0) {
            builder.setCells(IntStream.range(0, history.length)
                    .mapToObj(i -> buildVoltageEntry(history, status, i))
                    .collect(Collectors.toList()));
        }
        return builder.build();
    }

}
