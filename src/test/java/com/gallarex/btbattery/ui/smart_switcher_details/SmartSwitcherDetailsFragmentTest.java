package com.gallarex.btbattery.ui.smart_switcher_details;


import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import android.widget.Spinner;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.SwitcherStandIn;

import app.devices5.Switcher;
import app.devices5.SwitcherController;

import device.PhysicalDeviceType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Switcher details: the user turns a connected switcher's first output on from its details page,
 * and the switcher's output goes on; an icon picked for the second switch is stored with it; a
 * switcher renamed on its page is titled with its new name when the page is opened again; the
 * page's progress goes when the page is left.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartSwitcherDetailsFragmentTest {

    @After
    public void tearDown() {
        // Runs after every test, passing or failing.
        KnownDevices.forgetAll();
    }

    @Test
    public void firstOutputIsSwitchedOn() {
        MainScreen screen = MainScreen.start();
        SwitcherStandIn switcher = new SwitcherStandIn("C0:00:00:00:05:31", "SmartSwitch");
        KnownDevices.add(switcher, PhysicalDeviceType.SmartSwitcher);
        // The switcher as the devices page lists it.
        SwitcherController controller = (SwitcherController) screen.app.getReadingStore().getAll().iterator().next();

        Bundle args = new Bundle();
        // The details page finds its switcher by this logical id.
        args.putString("smart_switcher_id", controller.getLogicalId());
        SmartSwitcherDetailsFragment details = screen.open(R.id.smartSwitcherDetailsFragment, args);
        SwitchPreference output = details.findPreference("pref_smart_switcher_switch1_on_off");
        // Asking the change listener first mirrors a tap; the switch is checked only if the
        // listener accepts.
        if (output.callChangeListener(true)) {
            output.setChecked(true);
        }
        // The page shows the output on once the switcher reports it, after any earlier report.
        Looping.until(() -> switcher.outputs[0] && output.isChecked());
    }

    @Test
    public void iconPickedForTheSecondSwitchIsStored() {
        MainScreen screen = MainScreen.start();
        // add returns the registered entries; the first one's logical id opens the page.
        String id = KnownDevices.add(new SwitcherStandIn("C0:00:00:00:05:32", "SmartSwitch"), PhysicalDeviceType.SmartSwitcher)
                .get(0).getLogicalId();
        Bundle args = new Bundle();
        args.putString("smart_switcher_id", id);
        SmartSwitcherDetailsFragment details = screen.open(R.id.smartSwitcherDetailsFragment, args);
        // Scrolling binds the icon row. Its spinner exists only after that, hence the wait.
        details.scrollToPreference("pref_smart_switcher_switch2_icon");
        Looping.until(() -> iconSpinner(details) != null);

        // Picks icon 3 for the second switch, which is list index 1.
        iconSpinner(details).setSelection(3);
        SwitcherController stored = (SwitcherController) screen.app.getReadingStore().findSwitcherFor(id).orElseThrow();
        Looping.until(() -> ((Switcher) stored.getSwitcherList().get(1)).getIcon() == 3);
        // The first switch keeps icon 0, so the pick is stored only with the switch it was made
        // for.
        assertEquals(0, ((Switcher) stored.getSwitcherList().get(0)).getIcon());
    }

    @Test
    public void renamedSwitcherPageOpenedAgainIsTitledWithTheNewName() {
        MainScreen screen = MainScreen.start();
        String id = KnownDevices.add(new SwitcherStandIn("C0:00:00:00:05:33", "SW-Garage"), PhysicalDeviceType.SmartSwitcher)
                .get(0).getLogicalId();
        Bundle args = new Bundle();
        args.putString("smart_switcher_id", id);
        SmartSwitcherDetailsFragment details = screen.open(R.id.smartSwitcherDetailsFragment, args);
        EditTextPreference name = details.findPreference("pref_smart_switcher_details_device_name");
        // The new name is set only if the listener accepts it, as a confirmed dialog would.
        if (name.callChangeListener("Garage box")) {
            name.setText("Garage box");
        }
        SwitcherController stored = (SwitcherController) screen.app.getReadingStore().findSwitcherFor(id).orElseThrow();
        // The rename reaches the store asynchronously; the test waits for it before leaving the
        // page.
        Looping.until(() -> "Garage box".equals(stored.getFriendlyName()));

        screen.nav().popBackStack();
        // Reopening the page with the same arguments must title the activity with the stored name.
        screen.open(R.id.smartSwitcherDetailsFragment, args);
        assertEquals("Switcher: Garage box", String.valueOf(screen.activity.get().getTitle()));
    }

    @Test
    public void progressGoesWhenThePageIsLeft() {
        MainScreen screen = MainScreen.start();
        String id = KnownDevices.add(new SwitcherStandIn("C0:00:00:00:05:34", "SmartSwitch"), PhysicalDeviceType.SmartSwitcher)
                .get(0).getLogicalId();
        Bundle args = new Bundle();
        args.putString("smart_switcher_id", id);
        screen.open(R.id.smartSwitcherDetailsFragment, args);
        // Opening the page shows a progress dialog, which is the latest dialog right after open.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Leaving the page and idling must hide that dialog.
        screen.nav().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
    }

    /** The icon spinner of the second switch, once its row is bound. */
    private static Spinner iconSpinner(SmartSwitcherDetailsFragment details) {
        RecyclerView list = details.getListView();
        // Asks the adapter for the row of the second switch's icon preference by its key.
        int row = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition("pref_smart_switcher_switch2_icon");
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        // null until that row is bound, so the method can serve as a Looping.until condition.
        return holder == null ? null : holder.itemView.findViewById(R.id.iconSpinnerId);
    }
}
