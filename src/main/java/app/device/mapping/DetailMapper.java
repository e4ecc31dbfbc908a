/*
 * Converts a PeldevikController into a VisitableDevice. The mapper only stores its collaborators.
 * Each conversion builds a fresh ControllerStateBuilder from them and the controller, opens a
 * session on the DeviceLink for that controller's identifier, and lets the builder create the
 * entity from that session. No state is kept between calls beyond the injected collaborators.
 */
package app.device.mapping;

import android.content.res.Resources;

import app.fenvivio.VisitableDevice;
import app.bluetooth.hubs.HubScanner;
import app.codec.DeviceLink;
import app.convert.Converter;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.observers.StateMachine;
import app.reflect.DeviceState;
import remote.DataStore;
import device.DeviceRepository;

/**
 * Maps a PeldevikController to a VisitableDevice by delegating to a ControllerStateBuilder.
 */
public final class DetailMapper
        implements Converter {

    private final ControllerStore peldevikRepo;
    private final DeviceRepository deviceLookup;
    private final DataStore connections;
    private final HubScanner prefs;
    private final BatteryFormatter settings;
    /**
     * Used only to open the per-controller session handed to createEntity; it is not passed into
     * ControllerStateBuilder.
     */
    private final DeviceLink cache;
    private final DeviceState policy;
    private final Session bleState;
    private final Timer networkState;
    private final StateMachine bleAdapter;
    private final Resources resources;

    public DetailMapper(ControllerStore peldevikRepo,
                        DeviceRepository deviceLookup,
                        DataStore connections,
                        DeviceLink cache,
                        HubScanner prefs,
                        DeviceState policy,
                        Timer networkState,
                        Session bleState,
                        StateMachine bleAdapter,
                        BatteryFormatter settings,
                        Resources resources) {
        this.peldevikRepo = peldevikRepo;
        this.deviceLookup = deviceLookup;
        this.connections = connections;
        this.cache = cache;
        this.prefs = prefs;
        this.bleAdapter = bleAdapter;
        this.policy = policy;
        this.networkState = networkState;
        this.bleState = bleState;
        this.settings = settings;
        this.resources = resources;
    }


    @Override
    public Object convert(Object in) {
        // Input must be a PeldevikController; anything else fails the cast before any lookup runs.
        return buildDetails((PeldevikController) in);
    }

    /**
     * A new builder per call keeps each controller's state separate, and the session is opened
     * before createEntity runs.
     */
    public VisitableDevice buildDetails(final PeldevikController controller) {
        return new ControllerStateBuilder(peldevikRepo, deviceLookup, connections, prefs, policy, bleAdapter, networkState, bleState, settings, resources, controller)
                .createEntity(cache.openSession(controller.identifier()));
    }
}
