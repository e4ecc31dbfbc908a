package app.bluetooth.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.HubStandIn;

import app.hub.HubRemoteId;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Finding hubs from the app's start: a device the server lists behind a hub makes the app's hub
 * scanner look for that hub, and the hub heard advertising its id posts the found-hub notification;
 * tapped, it opens discovery, which adds the hub once its scan finds it, with the hub's devices on
 * the hubs page and their cards on the devices page.
 */
@RunWith(RobolectricTestRunner.class)
public class HubFindingFromStartTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final HubStandIn hub = new HubStandIn("C0:00:00:00:0F:01", "Garage hub");

    @Test
    public void wantedHubHeardAdvertisingPostsTheFoundHubNotification() {
        wantHub7();
        hub.advertise();
        Looping.until(() -> shadowOf(notifications).size() == 1);

        assertEquals(44821, notifications.getActiveNotifications()[0].getId());
    }

    @Test
    public void otherHubsAreIgnoredAndAFoundHubIsNotifiedOnce() {
        HubStandIn other = new HubStandIn("C0:00:00:00:0F:03", "Shed hub");
        other.hubId = "hub-8";
        other.switchOn();
        wantHub7();

        other.advertise();
        hub.advertise();
        Looping.until(() -> shadowOf(notifications).size() == 1);
        String tag = "found.hub.notification-" + hub.address;
        Notification found = shadowOf(notifications).getNotification(tag, 44821);
        hub.advertise();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(notifications).size());
        assertSame(found, shadowOf(notifications).getNotification(tag, 44821));
    }

    @Test
    public void tappedFoundHubIsAddedByDiscoveryWithItsDevices() {
        HubStandIn.Child battery = new HubStandIn.Child(1, "bat-1", 32, "C0:00:00:00:0F:02", 1);
        battery.name = "House bank";
        hub.children.add(battery);
        wantHub7();
        hub.advertise();
        Looping.until(() -> shadowOf(notifications).size() == 1);

        MainScreen screen = MainScreen.tapped(notifications.getActiveNotifications()[0].getNotification().contentIntent);
        assertEquals(hub.address, screen.shown().requireArguments().getString("found_hub_address"));
        // Discovery's scan hears the hub and adds it: its session reads the hub's device table.
        Looping.until(() -> {
            hub.advertise();
            return !KnownDevices.of(hub).isEmpty();
        });
        View hubs = screen.open(R.id.hubsFragment, null).requireView();
        Looping.until(() -> MainScreen.texts(MainScreen.laidOut(hubs)).contains("Garage hub | House bank | "));
        screen.nav().popBackStack(R.id.devicesFragment, false);
        Looping.until(() -> MainScreen.texts(MainScreen.laidOut(screen.shown().requireView()
                .findViewById(R.id.recyclerView))).startsWith("House bank | 76% | "));
    }

    @Test
    public void addedHubOfAnotherProtocolPostsTheUnsupportedHubNotification() {
        hub.protocol = 3;
        hub.switchOn();
        app.getNetworkClient().expire(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                .deviceAddress(hub.address).name(hub.name).type(PhysicalDeviceType.Multiplexer).build());
        Looping.until(() -> shadowOf(notifications).size() == 1);

        Notification unsupported = notifications.getActiveNotifications()[0].getNotification();
        assertEquals(48121, notifications.getActiveNotifications()[0].getId());
        assertEquals("Garage hub is not supported", String.valueOf(shadowOf(unsupported).getContentTitle()));
    }

    /**
     * The server lists a battery behind hub-7, and the sync hands it to the app's hub scanner.
     */
    private void wantHub7() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        hub.hubId = "hub-7";
        hub.switchOn();
        app.getWorkScheduler().startHubScan(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                .deviceAddress("C0:00:00:00:0F:02").name("smartLi-40001").type(PhysicalDeviceType.SmartLiBms).build(),
                HubRemoteId.of("hub-7"));
    }
}
