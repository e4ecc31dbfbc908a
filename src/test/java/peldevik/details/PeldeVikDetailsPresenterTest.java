/*
 * Drives the details presenter with Fakes proxies for every collaborator and records what the view
 * is shown, which load commands are built and how often the controller is looked up. The store
 * fake counts findNamedKey calls and captures the status listener the presenter registers. The
 * command fake logs each requested load state and answers with whatever the reply field holds at
 * call time, so the test can switch from success to failure between calls. Attaching the view
 * yields the first state, each loadDetails call here leads to one load command, and the captured
 * listener is fired by hand to check reload filtering.
 */
package peldevik.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.battery.ConnectionState;
import app.bluetooth.DeviceComponentFactory;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.codec.DeviceLink;
import app.connection.SessionRegistry;
import app.convert.Converter;
import app.fenvivio.PeldevikDeviceEntity;
import app.fenvivio.PeldevikEntity;
import app.observers.StateMachine;
import app.peldevik.BatteryCommands;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.store.DeviceStore;

import io.reactivex.Completable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.Test;

import remote.DataStore;

import testsupport.Fakes;

/**
 * A charge controller's details screen: it shows the controller with its load port state, sends
 * the opposite load command and flips the shown state only when the command succeeds, and reloads
 * on status changes of this controller only.
 */
public class PeldeVikDetailsPresenterTest {

    /**
     * Arguments of showState and showError in call order, so the last element is the newest state
     * or error.
     */
    private final List<Object> shown = new ArrayList<>();
    private final List<Boolean> loadCommands = new ArrayList<>();
    /**
     * Read by the buildLoadCommand fake on every call, so reassigning it changes only the commands
     * sent afterwards.
     */
    private Completable reply = Completable.complete();
    /**
     * Counts findNamedKey lookups, which is how the test tells whether a status change made the
     * presenter reload.
     */
    private int loads;
    /**
     * Set when the presenter calls addStatusListener, so the test can raise status changes itself.
     */
    private ControllerService.StatusListener statusListener;

    @Test
    public void loadPortIsSwitchedOnlyWhenTheControllerAcknowledges() {
        PeldevikController controller = PeldevikController.builder()
                .identifier("c1")
                .friendlyName("Roof")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(9)).deviceAddress("AA:BB:CC:DD:EE:09")
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build();
        ControllerService store = Fakes.proxy(ControllerService.class, (name, args) -> {
            if (name.equals("findNamedKey")) {
                loads++;
                return Optional.of(controller);
            }
            if (name.equals("addStatusListener")) {
                statusListener = (ControllerService.StatusListener) args[0];
            }
            return null;
        });
        // args[0] is the requested load state, logged before the reply is handed back.
        BatteryCommands commands = Fakes.proxy(BatteryCommands.class, (name, args) -> {
            if (name.equals("buildLoadCommand")) {
                loadCommands.add((Boolean) args[0]);
                return reply;
            }
            return null;
        });
        // The command fake reaches the presenter only through SessionRegistry.getConfig and then
        // createConnectionTracker on this factory.
        DeviceComponentFactory factory = Fakes.proxy(DeviceComponentFactory.class,
                (name, args) -> name.equals("createConnectionTracker") ? commands : null);
        // Every conversion reports the port as allowed but off, so the first shown state is off
        // and the first command asks for on.
        Converter entities = device -> PeldevikEntity.builder()
                .deviceEntity(PeldevikDeviceEntity.builder().uniqueId("c1").name("Peldevik")
                        .connectivityStatus(ConnectionState.ConnectedToBle).build())
                .isLoadPortAllowed(true)
                .loadPortEnabled(false)
                .build();
        PeldeVikDetailsPresenter presenter = new PeldeVikDetailsPresenter(store, Fakes.proxy(DeviceStore.class, null),
                Fakes.proxy(SessionRegistry.class, (name, args) -> name.equals("getConfig") ? factory : null),
                Fakes.proxy(DataStore.class, null), Fakes.proxy(DeviceLink.class, null),
                Fakes.proxy(StateMachine.class, null), entities, "c1");
        presenter.attachView(Fakes.proxy(PeldeVikControllerView.class, (name, args) -> {
            if (name.equals("showState") || name.equals("showError")) {
                shown.add(args[0]);
            }
            return null;
        }));
        // The device name is the controller's friendly name "Roof", not the entity's "Peldevik".
        PeldeVikDetailsState first = (PeldeVikDetailsState) shown.get(0);
        assertEquals("Roof", first.getDeviceName());
        assertTrue(first.isManualControlOfLoadPortAllowed());
        assertFalse(first.isLoadPortEnabled());

        presenter.loadDetails();
        // The shown state was off, so the command is true, and after the reply completes the last
        // shown state is enabled.
        assertEquals(List.of(true), loadCommands);
        assertTrue(((PeldeVikDetailsState) shown.get(shown.size() - 1)).isLoadPortEnabled());

        IOException failure = new IOException("no reply");
        // With a failing reply the next command is false, the opposite of the shown enabled state,
        // and the failure is shown after the last state, which is still enabled.
        reply = Completable.error(failure);
        presenter.loadDetails();
        assertEquals(List.of(true, false), loadCommands);
        assertEquals(failure, shown.get(shown.size() - 1));
        assertTrue(((PeldeVikDetailsState) shown.get(shown.size() - 2)).isLoadPortEnabled());

        // "c2" is another controller and causes no lookup; "c1" causes exactly one.
        int before = loads;
        statusListener.onStatusChanged("c2");
        assertEquals(before, loads);
        statusListener.onStatusChanged("c1");
        assertEquals(before + 1, loads);
    }
}
