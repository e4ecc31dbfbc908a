/*
 * Starts the app through KnownDevices with a PeldevikStandIn added as a Peldevik, then sends the
 * stats poll broadcast to PollingBroadcastReceiver. It waits until the license store holds an
 * energy snapshot for that device's logical id. The first stored snapshot must hold zero consumed
 * and zero generated energy.
 */
package app.stats;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.energy.EnergySnapshot;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.services.PollingBroadcastReceiver;
import com.gallarex.btbattery.stubs.ble.PeldevikStandIn;

import device.PhysicalDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.KnownDevices;
import testsupport.Looping;

/**
 * Energy statistics collection in the running app: the stats alarm's poll reads a connected
 * charge controller's energy counters into the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsCollectionTest {

    @Test
    public void statsPollStoresTheControllersCounters() {
        MainApplication app = KnownDevices.app();
        String id = KnownDevices.add(new PeldevikStandIn("C0:00:00:00:05:21", "Peldevik", false), PhysicalDeviceType.Peldevik)
                .get(0).getLogicalId();

        // What the stats alarm delivers.
        app.sendBroadcast(new Intent(app, PollingBroadcastReceiver.class).setAction("com.gallarex.multidevices.timer.ACTION_POLL_STATS"));
        // The poll completes asynchronously; Looping.until waits for the snapshot to exist before
        // it is read.
        Looping.until(() -> app.getLicenseStore().findController(id).isPresent());

        EnergySnapshot first = (EnergySnapshot) app.getLicenseStore().findController(id).get();
        assertEquals(0, first.getConsumedEnergy());
        assertEquals(0, first.getGeneratedEnergy());
    }
}
