/*
 * Checks AmperageStatisticCleanupTask on a real Robolectric database at SDK 35. One Peldevik
 * controller is stored through ControllerStore, and two amperage readings are saved for it, three
 * days and one hour before now. The task runs once, and only the newer reading, 7, may remain.
 */
package cleanup;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.braromex.ProfileWriter;
import app.controller.db.PeldevikGroupDao;
import app.controller.db.SnapshotRecord;

import com.gallarex.btbattery.dao.AppDatabase;
import com.gallarex.btbattery.dao.DatabaseHolder;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The periodic cleanup drops a controller's amperage readings older than the retention period
 * and keeps the newer ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AmperageStatisticCleanupTaskTest {

    @Test
    public void removesReadingsOlderThanRetentionAndKeepsNewerOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        // Controller settings and readings come from separate repositories of the same holder, so
        // they share one database.
        ControllerStore controllers = holder.createMultiplexedRepository();
        // The controller is saved with an empty identifier, and the logical id it gets back is the
        // key for its readings.
        String controller = controllers.withSettings(PeldevikController.builder()
                .identifier("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress("AA:BB:CC:DD:EE:0E")
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build(), PeldevikControllerSettings.newBuilder().build()).getLogicalId();
        ProfileWriter readings = holder.createPeldevikRepository();
        // Both ages are taken from the wall clock, so the test passes only if the retention period
        // falls between one hour and three days.
        long now = System.currentTimeMillis();
        readings.saveRecord(controller, now - TimeUnit.DAYS.toMillis(3), 4);
        readings.saveRecord(controller, now - TimeUnit.HOURS.toMillis(1), 7);

        AppDatabase db = holder.getDatabase();
        // The same DAO fills both DAO parameters, and run is called directly with no scheduling.
        new AmperageStatisticCleanupTask(controllers, db.getPeldevikGroupDao(), db.getPeldevikGroupDao()).run();

        PeldevikGroupDao dao = db.getPeldevikGroupDao();
        // Long.MAX_VALUE as the upper bound returns every snapshot left for the controller.
        List<SnapshotRecord> left = dao.getSnapshotsUpTo(controller, Long.MAX_VALUE);
        assertEquals(1, left.size());
        // The DAO maps the amperage column into endTime.
        assertEquals(7, left.get(0).endTime);
    }
}
