/*
 * Turns a controller group into a single group entity for display. Controllers are kept when not
 * silenced in the device store and when either of a built-in Peldevik type or known to the
 * registry. Each kept controller goes through the injected converter and the results are sorted by
 * name. The group status is folded from the nested device statuses, gathered through
 * EntityListConsumer and EntityCollector. Amperage and last-seen time come from the wireless link,
 * and amperage history comes from the profile writer for the last half hour.
 */
package app.device.mapping;

import app.battery.ConnectionState;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.MoonraysGroupEntity;
import app.fenvivio.VisitableDevice;
import app.codec.DeviceLink;
import app.device.ControllerStatusMapper;
import device.store.DeviceStore;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;
import app.braromex.ProfileWriter;
import app.convert.Converter;
import device.HostedDevice;
import device.PhysicalDeviceType;
import util.ListUtils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Maps a PeldevikGroup to a MoonraysGroupEntity.
 */
public final class PeldevikSnapshotMapper implements Converter {
    private final ControllerStore registry;
    private final ProfileWriter history;
    private final DeviceStore statusRepository;
    private final Converter entityMapper;
    private final DeviceLink wireless;
    private final BatteryFormatter formatter;

    public PeldevikSnapshotMapper(ControllerStore registry, ProfileWriter history,
                                   DeviceStore statusRepository, Converter entityMapper,
                                   DeviceLink wireless, BatteryFormatter formatter) {
        this.registry = registry;
        this.history = history;
        this.statusRepository = statusRepository;
        this.entityMapper = entityMapper;
        this.wireless = wireless;
        this.formatter = formatter;
    }

    /**
     * Static so that it can serve as the method reference for the name sort in toSnapshot.
     */
    public static String getControllerName(VisitableDevice entity) {
        return readControllerName(entity);
    }

    /**
     * Static bridge that EntityListConsumer calls for each mapped entity.
     */
    public static void collectInto(PeldevikSnapshotMapper mapper, List target, VisitableDevice controller) {
        mapper.collectEntities(target, controller);
    }

    @Override
    public Object convert(Object o) {
        return toSnapshot((PeldevikGroup) o);
    }

    public MoonraysGroupEntity toSnapshot(PeldevikGroup snapshot) {
        // Drop silenced controllers and those without an endpoint.
        var controllers = ((java.util.Collection<PeldevikController>) snapshot.getMoonrays()).stream()
                .filter(this::isNotSilenced)
                .filter(this::hasEndpoint)
                .collect(Collectors.toList());
        // Sorted by display name. An entity that is neither PeldevikEntity nor PeldevikBoostEntity
        // makes the sort throw.
        var mapped = (List) controllers.stream()
                .map(new ControllerEntityMapper(entityMapper))
                .sorted(Comparator.comparing(PeldevikSnapshotMapper::getControllerName))
                .collect(Collectors.toList());

        // Optional profile for the group's logical id; when it is absent, workspaceProfileId is
        // set to null.
        var profileId = registry.findLoaded(snapshot.getLogicalId());
        var hubLink = wireless.findDevice(snapshot.getLogicalId());
        var builder = MoonraysGroupEntity.builder();
        // One record key per kept controller, in filter order rather than name order.
        var recordKeys = (List) controllers.stream()
                .map(new ControllerStatusMapper())
                .collect(Collectors.toList());
        // Records start 30 minutes before the current minute.
        var rangeStart = LocalDateTime.now()
                .withSecond(0)
                .withNano(0)
                .minus(30, ChronoUnit.MINUTES);
        // Example: at 10:47:35 local time the range starts at 10:17:00, converted to epoch
        // milliseconds in the system default zone.
        var recordsFrom = rangeStart
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli();
        var amperageStats = history.loadRecords(snapshot.getLogicalId(), recordKeys, recordsFrom);

        // A minimum of 0 counts as never seen, so no relative time is set.
        if (hubLink.getMinimum() != 0) {
            builder.formattedShortLastTime(formatter.formatRelativeTime((hubLink.getMinimum())));
        }
        var connectionStatus = combinedState(mapped);
        return builder
                .uniqueId(snapshot.getLogicalId())
                .name(snapshot.getName())
                .moonrays(mapped)
                .connectivityStatus(connectionStatus)
                .amperageFormatted(formatter
                        .formatCurrent(hubLink.getTotal()))
                .workspaceProfileId((app.profile.WorkspaceProfileId) profileId.orElse(null))
                .amperageStats(amperageStats)
                .build();
    }

    /**
     * States are folded by priority. AwaitingBleOrNetwork, or AwaitingBle together with
     * AwaitingNetwork, gives AwaitingBleOrNetwork; otherwise AwaitingBle wins, then
     * AwaitingNetwork. Any other mix gives Unknown, including an empty group or one whose states
     * are all connected or NoConnection. Example: [ConnectedToBle, AwaitingBle, AwaitingNetwork]
     * gives AwaitingBleOrNetwork.
     */
    private ConnectionState combinedState(List controllers) {
        var states = ListUtils.<ConnectionState>newArrayList();
        controllers.forEach(new EntityListConsumer(this, states));
        var hasBleOrNetwork = states.contains(ConnectionState.AwaitingBleOrNetwork);
        var hasBle = states.contains(ConnectionState.AwaitingBle);
        var hasNetwork = states.contains(ConnectionState.AwaitingNetwork);
        if (hasBleOrNetwork || (hasBle && hasNetwork)) {
            return ConnectionState.AwaitingBleOrNetwork;
        }
        if (hasBle) {
            return ConnectionState.AwaitingBle;
        }
        if (hasNetwork) {
            return ConnectionState.AwaitingNetwork;
        }
        return ConnectionState.Unknown;
    }

    private boolean hasEndpoint(PeldevikController controller) {
        if (controller.getPhysicalDevice().type() == PhysicalDeviceType.Peldevik
                || controller.getPhysicalDevice().type() == PhysicalDeviceType.BlackPeldevik
                || controller.getPhysicalDevice().type() == PhysicalDeviceType.PeldevikBoost) {
            // These types are kept without a registry lookup.
            return true;
        }
        // Controllers of other types are kept only when the registry holds a value for their
        // identifier.
        return registry.findValue(controller.getIdentifier())
                .isPresent();
    }

    private void collectEntities(List target, VisitableDevice controller) {
        controller.accept(new EntityCollector(this, target));
    }

    /**
     * Both wrapper types keep the name in their nested device entity, which is read as the sort
     * key.
     */
    private static String readControllerName(VisitableDevice root) {
        if (root instanceof PeldevikBoostEntity) {
            return ((PeldevikBoostEntity) root).getDeviceEntity().getName();
        }
        if (root instanceof PeldevikEntity) {
            return ((PeldevikEntity) root).getDeviceEntity().getName();
        }
        throw new IllegalStateException("Unknown Peldevik controller entity");
    }

    /**
     * Keeps a controller when the store has no device for its logical id and category; otherwise
     * it is kept only while that device is not silenced.
     */
    private boolean isNotSilenced(HostedDevice controller) {
        var multiplexer = statusRepository.findDeviceByAddress(controller.getLogicalId(), controller.getCategory());
        if (multiplexer.isEmpty()) {
            return true;
        }
        return !multiplexer.get().isSilenced();
    }

}
