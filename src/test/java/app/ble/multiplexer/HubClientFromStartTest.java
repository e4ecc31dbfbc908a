package app.ble.multiplexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.HubStandIn;

import device.BluetoothPhysicalDevice;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.HostedDevice;
import device.PhysicalDeviceType;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The multiplexer hub client in the running app: a hub the user adds is connected by the app's
 * device manager, its device table becomes the app's devices and each child is subscribed; a
 * battery's status the hub relays lands in that battery's readings, and so does a change of it
 * that the hub pushes, which the battery's card and details then show.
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
    public void statusChangesTheHubPushesShowOnTheBatteriesCardsAndDetails() {
        MainScreen screen = MainScreen.start();
        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);
        HubStandIn.Child house = new HubStandIn.Child(3, "bat-2", 32, "C0:00:00:00:0D:04", 1);
        house.name = "House bank";
        hub.children.add(house);
        addHub();
        // The hub holds no name for its other battery, which goes by the address the hub gives.
        HubStandIn.Child other = hub.children.get(1);
        String address = "c0:00:00:00:0d:02";
        Looping.until(() -> MainScreen.laidOut(list).getChildCount() == 3);
        // The session's first reads of the children are over (a step of the looper without a write
        // to the hub): a read would answer the new status too.
        int[] writes = {-1};
        Looping.until(() -> writes[0] == (writes[0] = hub.writes));

        house.stateOfCharge = 70;
        house.millivolts = 13100;
        house.milliamps = -4200;
        house.remainingMinutes = 300;
        hub.statusChanged(house);
        other.stateOfCharge = 55;
        other.millivolts = 12800;
        other.milliamps = 2500;
        other.remainingMinutes = 120;
        hub.statusChanged(other);
        List<String> batteries = app.getCredentialStore().allSessions().stream().filter(d -> d.getCategory() == DeviceCategory.Battery)
                .map(HostedDevice::getLogicalId).collect(Collectors.toList());
        Looping.until(() -> batteries.stream().noneMatch(id -> app.getRetryPolicy().openStream(id).getStateOfCharge().getAsInt() == 76));

        assertEquals(Set.of(List.of(70, -4200, 13100), List.of(55, 2500, 12800)), batteries.stream()
                .map(app.getRetryPolicy()::openStream)
                .map(s -> List.of(s.getStateOfCharge().getAsInt(), s.getAmperage(), s.getVoltage())).collect(Collectors.toSet()));
        // The temperature is the one the hub answered the session's read with (21.5 °C).
        Looping.until(() -> MainScreen.texts(list).contains("House bank | 70% | Discharging | -4.2 A | 21.5 ° | ")
                && MainScreen.texts(list).contains(address + " | 55% | Charging | 2.5 A | 21.5 ° | "));
        Map<String, List<String>> details = Map.of("House bank", List.of("70%", "-4.2 A", "13.1 V"),
                address, List.of("55%", "2.5 A", "12.8 V"));
        for (String id : batteries) {
            Bundle args = new Bundle();
            args.putString("battery_id", id);
            Fragment page = screen.open(R.id.batteryDetailsFragment, args);
            List<String> shown = List.of(MainScreen.texts(MainScreen.laidOut(page.requireView())).split(" \\| "));
            assertTrue(shown.toString(), shown.containsAll(details.get(page.requireActivity().getTitle().toString())));
            // A second apart from the last navigation, as the screens' navigator lets through.
            screen.nav().popBackStack();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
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
        Looping.until(() -> app.getCredentialStore().activeSessions().size() == hub.children.size()
                && hub.subscriptions.keySet().equals(hub.children.stream().map(c -> c.handle).collect(Collectors.toSet())));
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
