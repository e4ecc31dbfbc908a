package app.ble.multiplexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.stubs.ble.HubStandIn;

import device.BluetoothPhysicalDevice;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDeviceType;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Looping;

/**
 * The multiplexer hub client in the running app: a hub the user adds is connected by the app's
 * device manager, its device table becomes the app's devices and each child is subscribed; a
 * battery's status the hub relays lands in that battery's readings.
 */
@RunWith(RobolectricTestRunner.class)
public class HubClientFromStartTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final RelayingHub hub = new RelayingHub("C0:00:00:00:0D:01", "Garage hub");

    @Test
    public void addedHubsChildrenBecomeTheAppsDevices() {
        addHub();

        // The app keeps the children under its own ids, with the hub as their physical device.
        assertEquals(Set.of(DeviceCategory.Battery, DeviceCategory.Voltmeter), app.getCredentialStore().allSessions()
                .stream().map(HostedDevice::getCategory).collect(Collectors.toSet()));
        assertEquals(Set.of(hub.address), app.getCredentialStore().allSessions().stream()
                .map(d -> d.getPhysicalDevice().deviceAddress()).collect(Collectors.toSet()));
    }

    @Test
    public void batteryBehindTheHubGetsItsOwnReadings() {
        addHub();
        String id = app.getCredentialStore().allSessions().stream().filter(d -> d.getCategory() == DeviceCategory.Battery)
                .findFirst().get().getLogicalId();
        Looping.until(() -> app.getRetryPolicy().openStream(id).getVoltage() != 0);

        // The hub's battery status: 76 %, -1500 mA, 13250 mV.
        assertEquals(13250, app.getRetryPolicy().openStream(id).getVoltage());
        assertEquals(-1500, app.getRetryPolicy().openStream(id).getAmperage());
        assertEquals(76, app.getRetryPolicy().openStream(id).getStateOfCharge().getAsInt());
    }

    @Test
    public void childLeftOutOfANewTableVersionIsDisabledOnReconnect() {
        addHub();
        hub.children.remove(1);
        hub.tableVersion++;

        hub.dropLink();
        Looping.until(() -> hub.isLinked() && app.getCredentialStore().activeSessions().stream()
                .map(HostedDevice::getCategory).collect(Collectors.toList()).equals(List.of(DeviceCategory.Battery)));

        // The app keeps the voltmeter, without its link.
        assertEquals(2, app.getCredentialStore().allSessions().size());
    }

    @Test
    public void childTheHubDropsWhileLinkedIsDisabled() {
        addHub();
        hub.children.remove(1);
        hub.tableVersion++;

        hub.tableChanged();
        Looping.until(() -> app.getCredentialStore().activeSessions().stream()
                .map(HostedDevice::getCategory).collect(Collectors.toList()).equals(List.of(DeviceCategory.Battery)));

        assertTrue(hub.isLinked());
    }

    private void addHub() {
        hub.children.add(new HubStandIn.Child(1, "bat-1", 32, "C0:00:00:00:0D:02", 1));
        hub.children.add(new HubStandIn.Child(2, "volt-1", 33, "C0:00:00:00:0D:03", 4));
        hub.switchOn();
        app.getNetworkClient().expire(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                .deviceAddress(hub.address).name(hub.name).type(PhysicalDeviceType.Multiplexer).build());
        Looping.until(() -> app.getCredentialStore().activeSessions().size() == 2
                && hub.subscriptions.keySet().equals(Set.of(1, 2)));
    }

    /** A hub that tells the app of a change of its table, as it does once it relays other devices. */
    private static final class RelayingHub extends HubStandIn {

        RelayingHub(String address, String name) {
            super(address, name);
        }

        void tableChanged() {
            notify(INDICATION, new byte[] {(byte) 0xE0});
        }
    }
}
