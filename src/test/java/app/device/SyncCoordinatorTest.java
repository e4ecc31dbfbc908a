package app.device;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.connection.SessionRegistry;
import app.events.TimeRangeEvent;
import app.protocol2.DataEntry;
import com.gallarex.btbattery.dao.DatabaseHolder;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.time.LocalTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.Fakes;

/**
 * Keeping the stored settings in step with the devices: a Peldevik's load timer as its session
 * reports it replaces the stored one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SyncCoordinatorTest {

    @Test
    public void aReportedLoadTimerIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        ControllerStore controllers = holder.createMultiplexedRepository();
        PeldevikController controller = controllers.withSettings(PeldevikController.builder().identifier("").friendlyName("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress("00:11:22:33:44:55")
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build(), PeldevikControllerSettings.newBuilder().build());
        SyncCoordinator coordinator = new SyncCoordinator(controllers, holder.createReadingRepository(),
                holder.createTrendRepository(),
                Fakes.proxy(SessionRegistry.class, (name, args) -> name.equals("getSession") ? controller : null));

        coordinator.send(new TimeRangeEvent(DataEntry.LogEntry.create(1, controller.getPhysicalDevice(), controller),
                1000L, 1, LocalTime.of(18, 0), LocalTime.of(6, 30)));

        PeldevikControllerSettings stored = controllers.tryGet(controller.getLogicalId()).get();
        assertEquals(1, stored.getLoadPortControlType());
        assertEquals(LocalTime.of(18, 0), stored.getTimerOnTime());
        assertEquals(LocalTime.of(6, 30), stored.getTimerOffTime());
    }
}
