package com.gallarex.btbattery.ui.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.HubStandIn;

import device.PhysicalDeviceType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The hubs page of the running app: a hub that discovery adds is listed with the device it relays;
 * its devices go by the names the hub holds for them; hiding the hub's last shown device offers to
 * remove the hub, and confirming removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HubsScreenTest {

    private final HubStandIn hub = new HubStandIn("C0:00:00:00:19:01", "Garage hub");
    private final MainScreen screen = MainScreen.start();

    @Test
    public void hidingAHubsLastDeviceOffersItsRemoval() {
        hub.children.add(new HubStandIn.Child(1, "bat-1", 32, "C0:00:00:00:19:02", 1));
        View page = hubsPage();
        assertEquals("Garage hub", ((TextView) page.findViewById(R.id.recycler_title)).getText().toString());
        CompoundButton shown = page.findViewById(R.id.row_switch);
        assertTrue(shown.isChecked());

        shown.performClick();
        Looping.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog removal = ShadowDialog.getLatestDialog();
        assertEquals(screen.app.getString(R.string.removeHubSilencedMessage),
                ((TextView) removal.findViewById(android.R.id.message)).getText().toString());

        removal.findViewById(android.R.id.button1).performClick();
        Looping.until(() -> screen.app.getCacheManager().listDevices().isEmpty()
                && page.findViewById(R.id.recycler_title) == null);
    }

    @Test
    public void hubsDevicesAreListedUnderTheNamesTheHubHolds() {
        hub.children.add(new HubStandIn.Child(1, "bat-1", 32, "C0:00:00:00:19:02", 1));
        hub.children.add(new HubStandIn.Child(2, "volt-1", 33, "C0:00:00:00:19:03", 4));
        hub.children.get(0).name = "House bank";
        hub.children.get(1).name = "Starter";
        View page = hubsPage();

        Looping.until(() -> List.of("House bank", "Starter").equals(labels(page, new ArrayList<>())));
        // The hub keeps its own name.
        assertEquals("Garage hub", ((TextView) page.findViewById(R.id.recycler_title)).getText().toString());
    }

    /** The hubs page once the hub, added as discovery adds a tapped hub, lists its devices. */
    private View hubsPage() {
        // Its session reads the hub's device table.
        KnownDevices.add(hub, PhysicalDeviceType.Multiplexer);
        View page = screen.open(R.id.hubsFragment, null).requireView();
        Looping.until(() -> page.findViewById(R.id.row_switch) != null);
        return page;
    }

    private static List<String> labels(View view, List<String> found) {
        if (view.getId() == R.id.row_label) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            labels(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
