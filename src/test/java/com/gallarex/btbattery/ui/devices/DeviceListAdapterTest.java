/*
 * Builds a bare activity holding a RecyclerView by hand instead of starting the whole app, binds
 * one voltmeter through DeviceListAdapter, lays the list out at a fixed size and checks the card's
 * title and the long-press callback. The listener appends the device and then its position to one
 * list, so the assertions read them by index.
 */
package com.gallarex.btbattery.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;

import app.battery.ConnectionState;
import app.fenvivio.Device;
import app.fenvivio.VoltmeterDevice;
import app.reflect.SignalStrength;
import app.voltmeter3.BatteryState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ranges.VoltageStatsPeriod;

/**
 * The home screen's device list: each device gets the card of its kind with its name, and a long
 * press on a card hands that device and its position to the screen, which starts the selection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceListAdapterTest {

    @Test
    public void voltmeterCardShowsItsNameAndLongPressSelectsIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme goes on before any card is inflated, since the cards are built from this
        // activity's context.
        activity.setTheme(R.style.Theme_BtBattery);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        DeviceListAdapter adapter = new DeviceListAdapter(activity.getResources());
        List<Object> pressed = new ArrayList<>();
        adapter.setLongClickListener((device, position) -> {
            pressed.add(device);
            pressed.add(position);
        });
        list.setAdapter(adapter);
        // Only the name is asserted; the other readings fill the fields the voltmeter card binds.
        VoltmeterDevice voltmeter = VoltmeterDevice.builder().setUniqueId("vm-1").setName("Cellar")
                .setNotificationShown(false).setSignalStrength(SignalStrength.HighSignal)
                .setConnectivityStatus(ConnectionState.ConnectedToBle).setVoltageFormatted("12.6 V")
                .setTypeFormatted("AGM").setCapacityFormatted("100 Ah").setStateOfCharge(80)
                .setDefinedStateOfCharge(true).setChargingState(BatteryState.StandBy)
                .setVoltageStats(Collections.emptyList()).setVoltageStatsPeriod(VoltageStatsPeriod.getDefault())
                .setHubSignalStrength(SignalStrength.NoSignal).setHubConnectivityStatus(ConnectionState.AwaitingBle)
                .build();

        adapter.submitList(Collections.<Device>singletonList(voltmeter));
        // A RecyclerView creates no children until it is measured and laid out, so the card exists
        // only after this.
        layout(list);

        // Child 0 is the item root of the only card; the card view sits inside it.
        View card = list.getChildAt(0).findViewById(R.id.cardView);
        assertEquals("Cellar", ((TextView) card.findViewById(app.ids.ResourceIdsC.title)).getText().toString());
        assertTrue(card.performLongClick());
        assertEquals(voltmeter, pressed.get(0));
        // The literal 0 boxes to an Integer, matching the position the listener stored for the
        // first item.
        assertEquals(0, pressed.get(1));
    }

    /**
     * The first idle lets the submitted list reach the adapter; 1080 by 1920 pixels is room for
     * the one card, and the last idle runs work posted during layout.
     */
    private static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
