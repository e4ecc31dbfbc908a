/*
 * Builds the display entity for one controller, the one held in request, from a status snapshot.
 * createEntity lets the snapshot choose visitController or visitBattery. Each visit method reads
 * profile and grouping data from the stores and formats readings through the formatter. It also
 * turns fault codes into localized errors through buildFailure and derives a connection state
 * through resolveState. The chosen visit method stores its result in the entity field, and
 * createEntity returns that field once accept has finished.
 */
package app.device.mapping;

import android.content.res.Resources;

import app.battery.ConnectionState;
import app.battery.TemperatureLevel;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikDeviceEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.VisitableDevice;
import app.bluetooth.hubs.HubScanner;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.device.sync.ControllerInfo;
import app.device.sync.ControllerInfoError;
import app.device.sync.SnapshotVisitor;
import app.device.sync.StatusSnapshot;
import app.ids.StringResourceIds;
import app.braromex.ControllerStore;
import app.braromex.FaultCode;
import app.braromex.PeldevikController;
import app.observers.StateMachine;
import app.profile.WorkspaceProfileId;
import app.reflect.DeviceState;
import app.reflect.SignalAggregate;
import component.ConnectionType;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import errors.DeviceError;
import remote.DataStore;
import util.StringUtils;

import java.util.Objects;

import java.util.List;
import java.util.stream.Collectors;

final class ControllerStateBuilder {
    /**
     * Only getState is read from it. Its value decides isRelayed in both visit methods, which in
     * turn decides which signal states are taken from the snapshot.
     */
    private final StateMachine transport;
    /**
     * It is asked for an optional record value for the request. The visit methods compare that
     * value with the snapshot timestamp to decide whether a non-network update counts as recent.
     */
    private final DataStore hub;
    private final PeldevikController request;
    private final DeviceRepository links;
    /**
     * Its count is passed along with every temperature reading to formatMetric.
     */
    private final DeviceState config;
    /**
     * Works together with features to gate every network-based state in resolveState: isRunning2
     * and isOpen must both be true.
     */
    private final Timer settings;
    private final Session features;
    /**
     * Its hasWantedHub decides whether a device address passes isAllowedRoute.
     */
    private final HubScanner policy;
    private final BatteryFormatter formatter;
    private final ControllerStore controllers;
    private final Resources resources;
    /**
     * Written by whichever visit method the snapshot dispatches to, and read by createEntity after
     * accept returns; it stays null if no visit method assigns it.
     */
    private VisitableDevice entity;

    ControllerStateBuilder(ControllerStore controllers, DeviceRepository links, DataStore hub, HubScanner policy, DeviceState config, StateMachine transport, Timer settings, Session features, BatteryFormatter formatter, Resources resources, PeldevikController request) {
        this.controllers = controllers;
        this.links = links;
        this.hub = hub;
        this.transport = transport;
        this.settings = settings;
        this.features = features;
        this.policy = policy;
        this.config = config;
        this.formatter = formatter;
        this.resources = resources;
        this.request = request;
    }

    /**
     * Static entry to the private buildFailure, so code outside this class can turn a fault code
     * into a localized error.
     */
    public static DeviceError toFailure(ControllerStateBuilder builder, FaultCode code) {
        return builder.buildFailure(code);
    }

    /**
     * Network states are reachable only when networkReady is true, and then a recent update gives
     * ConnectedToNetwork. Strong gives ConnectedToBle unless the device is grouped, its hub is not
     * connected and the network is ready. Example: Strong, isGroup true, hubConnected false,
     * networkReady true and hasRecentUpdate false give AwaitingNetwork; the same inputs with
     * hubConnected true give ConnectedToBle. Establishing without the network gives AwaitingBle,
     * Absent without it gives NoConnection, and any other aggregate throws.
     */
    private ConnectionState resolveState(SignalAggregate connectivity, boolean hasRecentUpdate, boolean isGroup, boolean hubConnected) {
        var networkReady = settings.isRunning2() && features.isOpen();
        return switch (connectivity) {
            case Strong -> isGroup && !hubConnected && networkReady
                    ? hasRecentUpdate ? ConnectionState.ConnectedToNetwork : ConnectionState.AwaitingNetwork
                    : ConnectionState.ConnectedToBle;
            case Establishing -> networkReady
                    ? hasRecentUpdate ? ConnectionState.ConnectedToNetwork : ConnectionState.AwaitingBleOrNetwork
                    : ConnectionState.AwaitingBle;
            case Absent -> networkReady
                    ? hasRecentUpdate ? ConnectionState.ConnectedToNetwork : ConnectionState.AwaitingNetwork
                    : ConnectionState.NoConnection;
            default -> throw new IllegalStateException("Unexpected value: " + connectivity);
        };
    }

    /**
     * Its result feeds isMoving. A non-multiplexer is judged by its own address. A multiplexer is
     * judged by the address of the first device listed under its identifier and host whose
     * identifier differs from its own physical device's, and it gets false when there is no such
     * device.
     */
    private boolean isAllowedRoute(PeldevikController request) {
        if (request.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
            return isAllowedName(request.getPhysicalDevice().deviceAddress());
        }

        // Example: if the list holds the request's own physical device followed by one other, the
        // filter drops the first entry, so the second one's address is checked.
        var sibling = links.listByNameAndType(request.getIdentifier(), request.getHost())
                .stream()
                .filter(it -> isDifferentEndpoint(request, it))
                .findFirst();
        return sibling.isPresent() && isAllowedName(sibling.get().deviceAddress());
    }

    private boolean isAllowedName(String name) {
        return policy.hasWantedHub(name);
    }

    private static boolean isDifferentEndpoint(PeldevikController request, PhysicalDevice candidate) {
        return !Objects.equals(candidate.identifier(), request.getPhysicalDevice().identifier());
    }

    /**
     * Builds an error whose title and description both come from string resources chosen per code.
     * A code without a case throws IllegalArgumentException, so a single such code in a snapshot's
     * failure list aborts the whole entity build.
     */
    private DeviceError buildFailure(FaultCode code) {
        var builder = DeviceError.builder();
        switch (code) {
            case HighBatteryTemp:
                builder.setTitle(resources.getString(StringResourceIds.high_battery_temp_title));
                builder.setDescription(resources.getString(StringResourceIds.high_battery_temp_description));
                break;
            case HighControllerTemp:
                builder.setTitle(resources.getString(StringResourceIds.high_controller_temp_title));
                builder.setDescription(resources.getString(StringResourceIds.high_controller_temp_description));
                break;
            case LoadAbsent:
                builder.setTitle(resources.getString(StringResourceIds.load_absent_title));
                builder.setDescription(resources.getString(StringResourceIds.load_absent_description));
                break;
            case LoadShort:
                builder.setTitle(resources.getString(StringResourceIds.load_short_title));
                builder.setDescription(resources.getString(StringResourceIds.load_short_description));
                break;
            case PanelOverVolt:
                builder.setTitle(resources.getString(StringResourceIds.panel_over_volt_title));
                builder.setDescription(resources.getString(StringResourceIds.panel_over_volt_description));
                break;
            case OverInput:
                builder.setTitle(resources.getString(StringResourceIds.over_input_title));
                builder.setDescription(resources.getString(StringResourceIds.over_input_description));
                break;
            case PanelPolarity:
                builder.setTitle(resources.getString(StringResourceIds.panel_polarity_title));
                builder.setDescription(resources.getString(StringResourceIds.panel_polarity_description));
                break;
            case PanelShort:
                builder.setTitle(resources.getString(StringResourceIds.panel_short_title));
                builder.setDescription(resources.getString(StringResourceIds.panel_short_description));
                break;
            case UnknownError14:
                builder.setTitle(resources.getString(StringResourceIds.unknown_error_14_title));
                builder.setDescription(resources.getString(StringResourceIds.unknown_error_14_description));
                break;
            case UnknownError15:
                builder.setTitle(resources.getString(StringResourceIds.unknown_error_15_title));
                builder.setDescription(resources.getString(StringResourceIds.unknown_error_15_description));
                break;
            case BatteryLow:
                builder.setTitle(resources.getString(StringResourceIds.battery_low_title));
                builder.setDescription(resources.getString(StringResourceIds.battery_low_description));
                break;
            case BatteryOver:
                builder.setTitle(resources.getString(StringResourceIds.battery_over_title));
                builder.setDescription(resources.getString(StringResourceIds.battery_over_description));
                break;
            case BatteryPolarity:
                builder.setTitle(resources.getString(StringResourceIds.battery_polarity_title));
                builder.setDescription(resources.getString(StringResourceIds.battery_polarity_description));
                break;
            case BatteryLowAlarm:
                builder.setTitle(resources.getString(StringResourceIds.battery_low_alarm_title));
                builder.setDescription(resources.getString(StringResourceIds.battery_low_alarm_description));
                break;
            default:
                throw new IllegalArgumentException("Unknown failure: " + code);
        }
        return builder.build();
    }

    /**
     * Maps each alarm code through a DetailFunction bound to this builder and keeps the input
     * order; an empty list yields an empty error list.
     */
    private List mapToFailures(List alarmCodes) {
        return (List) alarmCodes.stream()
                .map(new DetailFunction(this))
                .collect(Collectors.toList());
    }

    /**
     * Dispatches on the snapshot type: visitController builds a PeldevikBoostEntity and visitBattery a
     * PeldevikEntity. Both apply the same signal and recency rules.
     */
    public VisitableDevice createEntity(StatusSnapshot snapshot) {
        // Each visit method fills a profile-level PeldevikDeviceEntity builder and a type-specific
        // builder, then nests the first inside the second.
        snapshot.accept(new SnapshotVisitor() {
            @Override
            public void visitController(ControllerInfo data) {
                // Optional profile link for this identifier; when it is absent, workspaceProfileId
                // is set to null below.
                var link = controllers.findEntry(request.getIdentifier());
                var builder = PeldevikDeviceEntity.builder()
                        .uniqueId(request.getIdentifier())
                        .name(StringUtils.nullToEmpty(request.getPhysicalDevice().getName()))
                        .friendlyName(request.getFriendlyName());
                var deviceEntity = PeldevikBoostEntity.builder();
                var isMultiplexer = request.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer;
                // isRelayed is true only when the transport state equals 1.
                var isRelayed = transport.getState() == 1;
                // The controller's own signal is read from the snapshot when it is relayed or a
                // multiplexer, and is forced to Absent otherwise. Example: a controller that is
                // not relayed and not a multiplexer gets Absent, so resolveState can only return
                // AwaitingNetwork, ConnectedToNetwork or NoConnection for it.
                var rawState = !isRelayed && !isMultiplexer ? SignalAggregate.Absent : data.getSignalStates();
                // The hub signal is read only when the controller is both relayed and a
                // multiplexer. Any other combination forces Absent, which gives NoConnection just
                // below and leaves bleConnected false.
                var hubSignalState = !isRelayed || !isMultiplexer ? SignalAggregate.Absent : data.getHubSignalStates();
                // Any aggregate value other than the three handled ones throws here, before
                // anything is built.
                var hubConnectivityStatus = switch (hubSignalState) {
                    case Strong -> ConnectionState.ConnectedToBle;
                    case Establishing -> ConnectionState.AwaitingBle;
                    case Absent -> ConnectionState.NoConnection;
                    default -> throw new IllegalStateException("Unknown hub connectivity state");
                };
                // Stays null for non-multiplexers, and for multiplexers whose parent device is not
                // found.
                String multiplexerName = null;
                if (request.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer) {
                    multiplexerName = (String) links.findParent(request.getPhysicalDevice().identifier())
                            .map(new ControllerNameGetter())
                            .orElse(null);
                }
                builder.signalStrength(data.getSignalStrength())
                        .isMultiplexer(isMultiplexer)
                        .multiplexerName(multiplexerName)
                        .isMoving(isAllowedRoute(request))
                        .workspaceProfileId((WorkspaceProfileId) link.orElse(null))
                        .hubSignalStrength(data.getHubSignalStrength())
                        .hubConnectivityStatus(hubConnectivityStatus);

                deviceEntity.setAmperageFormatted(formatter.formatCurrent(data.getCurrentLevel()));
                deviceEntity.setChargingState(data.getChargingState());
                // A Boost's sample keeps the battery voltage as the min level, the panel's as the max
                // (DeviceManager.visitSample), unlike a Peldevik's battery state.
                deviceEntity.setBatteryVoltageFormatted(formatter.formatPower(data.getMinLevel()));
                deviceEntity.setSolarPaneVoltageFormatted(formatter.formatPower(data.getMaxLevel()));
                deviceEntity.setTemperatureFormatted(formatter.formatMetric(data.getTemperature(), config.getCount()));
                deviceEntity.setTemperatureLevel(TemperatureLevel.fromSensor(data.getTemperature()));
                // Any fault code without a case in buildFailure throws from here and aborts the
                // build.
                deviceEntity.setErrors(mapToFailures(data.getFailures()));

                // A timestamp of 0 counts as no update, so both time strings stay unset.
                if (data.getTimestamp() != 0) {
                    builder.formattedUpdatedAtTime(formatter.formatDateTime(data.getTimestamp()));
                    builder.formattedShortLastTime(formatter.formatRelativeTime(data.getTimestamp()));
                }

                boolean hasRecentUpdate;
                // Data from the network source always counts as recent. Otherwise the hub record
                // is consulted only when the direct signal is not Strong, or when a multiplexer's
                // hub signal is not Strong. It counts as recent when present and at least the
                // snapshot timestamp: with timestamp 1000, a record of 1200 gives true and 900
                // gives false. The else branch gives false, and in that case resolveState returns
                // ConnectedToBle anyway.
                if (data.getDataSourceType() != ConnectionType.Network) {
                    if (rawState != SignalAggregate.Strong || isMultiplexer && hubSignalState != SignalAggregate.Strong) {
                        var recentlySeenFromHub = hub.findRecordId(request);
                        hasRecentUpdate = recentlySeenFromHub.isPresent() && recentlySeenFromHub.getAsLong() >= data.getTimestamp();
                    } else {
                        hasRecentUpdate = false;
                    }
                } else {
                    hasRecentUpdate = true;
                }
                // Passed to resolveState as hubConnected; it is true only for relayed multiplexers
                // whose hub signal is Strong.
                var bleConnected = hubSignalState == SignalAggregate.Strong;

                var connectionStatus = resolveState(rawState, hasRecentUpdate, isMultiplexer, bleConnected);
                builder.connectivityStatus(connectionStatus);

                // The inner device entity is built and nested into the boost entity; assigning the
                // field is what lets createEntity return the result.
                entity = deviceEntity.setDeviceEntity(builder.build()).build();
            }

            @Override
            public void visitBattery(ControllerInfoError data) {
                var link = controllers.findEntry(request.getIdentifier());
                // Unlike visitController, this path requires a stored controller entry. An empty
                // lookup throws IllegalStateException before anything is built, and the entry is
                // later read for the load port rule.
                var options = controllers.tryGet(request.getIdentifier())
                        .orElseThrow(() -> missingController());
                var builder = PeldevikDeviceEntity.builder()
                        .uniqueId(request.getIdentifier())
                        .name(StringUtils.nullToEmpty(request.getPhysicalDevice().getName()))
                        .friendlyName(request.getFriendlyName());
                var deviceEntity = PeldevikEntity.builder();
                var isMultiplexer = request.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer;
                var isRelayed = transport.getState() == 1;
                // Same signal selection as in visitController: the own signal is used when relayed
                // or a multiplexer, and the hub signal only when both.
                var rawState = !isRelayed && !isMultiplexer ? SignalAggregate.Absent : data.getSignalStates();
                var hubSignalState = !isRelayed || !isMultiplexer ? SignalAggregate.Absent : data.getHubSignalStates();
                var hubConnectivityStatus = switch (hubSignalState) {
                    case Strong -> ConnectionState.ConnectedToBle;
                    case Establishing -> ConnectionState.AwaitingBle;
                    case Absent -> ConnectionState.NoConnection;
                    default -> throw new IllegalStateException("Unknown hub connectivity state");
                };
                String multiplexerName = null;
                if (isMultiplexer) {
                    multiplexerName = (String) links.findParent(request.getPhysicalDevice().identifier())
                            .map(new ControllerNameGetter())
                            .orElse(null);
                }
                // As in visitController, a timestamp of 0 leaves both time strings unset.
                if (data.getTimestamp() != 0) {
                    builder.formattedUpdatedAtTime(formatter.formatDateTime(data.getTimestamp()));
                    builder.formattedShortLastTime(formatter.formatRelativeTime(data.getTimestamp()));
                }
                builder.signalStrength(data.getSignalStrength())
                        .isMultiplexer(isMultiplexer)
                        .multiplexerName(multiplexerName)
                        .isMoving(isAllowedRoute(request))
                        .workspaceProfileId((WorkspaceProfileId) link.orElse(null))
                        .hubSignalStrength(data.getHubSignalStrength())
                        .hubConnectivityStatus(hubConnectivityStatus);

                deviceEntity.amperageFormatted(formatter.formatCurrent(data.getCurrentLevel()));
                deviceEntity.chargingState(data.getBatteryChargingState());
                deviceEntity.loadPortEnabled(data.isCharging());
                // Here the max level becomes the battery voltage and the min level the panel
                // voltage, the reverse of the mapping in visitController.
                deviceEntity.batteryVoltageFormatted(formatter.formatPower(data.getMaxLevel()));
                deviceEntity.solarPanelVoltageFormatted(formatter.formatPower(data.getMinLevel()));
                deviceEntity.loadAmperageFormatted(formatter.formatCurrent(data.getVoltage()));
                deviceEntity.temperatureFormatted(formatter.formatMetric(data.getTemperature(), config.getCount()));
                deviceEntity.temperatureLevel(TemperatureLevel.fromSensor(data.getTemperature()));
                // Load port control is offered only when the stored controller's control type
                // equals 0.
                deviceEntity.isLoadPortAllowed(options.getLoadPortControlType() == 0);

                boolean hasRecentUpdate;
                // Same recency rule as in visitController, so a Strong direct signal with no
                // failing hub signal again ends in ConnectedToBle.
                if (data.getDataSourceType() != ConnectionType.Network) {
                    if (rawState != SignalAggregate.Strong || isMultiplexer && hubSignalState != SignalAggregate.Strong) {
                        var recentlySeenFromHub = hub.findRecordId(request);
                        hasRecentUpdate = recentlySeenFromHub.isPresent() && recentlySeenFromHub.getAsLong() >= data.getTimestamp();
                    } else {
                        hasRecentUpdate = false;
                    }
                } else {
                    hasRecentUpdate = true;
                }
                var bleConnected = hubSignalState == SignalAggregate.Strong;

                var connectionStatus = resolveState(rawState, hasRecentUpdate, isMultiplexer, bleConnected);
                builder.connectivityStatus(connectionStatus);

                // Nests the device entity into a PeldevikEntity and publishes the result through
                // the entity field.
                entity = deviceEntity.deviceEntity(builder.build()).build();
            }

            private static IllegalStateException missingController() {
                return new IllegalStateException("Controller is missing");
            }
        });
        // Covers a snapshot whose accept assigned no entity.
        if (entity == null) {
            throw new IllegalStateException("Peldevik entity is not created");
        }
        return entity;
    }
}
