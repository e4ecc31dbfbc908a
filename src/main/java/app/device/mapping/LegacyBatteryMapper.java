/*
 * Converts a SwitcherController into a SmartSwitcherDeviceEntity. buildInfo takes a connection
 * snapshot for the device and derives the device and hub signal states and the connectivity
 * status. It then copies the names, icons and on/off states of exactly two switchers. For each
 * switcher's two scheduled actions, it adds a label from labelFor and a time of day from
 * formatTime. Network availability for the status comes from featureFlags and capabilities, and
 * the text comes from resources and BatteryFormatter.
 */
package app.device.mapping;

import android.content.res.Resources;

import app.battery.ConnectionState;
import app.fenvivio.SmartSwitcherDeviceEntity;
import app.bluetooth.hubs.HubScanner;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.ids.StringResourceIds;
import app.observers.StateMachine;
import app.reflect.SignalAggregate;
import component.ConnectionType;
import connectivity.ConnectionSnapshot;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.events.DeviceEventSource;

import util.Preconditions;
import util.StringUtils;

import java.time.LocalTime;
import java.util.Objects;
import java.util.OptionalLong;

import java.util.List;

import app.convert.Converter;
import remote.DataStore;

public final class LegacyBatteryMapper implements Converter {

    private final DataStore bleSource;
    private final Timer featureFlags;
    private final Resources resources;
    private final HubScanner settings;
    private final Session capabilities;
    private final StateMachine hubLink;
    private final DeviceRepository deviceRepository;
    private final DeviceEventSource stateProvider;
    private final BatteryFormatter formatter;

    public LegacyBatteryMapper(
            DeviceRepository deviceRepository, DataStore bleSource, DeviceEventSource stateProvider,
            HubScanner settings, StateMachine hubLink, Timer featureFlags, Session capabilities,
            BatteryFormatter formatter, Resources resources) {
        this.bleSource = bleSource;
        this.deviceRepository = deviceRepository;
        this.stateProvider = stateProvider;
        this.settings = settings;
        this.hubLink = hubLink;
        this.featureFlags = featureFlags;
        this.capabilities = capabilities;
        this.formatter = formatter;
        this.resources = resources;
    }

    /**
     * A Strong signal shows BLE unless a multiplexer whose hub is not ready sees the network
     * online; then the freshness flag picks network or awaiting network. Establishing and Absent
     * move to network states only when online. Example: Absent, online and flag true give
     * ConnectedToNetwork; Absent while offline gives NoConnection.
     */
    private ConnectionState computeConnectionState(
            SignalAggregate primarySignal, boolean showUpdateFeedback, boolean groupMode, boolean hubReady) {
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
     * Codes 0 to 2 map to labels and 3 yields null. buildInfo skips code 3 before calling, and any
     * other code throws.
     */
    private String labelFor(int actionCode) {
        switch (actionCode) {
            case 0:
                return resources.getString(StringResourceIds.switcher_action_code_0);
            case 1:
                return resources.getString(StringResourceIds.switcher_action_code_1);
            case 2:
                return resources.getString(StringResourceIds.switcher_action_code_2);
            case 3:
                return null;
            default:
                throw new IllegalStateException("Unexpected value: " + actionCode);
        }
    }

    /**
     * Milliseconds are truncated to whole seconds and read as seconds since midnight: 45,000,000
     * gives 45,000 s, which is 12:30. Values from 86,400,000 up, or of -1000 and below, make
     * LocalTime.ofSecondOfDay throw.
     */
    private String formatTime(long millis) {
        return formatter.formatTimeOfDay(
                LocalTime.ofSecondOfDay(millis / 1000L));
    }

    /**
     * A non-multiplexer checks its own address. A multiplexer checks the first other physical
     * device with the same logical id and category, and returns false if none exists.
     */
    private boolean hasActiveMultiplexer(SwitcherController self) {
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

    private static boolean isOtherDevice(SwitcherController self, PhysicalDevice other) {
        return !Objects.equals(
                other.identifier(), self.getPhysicalDevice().identifier());
    }

    @Override
    public Object convert(Object source) {
        // A source that is not a SwitcherController fails the cast with ClassCastException.
        return buildInfo((SwitcherController) source);
    }

    public SmartSwitcherDeviceEntity buildInfo(SwitcherController device) {
        boolean multiplexerFlag = device.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer;
        String controllerName = null;
        if (multiplexerFlag) {
            // The parent lookup runs only for multiplexers; a missing parent leaves the name null.
            controllerName = (String) deviceRepository.findParent(device.getPhysicalDevice().identifier())
                    .map(new ControllerNameGetter())
                    .orElse(null);
        }
        ConnectionSnapshot snapshot = stateProvider.findDevice(device.getLogicalId());
        boolean proxyActive = hubLink.getState() == 1;
        // Forced to Absent only when hubLink is not in state 1 and the device is not a
        // multiplexer.
        SignalAggregate primarySignal = !proxyActive && !multiplexerFlag
                ? SignalAggregate.Absent
                : snapshot.getSignalStrengths();
        // Read only when hubLink is in state 1 and the device is a multiplexer. Otherwise it is
        // Absent, which maps to NoConnection below.
        SignalAggregate secondarySignal = !proxyActive || !multiplexerFlag
                ? SignalAggregate.Absent
                : snapshot.getHubSignalStrengths();
        ConnectionState hubStatus;
        switch (secondarySignal) {
            case Strong:
                hubStatus = ConnectionState.ConnectedToBle;
                break;
            case Establishing:
                hubStatus = ConnectionState.AwaitingBle;
                break;
            case Absent:
                hubStatus = ConnectionState.NoConnection;
                break;
            default:
                throw new IllegalStateException("Unknown hub connectivity state");
        }
        SmartSwitcherDeviceEntity.SmartSwitcherDeviceEntityBuilder builder = SmartSwitcherDeviceEntity.builder()
                .setUniqueId(device.getLogicalId())
                .setName(StringUtils.nonEmpty(device.getPhysicalDevice().getName()))
                .setFriendlyName(device.getFriendlyName())
                .setNotificationEnabled(device.isNotificationEnabled())
                .setMultiplexer(multiplexerFlag)
                .setMultiplexerName(controllerName)
                .setMoving(hasActiveMultiplexer(device));
        builder.setSignalStrength(snapshot.getSignalStrength())
                .setHubSignalStrength(snapshot.getHubSignalStrength())
                .setHubConnectivityStatus(hubStatus);
        // Stays false when a BLE snapshot shows a strong device signal and, for a multiplexer, a
        // strong hub signal.
        boolean bleFresh = false;
        if (snapshot.getDataSourceType() != ConnectionType.Network) {
            if (primarySignal != SignalAggregate.Strong || multiplexerFlag && secondarySignal != SignalAggregate.Strong) {
                OptionalLong lastAd = bleSource.findRecordId(device);
                // Fresh means the last BLE record id is at least the snapshot timestamp. 500
                // against 400 is fresh; 300 is not, and neither is a missing record.
                bleFresh = lastAd.isPresent() && lastAd.getAsLong() >= snapshot.getTimestamp();
            }
        } else {
            // Network snapshots always count as fresh.
            bleFresh = true;
        }
        // The last argument marks the hub as ready only for a Strong hub signal.
        builder.setConnectivityStatus(computeConnectionState(primarySignal, bleFresh, multiplexerFlag, secondarySignal == SignalAggregate.Strong));
        // A timestamp of 0 is treated as none, so both the absolute and the relative time stay
        // unset.
        if (snapshot.getTimestamp() != 0L) {
            builder.setFormattedUpdatedAtTime(formatter.formatDateTime(snapshot.getTimestamp()));
            // The relative text depends on the clock at build time, so the same snapshot can read
            // differently later.
            builder.setFormattedShortLastTime(formatter.formatRelativeTime(snapshot.getTimestamp()));
        }
        List<Switcher> switchers = device.getSwitcherList();
        // The switcher fields below read indexes 0 and 1 and assume exactly two entries, which
        // this check asserts.
        Preconditions.checkArgument(switchers.size() == 2);
        Switcher first = switchers.get(0);
        Switcher second = switchers.get(1);
        builder.setSwitcher1Name(first.getName());
        builder.setSwitcher1Icon(first.getIcon());
        builder.setSwitcher1Enabled(snapshot.isSwitcher1Active());
        builder.setSwitcher2Name(second.getName());
        builder.setSwitcher2Icon(second.getIcon());
        builder.setSwitcher2Enabled(snapshot.isSwitcher2Active());
        // Action code 3 marks an empty slot, so its label and time are left unset. labelFor
        // therefore never receives 3 from here, and formatTime is not called for that slot.
        if (first.getAction1() != 3) {
            builder.setSwitcher1Action1(labelFor(first.getAction1()))
                    .setSwitcher1ActionTime1(formatTime(first.getActionTime1()));
        }
        if (first.getAction2() != 3) {
            builder.setSwitcher1Action2(labelFor(first.getAction2()))
                    .setSwitcher1ActionTime2(formatTime(first.getActionTime2()));
        }
        if (second.getAction1() != 3) {
            builder.setSwitcher2Action1(labelFor(second.getAction1()))
                    .setSwitcher2ActionTime1(formatTime(second.getActionTime1()));
        }
        if (second.getAction2() != 3) {
            builder.setSwitcher2Action2(labelFor(second.getAction2()))
                    .setSwitcher2ActionTime2(formatTime(second.getActionTime2()));
        }
        return builder.build();
    }
}
