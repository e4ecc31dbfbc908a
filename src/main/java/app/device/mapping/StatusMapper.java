/*
 * Produces the presence device entity. The cached state gives signal, voltage, alarms and update
 * times, while the BLE adapter state together with the last network record decides the
 * connectivity status. Times are added only when known, and the current time only when a last
 * update exists.
 */
package app.device.mapping;

import app.battery.ConnectionState;
import app.fenvivio.ZalrevelPirDeviceEntity;
import component.ConnectionType;
import app.convert.Converter;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.devices2.DeviceRegistry;
import app.observers.StateMachine;
import app.reflect.SignalAggregate;
import util.StringUtils;
import remote.DataStore;
import devices.model.ZalrevelPirDevice;
import presence.DeviceState;

import java.time.format.DateTimeFormatter;
import java.util.OptionalLong;

/**
 * Builds a ZalrevelPirDeviceEntity from the cached presence state and the BLE and network state.
 */
public class StatusMapper
        implements Converter {

    private final BatteryFormatter settings;

    private final DeviceRegistry deviceCache;
    private final DataStore dataSource;
    private final StateMachine bleAdapter;
    private final Timer networkState;
    private final Session bleState;

    public StatusMapper(DeviceRegistry deviceCache,
                        DataStore dataSource,
                        StateMachine bleAdapter,
                        Timer networkState,
                        Session bleState,
                        BatteryFormatter settings) {
        this.deviceCache = deviceCache;
        this.dataSource = dataSource;
        this.bleAdapter = bleAdapter;

        this.networkState = networkState;
        this.bleState = bleState;
        this.settings = settings;
    }

    /**
     * Both networkState and bleState must be up for any network result. Strong reports
     * ConnectedToNetwork only when they are up and the message came from the hub, and
     * ConnectedToBle otherwise. When up without a hub message, Absent and Establishing fall back
     * to AwaitingNetwork and AwaitingBleOrNetwork; when down, they give NoConnection and
     * AwaitingBle.
     */
    private ConnectionState resolveConnectionState(final SignalAggregate connectionStatus,
                                                   final boolean isMessageFromHub) {
        final boolean isRunning = this.networkState.isRunning2() && this.bleState.isOpen();
        return switch (connectionStatus) {
            case Absent -> isRunning ? isMessageFromHub ? ConnectionState.ConnectedToNetwork : ConnectionState.AwaitingNetwork : ConnectionState.NoConnection;
            case Strong -> isRunning && isMessageFromHub ? ConnectionState.ConnectedToNetwork : ConnectionState.ConnectedToBle;
            case Establishing -> isRunning ? isMessageFromHub ? ConnectionState.ConnectedToNetwork : ConnectionState.AwaitingBleOrNetwork : ConnectionState.AwaitingBle;
            // Other SignalAggregate values have no mapping and abort the build.
            default -> throw new IllegalStateException("Unexpected value: " + connectionStatus);
        };
    }

    @Override
    public Object convert(Object in) {
        return buildStatus((ZalrevelPirDevice) in);
    }

    public ZalrevelPirDeviceEntity buildStatus(final ZalrevelPirDevice device) {
        final DeviceState deviceStatus = deviceCache.getDevice(device.getLogicalId());

        // The cached connection state is used only when the adapter state equals 1; otherwise it
        // is read as Absent.
        boolean discoverable = bleAdapter.getState() == 1;

        SignalAggregate connectionStatus = discoverable ? deviceStatus.getConnectionState() : SignalAggregate.Absent;
        final ZalrevelPirDeviceEntity.ZalrevelPirDeviceEntityBuilder builder = ZalrevelPirDeviceEntity
                .builder()
                .setUniqueId(device.getLogicalId())
                .setName(StringUtils.nullToEmpty(device.getPhysicalDevice().getName()))
                .setFriendlyName(device.getFriendlyName())
                .setSignalStrength(deviceStatus.getSignalStrength())
                .setFormattedVoltage(this.settings.formatPower(deviceStatus.getVoltage()))
                .setVoltageAlarming(deviceStatus.isLowBattery())
                .setScreenFired(device.isScreenFired())
                .setLostConnectionAlarming(deviceStatus.isLost());

        // Because connectionStatus can only be Strong when discoverable, the lookup runs unless
        // the source is Network or the link is Strong. A record value at or after getDuration()
        // marks the message as from the hub; for example, 7000 against 6000 gives true.
        boolean isMessageFromHub = deviceStatus.getDataSourceType() == ConnectionType.Network;
        if (!isMessageFromHub && !(discoverable && connectionStatus == SignalAggregate.Strong)) {
            final OptionalLong lastSeen = dataSource.findRecordId(device);
            isMessageFromHub = lastSeen.isPresent() && lastSeen.getAsLong() >= deviceStatus.getDuration();
        }

        final ConnectionState connectivityStatus = resolveConnectionState(connectionStatus, isMessageFromHub);

        builder.setConnectivityStatus(connectivityStatus);
        // A zero getDuration() is treated as no update and leaves both time fields unset.
        if (deviceStatus.getDuration() != 0L) {
            builder.setFormattedUpdatedAtTime(settings.formatDateTime(deviceStatus.getDuration()));
            builder.setFormattedShortLastTime(settings.formatRelativeTime(deviceStatus.getDuration()));
        }

        // A null last update skips the field; otherwise it is rendered as hour, minute, second and
        // millis, for example 14:05:09.123.
        if (deviceStatus.getLastUpdate() != null) {
            builder.setCurrentTime(deviceStatus
                    .getLastUpdate()
                    .format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS")));
        }

        return builder.build();
    }
}
