package com.gallarex.btbattery.ui.devices;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.battery2.FenviVio;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;
import com.gallarex.btbattery.ui.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import device.PhysicalDeviceType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Battery groups on the home screen of the running app: two batteries selected and put in a new
 * group by the batch action show as one group card, which opens the group's details.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsScreenTest {

    private static View card(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(R.id.cardView);
    }

    @Test
    public void selectedBatteriesBecomeAGroupWithItsOwnCardAndDetails() {
        MainScreen screen = MainScreen.start();
        MainActivity main = screen.activity.get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:08:01", "smartLi-10001"), PhysicalDeviceType.SmartLiBms);
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:08:02", "smartLi-10002"), PhysicalDeviceType.SmartLiBms);
        Looping.until(() -> list.getChildCount() == 2);

        card(list, 0).performLongClick();
        Looping.until(() -> true);
        card(list, 1).performClick();
        Looping.until(() -> true);
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.action_batch);
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.createGroupDialogFragment);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.editText)).setText("Boat");
        create.findViewById(android.R.id.button1).performClick();
        Looping.until(() -> list.getChildCount() == 1);

        FenviVio group = (FenviVio) screen.app.getStateMachine().listDeviceGroups().iterator().next();
        assertEquals("Boat", group.getName());
        assertEquals(2, group.getBatteries().size());
        // A second apart from the last navigation, as the screens' navigator lets through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card(list, 0).performClick();
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.groupDetailsFragment);
    }
}
