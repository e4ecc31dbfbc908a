package app.bluetooth.hubs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.stubs.ble.HubStandIn;

import app.hub.HubRemoteId;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Looping;

/**
 * Finding hubs from the app's start: a device the server lists behind a hub makes the app's hub
 * scanner look for that hub, and the hub heard advertising its id posts the found-hub notification.
 */
@RunWith(RobolectricTestRunner.class)
public class HubFindingFromStartTest {

    @Test
    public void wantedHubHeardAdvertisingPostsTheFoundHubNotification() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        HubStandIn hub = new HubStandIn("C0:00:00:00:0F:01", "Garage hub");
        hub.hubId = "hub-7";
        hub.switchOn();

        app.getWorkScheduler().startHubScan(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                .deviceAddress("C0:00:00:00:0F:02").name("smartLi-40001").type(PhysicalDeviceType.SmartLiBms).build(),
                HubRemoteId.of("hub-7"));
        hub.advertise();
        Looping.until(() -> shadowOf(notifications).size() == 1);

        assertEquals(44821, notifications.getActiveNotifications()[0].getId());
    }
}
