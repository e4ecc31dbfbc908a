package com.gallarex.btbattery.ui.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.HubStandIn;

import device.PhysicalDeviceType;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The hubs page of the running app: a hub that discovery adds is listed with the devices it relays,
 * under the names the hub holds for them (one it holds none for under its address); a hidden
 * device's card leaves the devices page and the page reopened shows it hidden; hiding the hub's last
 * shown device offers to remove the hub, and confirming removes it; declined, the device shown again
 * keeps its hub stored and connected.
 */
@RunWith(RobolectricTestRunner.class)
public class HubsScreenTest {

    private final HubStandIn hub = new HubStandIn("C0:00:00:00:19:01", "Garage hub");
    private MainScreen screen;
    private View page;

    /** The hubs page with the hub that discovery added; returns its device's shown switch. */
    private CompoundButton openHubs() {
        HubStandIn.Child battery = new HubStandIn.Child(1, "bat-1", 32, "C0:00:00:00:19:02", 1);
        battery.name = "House bank";
        hub.children.add(battery);
        screen = MainScreen.start();
        // Added as discovery adds a tapped hub: its session reads the hub's device table.
        KnownDevices.add(hub, PhysicalDeviceType.Multiplexer);
        page = screen.open(R.id.hubsFragment, null).requireView();
        Looping.until(() -> page.findViewById(R.id.row_switch) != null);
        assertEquals("Garage hub", ((TextView) page.findViewById(R.id.recycler_title)).getText().toString());
        CompoundButton shown = page.findViewById(R.id.row_switch);
        assertTrue(shown.isChecked());
        return shown;
    }

    /** Hides the hub's device; the hub's last, so the page offers to remove the hub. */
    private Dialog hideLastDevice(CompoundButton shown) {
        shown.performClick();
        Looping.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog removal = ShadowDialog.getLatestDialog();
        assertEquals(screen.app.getString(R.string.removeHubSilencedMessage),
                ((TextView) removal.findViewById(android.R.id.message)).getText().toString());
        return removal;
    }

    @Test
    public void hidingAHubsLastDeviceOffersItsRemoval() {
        hideLastDevice(openHubs()).findViewById(android.R.id.button1).performClick();
        Looping.until(() -> screen.app.getCacheManager().listDevices().isEmpty()
                && page.findViewById(R.id.recycler_title) == null);
    }

    @Test
    public void aHiddenDeviceShownAgainKeepsItsHubConnected() {
        CompoundButton shown = openHubs();
        hideLastDevice(shown).findViewById(android.R.id.button2).performClick();
        Looping.until(() -> !((CompoundButton) page.findViewById(R.id.row_switch)).isChecked());

        ((CompoundButton) page.findViewById(R.id.row_switch)).performClick();
        Looping.until(() -> ((CompoundButton) page.findViewById(R.id.row_switch)).isChecked());
        assertEquals(1, screen.app.getCacheManager().listDevices().size());
        assertTrue(screen.app.getNetworkClient().getAll().stream().anyMatch(d -> hub.address.equals(d.deviceAddress())));
        assertTrue(hub.isLinked());
    }

    @Test
    public void aHiddenDeviceLeavesTheDevicesPageAndStaysHidden() {
        HubStandIn.Child starter = new HubStandIn.Child(2, "volt-1", 33, "C0:00:00:00:19:03", 4);
        starter.name = "Starter";
        hub.children.add(starter);
        openHubs().performClick();
        Looping.until(() -> !((CompoundButton) page.findViewById(R.id.row_switch)).isChecked());

        screen.nav().popBackStack();
        Looping.until(() -> MainScreen.laidOut(cards()).getChildCount() == 1);
        assertEquals("Starter", MainScreen.texts(cards()).split(" \\| ")[0]);
        View reopened = screen.open(R.id.hubsFragment, null).requireView();
        Looping.until(() -> reopened.findViewById(R.id.row_switch) != null);
        assertFalse(((CompoundButton) reopened.findViewById(R.id.row_switch)).isChecked());
    }

    @Test
    public void hubsDevicesAreListedUnderTheNamesTheHubHoldsOrTheirAddresses() {
        hub.children.add(new HubStandIn.Child(2, "volt-1", 33, "C0:00:00:00:19:03", 4));
        hub.children.get(0).name = "Starter";
        // The hub holds no name for this one: it goes by the address the hub gives.
        hub.children.add(new HubStandIn.Child(3, "volt-2", 33, "C0:00:00:00:19:04", 4));
        openHubs();

        Looping.until(() -> Set.of("House bank", "Starter", "c0:00:00:00:19:04").equals(labels(page, new HashSet<>())));
        // The hub keeps its own name.
        assertEquals("Garage hub", ((TextView) page.findViewById(R.id.recycler_title)).getText().toString());
    }

    private RecyclerView cards() {
        return screen.shown().requireView().findViewById(R.id.recyclerView);
    }

    private static Set<String> labels(View view, Set<String> found) {
        if (view.getId() == R.id.row_label) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            labels(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
