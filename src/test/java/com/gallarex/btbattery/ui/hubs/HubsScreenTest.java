package com.gallarex.btbattery.ui.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.HubStandIn;

import device.PhysicalDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The hubs page of the running app: a hub that discovery adds is listed with the device it relays;
 * hiding the hub's last shown device offers to remove the hub, and confirming removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HubsScreenTest {

    @Test
    public void hidingAHubsLastDeviceOffersItsRemoval() {
        HubStandIn hub = new HubStandIn("C0:00:00:00:19:01", "Garage hub");
        hub.children.add(new HubStandIn.Child(1, "bat-1", 32, "C0:00:00:00:19:02", 1));
        MainScreen screen = MainScreen.start();
        // Added as discovery adds a tapped hub: its session reads the hub's device table.
        KnownDevices.add(hub, PhysicalDeviceType.Multiplexer);
        View page = screen.open(R.id.hubsFragment, null).requireView();
        Looping.until(() -> page.findViewById(R.id.row_switch) != null);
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
}
