/*
 * Tests LogicalConnectionsManager's connection tracker and key lookup, built entirely from proxy
 * fakes. The registry helper gives the manager a physical ListenerRegistry that calls every device
 * pinned and answers lookup with whatever the session field holds at the moment of the call.
 * Reassigning that field mid-test therefore changes what later commands find. The session fake
 * records each method name it receives and answers readVoltage with 12600. The tests check that
 * commands reach the session, that they fail with IllegalStateException once it is gone, that they
 * fail as not connected when there is no address, and that a hub identifier resolves to nothing.
 */
package app.connection;

import static testsupport.Fakes.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import app.bluetooth.NotConnectedException;
import app.braromex.PeldevikController;
import app.peldevik.BatteryCommands;
import app.peldevik.BatteryDevice;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import io.reactivex.Single;

import org.junit.Test;

import testsupport.Fakes;

/**
 * The registry's component factory hands out a Peldevik controller's commands: they reach the
 * controller's own session, looked up again on every request, and fail as not connected for a
 * controller that has no address. A hub's identifier, which indexes every device the hub hosts,
 * looks up none of them.
 */
public class ComponentFactoryTest {

    /**
     * Method names in call order; the tests compare the whole list, so any extra or reordered call
     * fails them.
     */
    private final List<String> sessionCalls = new ArrayList<>();
    /**
     * Not final so a test can null it after commands exist; methods other than readVoltage get
     * null from the fake.
     */
    private BatteryDevice session = proxy(BatteryDevice.class, (name, args) -> {
        sessionCalls.add(name);
        return name.equals("readVoltage") ? Single.just(12600L) : null;
    });

    @Test
    public void pinnedPeldevikCommandsReachItsSession() {
        BatteryCommands commands = registry().getConfig().createConnectionTracker(controller("AA:BB:CC:DD:EE:01"));

        commands.readVoltage().test().assertValue(12600L);
        commands.close();

        // After readVoltage, close is expected to ask isStarted and then call setAutoReconnect on
        // the session, in exactly that order.
        assertEquals(List.of("readVoltage", "isStarted", "setAutoReconnect"), sessionCalls);
    }

    @Test
    public void goneSessionIsReportedRatherThanReused() {
        BatteryCommands commands = registry().getConfig().createConnectionTracker(controller("AA:BB:CC:DD:EE:01"));
        // The session is removed after the commands were built. The failure below shows the
        // session is looked up again per request rather than held from creation.
        session = null;

        commands.readVoltage().test().assertError(IllegalStateException.class);
        assertThrows(IllegalStateException.class, commands::close);
    }

    @Test
    public void peldevikWithoutAddressHasNoSession() {
        BatteryCommands commands = registry().getConfig().createConnectionTracker(controller(null));

        // With a null address, both command kinds must error with NotConnectedException, and the
        // empty call list proves the session was never consulted.
        commands.readVoltage().test().assertError(NotConnectedException.class);
        commands.buildLoadCommand(true).test().assertError(NotConnectedException.class);
        commands.close();
        assertEquals(Collections.emptyList(), sessionCalls);
    }

    @Test
    public void hubIdentifierOfTwoHostedControllersResolvesToNone() {
        // The persistence fake answers loadAllDevices with two controllers whose host is the same
        // Multiplexer with identifier 9.
        LogicalConnectionsManager registry = registry((name, args) ->
                name.equals("loadAllDevices") ? List.of(onHub("peldevik-1"), onHub("peldevik-2")) : null);

        // Identifier 9 matches both hosted controllers, and the lookup is expected to pick neither
        // rather than the first.
        assertEquals(Optional.empty(), registry.findByKey(DeviceIdentifier.of(9L)));
    }

    private LogicalConnectionsManager registry() {
        return registry(null);
    }

    /**
     * persistence answers the persistence handler's calls; the no-argument registry passes null
     * for it.
     */
    private LogicalConnectionsManager registry(Fakes.Answer persistence) {
        ListenerRegistry physical = proxy(ListenerRegistry.class, (name, args) -> {
            if (name.equals("isPinned")) {
                return true;
            }
            // Optional.ofNullable reads the field at call time, so a null session yields an empty
            // lookup rather than an exception here.
            return name.equals("lookup") ? Optional.ofNullable(session) : null;
        });
        LogicalConnectionsManager registry = new LogicalConnectionsManager(() -> physical,
                () -> proxy(EventSink.class, null),
                proxy(LogicalConnectionsManager.ILogicalPersistenceHandler.class, persistence));
        registry.onClose();
        return registry;
    }

    /**
     * Builds controller peldevik-1 on Peldevik host 1. The address may be null, which
     * peldevikWithoutAddressHasNoSession relies on.
     */
    private static PeldevikController controller(String address) {
        return PeldevikController.builder()
                .identifier("peldevik-1")
                .host(BluetoothPhysicalDevice.builder()
                        .identifier(DeviceIdentifier.of(1L))
                        .deviceAddress(address)
                        .type(PhysicalDeviceType.Peldevik)
                        .build())
                .build();
    }

    private static PeldevikController onHub(String id) {
        return PeldevikController.builder()
                .identifier(id)
                .host(BluetoothPhysicalDevice.builder()
                        .identifier(DeviceIdentifier.of(9L))
                        .deviceAddress("AA:BB:CC:DD:EE:09")
                        .type(PhysicalDeviceType.Multiplexer)
                        .build())
                .build();
    }
}
