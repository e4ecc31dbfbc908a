/*
 * Stores amperage readings for two controllers through the Peldevik reading repository and reads
 * them back for a group with a start time. loadRecords takes a group id, the member logical ids
 * and the start time, and returns one AmperageStats per minute, labelled with that group id. The
 * test stores one reading per controller in the same minute and one earlier reading that must be
 * left out.
 */
package app.devicesync;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.braromex.ProfileWriter;
import app.energy.AmperageStats;

import com.gallarex.btbattery.dao.DatabaseHolder;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Amperage readings of a controller group, stored per controller and read back summed per minute.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReadingStoreTest {

    /**
     * Stores a controller on a Peldevik host at the given address with default settings and
     * returns the logical id of the stored controller.
     */
    private static String storeController(ControllerService controllers, String address) {
        return controllers.withSettings(PeldevikController.builder()
                .identifier("")
                .host(BluetoothPhysicalDevice.builder()
                        .identifier(DeviceIdentifier.NONE)
                        .deviceAddress(address)
                        .name("Peldevik")
                        .type(PhysicalDeviceType.Peldevik)
                        .build())
                .build(), PeldevikControllerSettings.newBuilder().build()).getLogicalId();
    }

    @Test
    public void readingsOfTheGroupsControllersAreSummedPerMinute() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        // The multiplexed repository is cast to ControllerService because storeController takes
        // that type.
        ControllerService controllers = (ControllerService) holder.createMultiplexedRepository();
        String first = storeController(controllers, "AA:BB:CC:DD:EE:09");
        String second = storeController(controllers, "AA:BB:CC:DD:EE:0A");
        ProfileWriter readings = holder.createPeldevikRepository();

        // Arguments are the controller id, the timestamp and the amperage.
        readings.saveRecord(first, 120_000, 3);
        readings.saveRecord(second, 130_000, 5);
        // Before the start time: left out.
        readings.saveRecord(first, 50_000, 7);

        // Worked case: with a start of 60_000, the reading at 50_000 is left out, while the
        // readings at 120_000 and 130_000 fall in the minute starting at 120_000, so one row with
        // 3 + 5 = 8 is expected.
        List<AmperageStats> stats = readings.loadRecords("group-1", List.of(first, second), 60_000);

        assertEquals(1, stats.size());
        // The row carries the group id passed to loadRecords; no group is stored under that id.
        assertEquals("group-1", stats.get(0).getGroupId());
        assertEquals(120_000, stats.get(0).getTimestamp());
        assertEquals(8, stats.get(0).getAmperage());
    }
}
