package com.gallarex.btbattery.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.CircuitType;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;

import device.PhysicalDeviceType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The edit-battery dialog of the running app on a SmartLi BMS it is connected to: the name, the
 * status-notification switch and winter mode, which sends the cold temperature levels to the BMS.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateBatteryDialogFragmentTest {

    private final SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:01:01", "smartLi-12345");
    private MainScreen screen;
    private BatteryDevice battery;

    /**
     * The usual case, a battery in no group.
     */
    private AlertDialog openDialog() {
        return openDialog(false);
    }

    private AlertDialog openDialog(boolean inGroup) {
        // The app is started afresh on each call, so screen is replaced.
        screen = MainScreen.start();
        // The first device returned by add is the battery the dialog edits.
        battery = (BatteryDevice) KnownDevices.add(bms, PhysicalDeviceType.SmartLiBms).get(0);
        if (inGroup) {
            // Puts the battery into a new Serial group-1, which changes what the dialog offers.
            screen.app.getStateMachine().updateGroup(FenviVio.builder().identifier("group-1").name("Boat")
                    .circuitType(CircuitType.Serial).build());
            screen.app.getStateMachine().renameGroup(battery.getLogicalId(), "group-1");
        }
        Bundle args = new Bundle();
        args.putString("battery_id", battery.getLogicalId());
        // The dialog gets the battery by its logical id under battery_id.
        screen.nav().navigate(R.id.updateBatteryDialogFragment, args);
        // Idling lets the navigation add the dialog fragment before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The nav host's child fragment manager holds the destinations, and the last one is the
        // dialog just navigated to.
        List<Fragment> shown = ((NavHostFragment) screen.activity.get().getSupportFragmentManager()
                .findFragmentById(R.id.navHostFragment)).getChildFragmentManager().getFragments();
        // requireDialog returns the dialog the fragment created and fails if there is none.
        return (AlertDialog) ((DialogFragment) shown.get(shown.size() - 1)).requireDialog();
    }

    private BatteryDevice stored() {
        // Reads the device as saved in the profile, not the object fetched when the dialog opened,
        // so the dialog's edits show up here.
        return (BatteryDevice) screen.app.getStateMachine().findDeviceInProfile(battery.getLogicalId()).get();
    }

    private static String message(android.app.Dialog dialog) {
        // An alert's body text sits in the platform message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void nameNotificationsAndWinterModeAreSavedAndSentToTheBms() {
        AlertDialog dialog = openDialog();
        // The name field starts filled with the battery's current friendly name.
        assertEquals(battery.getFriendlyName(), ((EditText) dialog.findViewById(R.id.editText)).getText().toString());

        ((EditText) dialog.findViewById(R.id.editText)).setText(" Boat ");
        ((CompoundButton) dialog.findViewById(R.id.optionSwitch)).setChecked(true);
        ((CompoundButton) dialog.findViewById(R.id.settingsToggle)).setChecked(true);
        // The name was given with spaces around it, and the saved name below is the trimmed Boat.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close before reading any result.
        Looping.until(() -> !dialog.isShowing());

        assertEquals("Boat", stored().getFriendlyName());
        assertTrue(stored().isStatusNotificationEnabled());
        // -30 °C, -25 °C, -35 °C and -30 °C in tenths of a kelvin.
        assertEquals(List.of(2431, 2481, 2381, 2431), List.of((int) bms.registers[0x1A], (int) bms.registers[0x1B],
                (int) bms.registers[0x1E], (int) bms.registers[0x1F]));
        // After the write, a second dialog reports the temperature levels and is now the latest
        // one.
        assertEquals(screen.app.getString(R.string.temperatureLevelsTitle), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.alertTitle)).getText().toString());
        // The message shows the values written to 0x1A and 0x1E: 2431 and 2381 tenths of a kelvin,
        // that is -30 and -35 °C.
        assertEquals("Cold limits: -30.0 ° and -35.0 °.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aRefusedWinterModeWriteIsReportedAndTheNameStays() {
        AlertDialog dialog = openDialog();
        bms.garble = 1;

        ((EditText) dialog.findViewById(R.id.editText)).setText("Boat");
        ((CompoundButton) dialog.findViewById(R.id.settingsToggle)).setChecked(true);
        // Only the name and winter mode are changed here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Looping.until(() -> !dialog.isShowing());

        // The name is saved even though the write fails.
        assertEquals("Boat", stored().getFriendlyName());
        // 0x1B holds 2781, about 5 °C in tenths of a kelvin, not the winter value 2481 seen in the
        // first test.
        assertEquals(2781, bms.registers[0x1B]);
        // The failure is shown as batteryStepMessage in the latest dialog.
        assertEquals(screen.app.getString(R.string.batteryStepMessage), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aBatteryInAGroupKeepsItsNotificationsAndAnUnchangedWinterModeSendsNothing() {
        AlertDialog dialog = openDialog(true);
        // The notification setting before the edit, to compare after saving.
        boolean notifications = battery.isStatusNotificationEnabled();
        // For a grouped battery, the option group that holds the switch is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.optionGroup).getVisibility());
        // The write count before saving, so that any BMS write shows up as a difference.
        int writes = bms.writes;

        ((EditText) dialog.findViewById(R.id.editText)).setText("Boat");
        ((CompoundButton) dialog.findViewById(R.id.optionSwitch)).setChecked(!notifications);
        // The hidden switch was flipped anyway, and winter mode was left alone; OK then saves.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A single idle is enough, as the dialog is checked closed right after.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notifications, stored().isStatusNotificationEnabled());

        assertFalse(dialog.isShowing());
        assertEquals("Boat", stored().getFriendlyName());
        // Winter mode was not touched, so no write was sent.
        assertEquals(writes, bms.writes);
    }
}
