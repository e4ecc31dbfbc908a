package com.gallarex.btbattery.ui.peldevik_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;

import device.HostedDevice;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.PeldevikStandIn;

import device.PhysicalDeviceType;

import java.time.Duration;
import java.util.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The charge controller screen of the running app on a stand-in controller it is connected to:
 * its name and load output, the load card switching the output, the statistics and settings
 * actions, and the workspace profile picked on its card.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldeVikDetailsFragmentTest {

    @Test
    public void theControllerIsShownItsLoadSwitchedAndItsStatsAndSettingsOpened() {
        PeldevikStandIn device = new PeldevikStandIn("C0:00:00:00:05:01", "Peldevik", false);
        // With the load off, the card starts unselected, so the click has a state to change.
        device.load = false;
        MainScreen screen = MainScreen.start();
        HostedDevice controller = KnownDevices.add(device, PhysicalDeviceType.Peldevik).get(0);
        PeldeVikDetailsFragment details = MainScreen.controllerDetails(screen, controller.getLogicalId());
        assertEquals(device.name, screen.activity.get().getTitle().toString());
        View loadCard = details.requireView().findViewById(R.id.detailCard);
        assertFalse(loadCard.isSelected());

        loadCard.performClick();
        // The card follows once the controller's answer is in, a link latency after the write.
        Looping.until(() -> device.load && loadCard.isSelected() && loadCard.isEnabled());
        assertTrue(loadCard.isSelected());
        assertTrue(loadCard.isEnabled());

        // Menu taps that come within a second of the previous tap, or of start-up, are dropped, so
        // a second is idled away before each tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(screen.activity.get()).clickMenuItem(R.id.actionOpenStats);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.peldevikStatisticsFragment, screen.nav().getCurrentDestination().getId());
        assertEquals(controller.getLogicalId(), screen.nav().getCurrentBackStackEntry().getArguments().getString("peldevik_controller_id"));

        // This goes back to the details screen, whose menu holds the settings item.
        screen.nav().popBackStack();
        // The stats tap now counts as the last tap, so another second must pass before the next
        // tap goes through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(screen.activity.get()).clickMenuItem(R.id.openFirstControllerItem);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.peldevikControllerSettingsFragment, screen.nav().getCurrentDestination().getId());
        assertEquals(controller.getLogicalId(), screen.nav().getCurrentBackStackEntry().getArguments().getString("peldevik_controller_id"));
    }

    @Test
    public void theControllerIsPutInTheWorkspaceProfilePickedOnItsCard() {
        MainScreen screen = MainScreen.start();
        // UNSET lets updateProfile assign an id, and the returned summary carries the id that is
        // compared at the end.
        ProfileSummary boat = screen.app.getSyncManager().updateProfile(new ProfileSummary(WorkspaceProfileId.UNSET, "Boat", 0));
        HostedDevice controller = KnownDevices.add(new PeldevikStandIn("C0:00:00:00:05:01", "Peldevik", false),
                PhysicalDeviceType.Peldevik).get(0);
        // laidOut makes the cards exist as views, so the dropdown below can be found inside them.
        RecyclerView cards = MainScreen.laidOut(MainScreen.controllerDetails(screen, controller.getLogicalId())
                .requireView().findViewById(R.id.detailRecycler));

        AutoCompleteTextView profiles = cards.findViewById(R.id.auto_complete_text);
        // The loop checks every entry and keeps the index of the last one labelled Boat; if none
        // matches, row stays -1.
        int row = -1;
        for (int i = 0; i < profiles.getAdapter().getCount(); i++) {
            row = "Boat".equals(profiles.getAdapter().getItem(i)) ? i : row;
        }
        // This calls the dropdown's item listener directly, as a tap on that row would, with no
        // parent or view and with the row as both position and id.
        profiles.getOnItemClickListener().onItemClick(null, null, row, row);
        shadowOf(Looper.getMainLooper()).idle();

        // The registry maps the controller's logical id to the id of the profile that was picked.
        assertEquals(Optional.of(boat.getProfileId()), screen.app.getNotificationRegistry().findEntry(controller.getLogicalId()));
    }
}
