/*
 * Tests the group presenter against recording fakes. setUp builds two controllers, "zeta" and
 * "alpha", and wires proxy fakes for the controller store, the hub device store, the battery
 * commands, the router and the view. Every side effect is logged as a string in calls, and every
 * object the view shows is added to shown. The store fake reads the mutable members list on each
 * call, so a test changes the group just by editing members. loadCommand and removeAllSucceeds
 * steer the outcome of a load command and of a hub removal.
 */
package app.peldevik.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bluetooth.DeviceComponentFactory;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;
import app.codec.DeviceLink;
import app.connection.SessionRegistry;
import app.convert.Converter;
import app.fenvivio.MoonraysGroupEntity;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import remote.DataStore;

import testsupport.Fakes;

/**
 * The charge-controller group screen's presenter: the members it shows, the load command it sends
 * for one of them, and when taking a member out of the group discards the group.
 */
public class PeldevikGroupPresenterTest {

    /**
     * Every controller made by controller(), keyed by its id, so findNamedKey and the tests still
     * find one after it has left members.
     */
    private final Map<String, PeldevikController> controllers = new HashMap<>();
    /**
     * Current membership of the group: the store fake copies it on each lookup, and setValue
     * removes from it, so an ungrouping is seen by later lookups.
     */
    private final List<PeldevikController> members = new ArrayList<>();
    /**
     * Ordered log of side effects ("ungroup id", "discard id", "remove hub devices n", "load arg",
     * router method names), compared as a whole by the tests.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Each argument passed to showGroupDetails or showError, in call order.
     */
    private final List<Object> shown = new ArrayList<>();
    /**
     * Returned by buildLoadCommand at call time, so a test can swap in an error between two
     * commands.
     */
    private Completable loadCommand = Completable.complete();
    private boolean removeAllSucceeds = true;
    private PeldevikGroupPresenter presenter;

    /**
     * The host's address ends in the id's length, e.g. "zeta" gives "AA:BB:CC:DD:EE:04" and
     * "alpha" gives "AA:BB:CC:DD:EE:05".
     */
    private PeldevikController controller(String id, PhysicalDeviceType type) {
        PeldevikController controller = PeldevikController.builder()
                .identifier(id)
                .host(BluetoothPhysicalDevice.builder()
                        .identifier(DeviceIdentifier.of(id.hashCode()))
                        .deviceAddress("AA:BB:CC:DD:EE:0" + id.length())
                        .name(id)
                        .type(type)
                        .build())
                .build();
        controllers.put(id, controller);
        return controller;
    }

    /**
     * Builds the entity handed to the presenter as if from the view; its unique id is the
     * controller's logical id and its load port is off.
     */
    private static PeldevikEntity entity(PeldevikController controller) {
        return PeldevikEntity.builder()
                .deviceEntity(PeldevikDeviceEntity.builder()
                        .uniqueId(controller.getLogicalId())
                        .name(controller.getLogicalId().toUpperCase())
                        .build())
                .loadPortEnabled(false)
                .build();
    }

    @Before
    public void setUp() {
        // zeta is added before alpha, yet the first test expects "alpha" then "zeta", so the shown
        // order is not the insertion order.
        members.add(controller("zeta", PhysicalDeviceType.Peldevik));
        members.add(controller("alpha", PhysicalDeviceType.BlackPeldevik));
        ControllerService store = Fakes.proxy(ControllerService.class, (name, args) -> {
            switch (name) {
                case "findByPath":
                    // Each lookup returns a fresh copy of members, so a group already returned is
                    // not changed by later edits.
                    return Optional.of(PeldevikGroup.newBuilder().setIdentifier("g1").setName("Roof")
                            .setMoonrays(new ArrayList<>(members)).build());
                case "listIdentifiers":
                case "listForPrefix":
                    return new ArrayList<>(members);
                case "listValuesFor":
                    return members.stream().map(PeldevikController::getLogicalId).collect(Collectors.toList());
                case "findNamedKey":
                    return Optional.ofNullable(controllers.get((String) args[0]));
                // Stands for ungrouping. Removing a controller that is already gone does nothing,
                // but the call is still logged, which the second removal of alpha relies on.
                case "setValue":
                    members.remove(controllers.get((String) args[0]));
                    calls.add("ungroup " + args[0]);
                    return null;
                case "discard":
                    calls.add("discard " + args[0]);
                    return null;
                default:
                    return null;
            }
        });
        DeviceStore hubs = Fakes.proxy(DeviceStore.class, (name, args) -> {
            if (name.equals("removeAll")) {
                // Logs how many devices removeAll was given and reports removeAllSucceeds as its
                // result.
                calls.add("remove hub devices " + ((List) args[0]).size());
                return removeAllSucceeds;
            }
            return null;
        });
        BatteryCommands commands = Fakes.proxy(BatteryCommands.class, (name, args) -> {
            if (name.equals("buildLoadCommand")) {
                calls.add("load " + args[0]);
                return loadCommand;
            }
            return null;
        });
        // The presenter reaches the load command through sessions.getConfig, then
        // factory.createConnectionTracker, which yields commands.
        DeviceComponentFactory factory = Fakes.proxy(DeviceComponentFactory.class,
                (name, args) -> name.equals("createConnectionTracker") ? commands : null);
        SessionRegistry sessions = Fakes.proxy(SessionRegistry.class, (name, args) -> name.equals("getConfig") ? factory : null);
        // The group converter ignores its input and always yields the g1 "Roof" entity.
        Converter groupConverter = group -> MoonraysGroupEntity.builder().uniqueId("g1").name("Roof").build();
        Converter controllerConverter = controller -> entity((PeldevikController) controller);
        presenter = new PeldevikGroupPresenter(sessions, Fakes.proxy(DataStore.class, null), store, hubs,
                Fakes.proxy(DeviceLink.class, null), Fakes.proxy(StateMachine.class, null),
                groupConverter, controllerConverter, "g1");
        // Logs each router call by method name, plus its first argument if it has one;
        // "onGroupEmptied" reaches calls this way.
        presenter.setRouter(Fakes.proxy(PeldevikGroupCommands.class, (name, args) -> {
            calls.add(name + (args == null ? "" : " " + args[0]));
            return null;
        }));
        // Attaching in setUp means each test starts with at least one GroupDetails in shown.
        presenter.attachView(Fakes.proxy(GroupDetailsView.class, (name, args) -> {
            if (name.equals("showGroupDetails") || name.equals("showError")) {
                shown.add(args[0]);
            }
            return null;
        }));
    }

    private List<String> shownMembers() {
        // Reads only the latest shown object, so after a failed load the presenter must have shown
        // details again after the error.
        GroupDetails details = (GroupDetails) shown.get(shown.size() - 1);
        List<String> names = new ArrayList<>();
        for (Object member : details.getMoonrays()) {
            PeldevikEntity entity = (PeldevikEntity) member;
            // A member whose load port is syncing reads, for example, "zeta syncing".
            names.add(entity.getLabel() + (entity.isLoadPortSyncing() ? " syncing" : ""));
        }
        return names;
    }

    @Test
    public void membersAreShownByNameAndALoadCommandMarksItsControllerSyncing() {
        assertEquals(Arrays.asList("alpha", "zeta"), shownMembers());
        assertTrue(((GroupDetails) shown.get(0)).isStatisticAllowed());

        // zeta's entity has loadPortEnabled false, and the only call logged is buildLoadCommand
        // with true.
        presenter.createPeldevik(entity(controllers.get("zeta")));
        assertEquals(Collections.singletonList("load true"), calls);
        // Once the completed command has run, only zeta is marked syncing.
        assertEquals(Arrays.asList("alpha", "zeta syncing"), shownMembers());

        IOException failure = new IOException("no reply");
        loadCommand = Completable.error(failure);
        presenter.createPeldevik(entity(controllers.get("alpha")));
        // The very exception from the failed Completable goes to showError.
        assertTrue(shown.contains(failure));
        // The failed command leaves alpha unmarked, and zeta keeps its mark.
        assertEquals(Arrays.asList("alpha", "zeta syncing"), shownMembers());
    }

    @Test
    public void groupIsDiscardedOnlyWhenNoControllerOrOnlyRemovableMultiplexersRemain() {
        // alpha, an ordinary controller, remains, so only the ungrouping happens: no hub removal
        // and no discard.
        presenter.removePeldevikFromGroup(entity(controllers.get("zeta")));
        assertEquals(Collections.singletonList("ungroup zeta"), calls);

        // Members are now alpha and one Multiplexer.
        members.add(controller("hub-port", PhysicalDeviceType.Multiplexer));
        removeAllSucceeds = false;
        calls.clear();
        // Removing alpha leaves only the multiplexer, which is handed to removeAll. removeAll
        // fails, so the group is neither discarded nor reported empty.
        presenter.removePeldevikFromGroup(entity(controllers.get("alpha")));
        assertEquals(Arrays.asList("ungroup alpha", "remove hub devices 1"), calls);
        assertFalse(calls.contains("onGroupEmptied"));

        removeAllSucceeds = true;
        calls.clear();
        // alpha is already out of members, but the flow repeats. This time removeAll succeeds, so
        // "discard g1" is logged and then the router gets onGroupEmptied.
        presenter.removePeldevikFromGroup(entity(controllers.get("alpha")));
        assertEquals(Arrays.asList("ungroup alpha", "remove hub devices 1", "discard g1", "onGroupEmptied"), calls);

        // With no member left, not even a multiplexer, no hub removal is logged and the group goes
        // straight to discard.
        members.clear();
        calls.clear();
        presenter.removePeldevikFromGroup(entity(controllers.get("zeta")));
        assertEquals(Arrays.asList("ungroup zeta", "discard g1", "onGroupEmptied"), calls);
    }
}
