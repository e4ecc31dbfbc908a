/*
 * Drives the whole app under Robolectric against the shared AppServer. Each test creates a device
 * for the account through ServerApi, starts MainScreen, opens the discovery fragment, then polls
 * with Looping.until until the screen reaches the expected state. The helpers search the list's
 * attached rows for an address, collect the visible texts under a view, and read the title of the
 * latest dialog.
 */
package app.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceInfoRequest;

import device.PhysicalDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.login.LoginScreenTest;

import testsupport.AppServer;
import testsupport.Looping;
import testsupport.MainScreen;
import testsupport.ServerApi;

/**
 * Discovery while signed in: the devices the account has on the server are offered beside the
 * scanned ones, and a tapped one is added with the server's id and reading attached; with an expired token
 * none is offered and the user is told the request was refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDevicesDiscoveryTest {

    /**
     * Shared by both tests, which register their devices under different addresses, ending 0A:01
     * and 0A:02.
     */
    @ClassRule
    public static final AppServer server = new AppServer("user:pass");

    /** The list's row that shows the address, or null. */
    private static View row(RecyclerView list, String address) {
        // Only rows the RecyclerView has laid out are its children, so a row outside the laid-out
        // area is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, address, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts the view and its children show. */
    private static List<String> texts(View view, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so hidden labels are skipped.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static String lastDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Before any dialog exists, or when it has no title view, the result is "", so the
        // startsWith check in the wait loop does not throw.
        TextView title = dialog == null ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? "" : title.getText().toString();
    }

    @Test
    public void aDeviceOfTheAccountIsOfferedAndAddedWithItsServerIdAndReading() {
        DeviceApi api = new ServerApi(server.stub()).login("user", "pass").api;
        int id = api.createDevice(DeviceInfoRequest.builder()
                .address("C0:00:00:00:0A:01").type(6).name("Battery Monitor").build()).blockingGet().getId();
        // One reading keyed by the current time; its voltage of 12600 is expected on the devices
        // page as "12.6 V", that is 12600 / 1000.
        api.replaceDeviceData(id, Map.of(System.currentTimeMillis(),
                Map.of("voltage", 12600, "charging_state", 1, "soc_level", 80, "defined_state_of_charge", true))).blockingAwait();
        MainScreen screen = MainScreen.start();
        LoginScreenTest.signIn(screen, "user", "pass");

        RecyclerView list = screen.open(R.id.deviceDiscoveryFragment, null).requireView().findViewById(R.id.recyclerView);
        // The row is looked up again after the wait because the list fills asynchronously.
        Looping.until(() -> row(list, "C0:00:00:00:0A:01") != null);
        View row = row(list, "C0:00:00:00:0A:01");
        // The subtitle carries the name the device has on the server.
        assertEquals("Battery Monitor", ((TextView) row.findViewById(R.id.progress_subtitle)).getText().toString());

        row.performClick();
        // The dialog titled with the device name signals that the add went through.
        Looping.until(() -> lastDialogTitle().startsWith("Battery Monitor"));
        List<PhysicalDevice> stored = new ArrayList<>((Collection<PhysicalDevice>) screen.app.getBatteryMonitor().getAll());
        assertEquals(1, stored.size());
        assertEquals("C0:00:00:00:0A:01", stored.get(0).deviceAddress());
        // The sensor registry entry keeps the server id as its poll result, and the network client
        // pins the device.
        assertEquals(id, screen.app.getSensorRegistry().findEntry(stored.get(0).identifier())
                .get().pollResult().getValue());
        assertTrue(screen.app.getNetworkClient().isPinned(stored.get(0)));
        // The devices page shows the voltmeter with the reading the server held for it.
        screen.nav().popBackStack();
        Looping.until(() -> texts(screen.activity.get().findViewById(R.id.recyclerView), new ArrayList<>()).contains("12.6 V"));
    }

    @Test
    public void anExpiredTokenOffersNoServerDeviceAndSaysTheRequestWasRefused() {
        // The device exists on the server, but the app is then given a token the server does not
        // recognise.
        new ServerApi(server.stub()).login("user", "pass").api.createDevice(DeviceInfoRequest.builder()
                .address("C0:00:00:00:0A:02").type(6).name("Battery Monitor").build()).blockingGet();
        MainScreen screen = MainScreen.start();
        // A token the server no longer knows, as one that has expired.
        PreferenceManager.getDefaultSharedPreferences(screen.app).edit()
                .putString("pref_auth_token", "expired-token").putString("pref_email", "user").commit();

        RecyclerView list = screen.open(R.id.deviceDiscoveryFragment, null).requireView().findViewById(R.id.recyclerView);
        // Waits for the refusal toast; the list must then hold no rows.
        Looping.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The request was not accepted.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getChildCount());
    }
}
