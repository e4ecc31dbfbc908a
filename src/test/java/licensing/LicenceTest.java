package licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.errors.ClientErrorException;
import api.errors.NetworkException;

import app.battery2.BatteryDevice;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.SessionCallbacks;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.R;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppServer;
import testsupport.KnownDevices;
import testsupport.Fakes;
import testsupport.Looping;
import testsupport.MainScreen;

import valbevex.ValbeVexConnection;

/**
 * The per-battery licence check of a SmartBat in the running app, against the licence server
 * stand-in that refuses every device: no licence is stored and the app's sessions keep the
 * battery out; only an unreachable server posts the failure notification, whose retry checks again.
 * A SmartBat stored while the devices page shows is checked and shows on the no-licence card.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @ClassRule
    public static final AppServer server = new AppServer();

    /** A SmartBat battery known to the app, stored as the app stores a battery. */
    private static BatteryDevice smartBat(MainApplication app) {
        return app.getStateMachine().updateDevice(BatteryDevice.builder().identifier("").friendlyName("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                        .deviceAddress("C0:00:00:00:09:01").name("SmartBat-A1234").type(PhysicalDeviceType.ValbeVex).build())
                .build());
    }

    /** The licence failure notifications the app shows. */
    private static List<Notification> notifications(MainApplication app) {
        List<Notification> shown = new ArrayList<>(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
        shown.removeIf(n -> !"licenseChannel".equals(n.getChannelId()));
        return shown;
    }

    @Test
    public void refusedLicenceKeepsTheSmartBatGated() {
        MainApplication app = KnownDevices.app();
        BatteryDevice battery = smartBat(app);
        LicenseChecker licences = app.getFileStore();
        assertTrue(licences.needsLicenseCheck(battery.getPhysicalDevice()));

        licences.check(battery);
        Looping.until(() -> licences.getLastError(battery).isPresent());

        assertEquals(403, ((ClientErrorException) licences.getLastError(battery).get()).getStatusCode());
        assertTrue(licences.needsLicenseCheck(battery.getPhysicalDevice()));
        assertTrue(notifications(app).isEmpty());
        // The app's own session for the battery refuses to connect.
        List<ConnectionFailure> failures = new ArrayList<>();
        ValbeVexConnection session = (ValbeVexConnection) app.getHttpClient().createDeviceInfoReader(battery.getPhysicalDevice());
        session.setListener(Fakes.proxy(SessionCallbacks.class, (name, args) -> {
            if (name.equals("onFailure")) {
                failures.add((ConnectionFailure) args[1]);
            }
            return null;
        }));
        session.setAutoReconnect(true);
        assertEquals(List.of(ConnectionFailure.Unauthorized), failures);
    }

    @Test
    public void unreachableLicenceServerPostsTheFailureNotificationWhoseRetryChecksAgain() throws Exception {
        MainApplication app = KnownDevices.app();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BatteryDevice battery = smartBat(app);
        LicenseChecker licences = app.getFileStore();
        int port = server.stub().port();
        server.stub().stop();
        try {
            licences.check(battery);
            Looping.until(() -> licences.getLastError(battery).isPresent());
            assertTrue(licences.getLastError(battery).get() instanceof NetworkException);
            assertEquals(1, notifications(app).size());
        } finally {
            server.restart(port);
        }

        // The user taps the notification's retry: the server answers again, and refuses.
        notifications(app).get(0).actions[0].actionIntent.send();
        Looping.until(() -> licences.getLastError(battery).get() instanceof ClientErrorException);
        assertTrue(notifications(app).isEmpty());
        assertFalse(licences.isChecking(battery));
        assertTrue(licences.needsLicenseCheck(battery.getPhysicalDevice()));
    }

    @Test
    public void aSmartBatWhoseLicenceIsRefusedShowsOnTheNoLicenceCard() {
        MainScreen screen = MainScreen.start();
        // Stored while the devices page shows: the page has its licence checked.
        BatteryDevice battery = smartBat(screen.app);

        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);
        Looping.until(() -> screen.app.getFileStore().getLastError(battery).isPresent() && list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.noLicenseStatus) != null
                && list.getChildAt(0).findViewById(R.id.noLicenseStatus).isShown());
        View card = list.getChildAt(0);
        assertEquals("SmartBat-A1234", ((TextView) card.findViewById(R.id.noLicenseTitle)).getText().toString());
        assertEquals("No licence", ((TextView) card.findViewById(R.id.noLicenseStatus)).getText().toString());
        assertFalse(card.findViewById(R.id.noLicenseHint).isShown());
    }
}
