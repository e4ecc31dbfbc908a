/*
 * Sets up a bare AppCompatActivity whose only content is a RecyclerView, gives it a HubsAdapter
 * holding a description entity and one hub entity, and lays the list out by hand so that its rows
 * exist as child views. The hub row holds its own nested device list, which needs a separate
 * layout pass before its switch can be found. The connection listener lambda writes what the
 * adapter reports into a local list, and one comparison after a single click checks both arguments
 * and their order.
 */
package com.gallarex.btbattery.ui.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;

import app.devices4.DeviceEntity;
import app.devices4.HubEntity;
import app.hub.HubDeviceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hubs list: the description card comes first, then each hub with its devices; the switch of
 * a device reports that hub and device to the screen, which shows or hides the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HubsAdapterTest {

    @Test
    public void deviceSwitchReportsItsHubAndDevice() {
        // setup() takes the activity through create, start and resume, so it can accept a content
        // view and inflate rows.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app's theme is set before any row is inflated, so the row layouts are built under
        // it.
        activity.setTheme(R.style.Theme_BtBattery);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);

        DeviceEntity voltmeter = DeviceEntity.builder().uniqueId("v-1").name("Cellar voltmeter").isShown(true).build();
        HubEntity hub = HubEntity.builder().uniqueId(HubDeviceId.of(7L)).name("Boat hub")
                .devices(Arrays.asList(voltmeter)).build();
        // Collects the hub id and then the device, in call order, so that one equality check
        // covers both arguments.
        List<Object> reported = new ArrayList<>();
        HubsAdapter adapter = new HubsAdapter();
        adapter.setConnectionListener((hubId, device) -> {
            reported.add(hubId);
            reported.add(device);
        });
        list.setAdapter(adapter);
        adapter.submitList(Arrays.asList(HubsDescriptionEntity.builder()
                .setDescription("Hubs pass on the readings.").setLinkText("Hubs").build(), hub));
        // layout() idles the main looper before it measures, so any work the submitted list posted
        // there is done before rows are created.
        layout(list);

        // Child 0 is the description card and child 1 is the hub row, so the hub's title and
        // devices are read from index 1.
        assertEquals(2, list.getChildCount());
        assertEquals("Boat hub", ((TextView) list.getChildAt(1).findViewById(R.id.recycler_title)).getText().toString());
        RecyclerView devices = list.getChildAt(1).findViewById(R.id.recycler_list);
        // The device list nested in the hub row has no child views until it gets a layout pass of
        // its own.
        layout(devices);
        SwitchCompat shown = devices.getChildAt(0).findViewById(R.id.row_switch);
        assertTrue(shown.isChecked());

        // The device was built with isShown true, so this click turns the switch off and fires the
        // listener once.
        shown.performClick();

        assertEquals(Arrays.asList(HubDeviceId.of(7L), voltmeter), reported);
    }

    /**
     * Without a measure and layout pass, RecyclerView creates no child views and getChildCount
     * stays 0. The pass uses a fixed 1080 by 1920 EXACTLY size, and the main looper is idled
     * before and after it so that posted work runs around the pass.
     */
    private static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
