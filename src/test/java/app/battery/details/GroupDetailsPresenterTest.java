/*
 * Runs four removals in sequence against one shared members list that stands for the group's
 * contents, building a fresh GroupDetailsPresenter for each removal. The BatteryStore fake changes
 * that list and logs ungroup and delete calls into calls. The router fake logs each method name it
 * receives, and the hub store's removeAll answers with hubRemovalSucceeds. The expected log
 * therefore spells out the presenter's decision after each removal.
 */
package app.battery.details;

import static org.junit.Assert.assertEquals;

import app.battery.ConnectionState;
import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.connection.SessionRegistry;
import app.fenvivio.BatteryEntity;
import app.observers.StateMachine;
import app.device4.ProfileStore;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.store.DeviceStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import remote.DataStore;

import testsupport.Fakes;

/**
 * Taking a battery out of a battery group: the group is deleted and its screen closed when no
 * battery is left, or when only hub-reached batteries are left and the hub store lets them go.
 */
public class GroupDetailsPresenterTest {

    /**
     * Persists across removeFromGroup calls, so each step starts from the batteries left by the
     * one before.
     */
    private final List<BatteryDevice> members = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private boolean hubRemovalSucceeds;

    /**
     * The host address ends in the id's length, so b1 gets EE:02 and hub-b4 gets EE:06; the
     * identifier comes from the id's hash code.
     */
    private static BatteryDevice battery(String id, PhysicalDeviceType type) {
        return BatteryDevice.builder().identifier(id).host(BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.of(id.hashCode())).deviceAddress("AA:BB:CC:DD:EE:0" + id.length())
                .name("SmartBat-A1234").type(type).build()).build();
    }

    private void removeFromGroup(String label) {
        BatteryStore store = Fakes.proxy(BatteryStore.class, (name, args) -> {
            switch (name) {
                case "renameDevice":
                    // Removal goes through renameDevice, matching the battery by its logical id in
                    // the first argument.
                    members.removeIf(battery -> battery.getLogicalId().equals(args[0]));
                    calls.add("ungroup " + args[0]);
                    return null;
                case "countDevices":
                    return members.size();
                case "listDevicesInGroup":
                    // Returns a copy, so later removals from members do not change a list the
                    // presenter is iterating.
                    return new ArrayList<>(members);
                case "deleteGroup":
                    calls.add("delete " + args[0]);
                    return null;
                default:
                    return null;
            }
        });
        DeviceStore hubs = Fakes.proxy(DeviceStore.class, (name, args) -> name.equals("removeAll") ? hubRemovalSucceeds : null);
        GroupDetailsPresenter presenter = new GroupDetailsPresenter(store, hubs, Fakes.proxy(SessionRegistry.class, null),
                Fakes.proxy(DataStore.class, null), Fakes.proxy(ProfileStore.class, null), Fakes.proxy(StateMachine.class, null),
                group -> null, Fakes.proxy(app.reflect.DeviceState.class, null), "g1");
        presenter.setRouter(Fakes.proxy(GroupActions.class, (name, args) -> {
            calls.add(name);
            return null;
        }));
        presenter.attachView(Fakes.proxy(GroupDetailsView.class, null));
        presenter.onBatteryRemoved(BatteryEntity.builder().setUniqueId(label).setName(label)
                .setConnectivityStatus(ConnectionState.ConnectedToBle).build());
    }

    @Test
    public void groupGoesWithItsLastBatteryOrItsRemovableHubBatteries() {
        members.add(battery("b1", PhysicalDeviceType.ValbeVex));
        members.add(battery("b2", PhysicalDeviceType.ValbeVex));
        // One ValbeVex battery remains, so the group stays.
        removeFromGroup("b1");
        assertEquals(List.of("ungroup b1"), calls);

        calls.clear();
        removeFromGroup("b2");
        // Nothing remains, so the group is deleted and the router's close is called.
        assertEquals(List.of("ungroup b2", "delete g1", "close"), calls);

        members.add(battery("b3", PhysicalDeviceType.ValbeVex));
        members.add(battery("hub-b4", PhysicalDeviceType.Multiplexer));
        calls.clear();
        // Only the Multiplexer battery hub-b4 remains and removeAll answers false, so the group
        // stays.
        removeFromGroup("b3");
        assertEquals(List.of("ungroup b3"), calls);

        members.add(battery("b5", PhysicalDeviceType.ValbeVex));
        hubRemovalSucceeds = true;
        calls.clear();
        removeFromGroup("b5");
        // hub-b4 is again the only member left, and now removeAll answers true, so the group goes.
        assertEquals(List.of("ungroup b5", "delete g1", "close"), calls);
    }
}
