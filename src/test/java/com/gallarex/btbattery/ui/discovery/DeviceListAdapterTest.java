/*
 * Builds a bare RecyclerView in a plain AppCompatActivity, gives DeviceListAdapter two entities
 * and reads the bound rows. One entity is idle with a name and details; the other is Connecting
 * and its supplier says it will ask for pairing. layout idles the main looper and measures and
 * lays out the list at a fixed size, since rows exist as children only after layout. text reads a
 * row's TextView by id.
 */
package com.gallarex.btbattery.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;

import app.devices3.ConnectionState;
import app.devices3.DiscoveredDeviceEntity;
import app.reflect.SignalStrength;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The discovery list: each found device shows its name and details, except while it connects and
 * asks for pairing, when the pairing request is shown instead; a tap hands the device on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceListAdapterTest {

    @Test
    public void connectingDeviceThatPairsShowsThePairingRequest() {
        // A plain activity is enough, because the adapter needs no app screen around it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme is applied before any row is inflated.
        activity.setTheme(R.style.Theme_BtBattery);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        DeviceListAdapter adapter = new DeviceListAdapter();
        List<DiscoveredDeviceEntity> tapped = new ArrayList<>();
        // Each tapped entity is collected, so the test can check which one the tap handed on.
        adapter.setListener(tapped::add);
        list.setAdapter(adapter);
        // No connection state is set, so this row shows its normal text.
        DiscoveredDeviceEntity idle = DiscoveredDeviceEntity.builder().uniqueId("a").name("Starter battery")
                .details("SmartBat, 12 V").signalStrength(SignalStrength.HighSignal).build();
        // Connecting together with a supplier that answers true is the case that swaps in the
        // pairing request.
        DiscoveredDeviceEntity pairing = DiscoveredDeviceEntity.builder().uniqueId("b").name("Boost")
                .details("Peldevik Boost").connectionState(ConnectionState.Connecting)
                .willRequestPairingOnConnection(() -> true).build();

        adapter.submitList(Arrays.asList(idle, pairing));
        // Rows become children only after layout.
        layout(list);

        // The device name goes into progress_subtitle and the details into progress_title.
        assertEquals("Starter battery", text(list.getChildAt(0), R.id.progress_subtitle));
        assertEquals("SmartBat, 12 V", text(list.getChildAt(0), R.id.progress_title));
        // The pairing row's title carries the pairing request in place of its details.
        assertEquals(activity.getString(R.string.pairing_request), text(list.getChildAt(1), R.id.progress_title));
        list.getChildAt(1).performClick();
        // The tap hands on the entity bound to the row, even while the row shows the pairing
        // request.
        assertEquals(Arrays.asList(pairing), tapped);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        // Runs pending main-looper work so the submitted list reaches the adapter before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Exact 1080 by 1920 specs give the list a fixed size, large enough for both rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        // Lets work posted during layout run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
