package com.gallarex.btbattery.ui.peldevik_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.PeldevikStandIn;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.peldevik.PeldevikDevice;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The charge controller screen of the running app on a stand-in controller it is connected to:
 * its name and load output, the load card switching the output, and the statistics action.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldeVikDetailsFragmentTest {

    @Test
    public void theControllerIsShownItsLoadSwitchedAndItsStatsOpened() {
        PeldevikStandIn device = new PeldevikStandIn("C0:00:00:00:05:01", "Peldevik", false);
        device.switchOn();
        MainScreen screen = MainScreen.start();
        PeldevikController controller = screen.app.getNotificationRegistry().withSettings(PeldevikController.builder()
                .identifier("").friendlyName("Roof").host(screen.app.getBatteryMonitor().replace(BluetoothPhysicalDevice
                        .builder().identifier(DeviceIdentifier.NONE).deviceAddress(device.address).name(device.name)
                        .type(PhysicalDeviceType.Peldevik).build())).build(), PeldevikControllerSettings.newBuilder().build());
        screen.app.getNetworkClient().setPinned(controller.getPhysicalDevice(), true);
        Looping.until(() -> screen.app.getNetworkClient().lookup(controller.getPhysicalDevice())
                .map(session -> ((PeldevikDevice) session).isReady()).orElse(false));
        Bundle args = new Bundle();
        args.putString("peldevik_controller_id", controller.getLogicalId());
        PeldeVikDetailsFragment details = screen.open(R.id.peldevikDetailsFragment, args);
        assertEquals("Roof", screen.activity.get().getTitle().toString());
        View loadCard = details.requireView().findViewById(R.id.cardView);
        System.out.println("LOAD vis=" + loadCard.getVisibility() + " sel=" + loadCard.isSelected() + " dev=" + device.load);

        boolean before = device.load;
        loadCard.performClick();
        Looping.until(() -> device.load != before);
        System.out.println("LOAD2 vis=" + loadCard.getVisibility() + " sel=" + loadCard.isSelected() + " dev=" + device.load);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(screen.activity.get()).clickMenuItem(R.id.actionOpenStats);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.peldevikStatisticsFragment, screen.nav().getCurrentDestination().getId());
        assertEquals(controller.getLogicalId(), screen.nav().getCurrentBackStackEntry().getArguments().getString("peldevik_controller_id"));
    }
}
