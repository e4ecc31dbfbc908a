/*
 * Runs PeldevikStatsCollector against the real database that DatabaseHolder creates. The session
 * registry, device factory, commands and handler are Fakes.proxy lambdas. Two collect calls read
 * successive counters from the shared reading reference: the first leaves only a snapshot, and the
 * second stores the latest counters plus one difference record. The handler log confirms that each
 * collect completed.
 */
package app.stats;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.bluetooth.DeviceComponentFactory;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.connection.SessionRegistry;
import app.energy.EnergySnapshot;
import app.energy.EnergyStats;
import app.energy.StatsApi;
import app.peldevik.BatteryCommands;
import app.peldevik.EnergyStatistic;

import com.gallarex.btbattery.dao.DatabaseHolder;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Fakes;

/**
 * Energy statistics collection for a charge controller, into the app's database: the first read
 * only sets the baseline, later reads store the energy since the previous one (never negative).
 */
@RunWith(RobolectricTestRunner.class)
public class PeldevikStatsCollectorTest {

    /**
     * Base timestamp of the first reading; the second reading is HOUR (3,600,000 ms) later.
     */
    private static final long NOON = 1781524800000L;
    private static final long HOUR = 3_600_000L;

    private static EnergyStatistic counters(long timestamp, long consumed, long generated) {
        return EnergyStatistic.builder().timestamp(timestamp).consumedTotalEnergy(consumed).generatedTotalEnergy(generated).build();
    }

    @Test
    public void energySincePreviousReadIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        // get() blocks until the database is initialised, before any repository is used.
        holder.initializeAsync(null).get();
        // The controller is stored through the repository so that its logical id can key the
        // energy records.
        PeldevikController controller = ((ControllerService) holder.createMultiplexedRepository()).withSettings(PeldevikController.builder()
                .identifier("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress("AA:BB:CC:DD:EE:0D")
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build(), PeldevikControllerSettings.newBuilder().build());
        StatsApi energy = holder.createAnalyticsRepository();

        AtomicReference<EnergyStatistic> reading = new AtomicReference<>();
        // readSettings returns whatever reading holds at call time, so each collect sees the
        // counters set just before it.
        BatteryCommands session = Fakes.proxy(BatteryCommands.class,
                (name, args) -> name.equals("readSettings") ? Single.just(reading.get()) : null);
        DeviceComponentFactory factory = Fakes.proxy(DeviceComponentFactory.class,
                (name, args) -> name.equals("commandsFor") || name.equals("createConnectionTracker") ? session : null);
        // allSessions returns a new mutable list holding only the controller; getConfig supplies
        // the factory, whose commandsFor and createConnectionTracker both give the same session.
        SessionRegistry sessions = Fakes.proxy(SessionRegistry.class, (name, args) -> {
            if (name.equals("allSessions")) {
                return new ArrayList<>(Collections.singletonList(controller));
            }
            return name.equals("getConfig") ? factory : null;
        });
        List<String> handled = new ArrayList<>();
        StatsHandler handler = Fakes.proxy(StatsHandler.class, (name, args) -> {
            handled.add(name);
            return null;
        });
        PeldevikStatsCollector collector = new PeldevikStatsCollector(sessions, handler, energy);

        // Worked numbers: consumed goes from 1500 to 1800, which is +300; generated goes from 3000
        // to 2900, which is -100 and must be stored as 0.
        reading.set(counters(NOON, 1500, 3000));
        collector.collect().blockingAwait();
        reading.set(counters(NOON + HOUR, 1800, 2900));
        collector.collect().blockingAwait();

        // The latest snapshot holds the raw counters of the second read, not the differences.
        EnergySnapshot latest = (EnergySnapshot) energy.findController(controller.getLogicalId()).get();
        assertEquals(NOON + HOUR, latest.getTimestamp());
        assertEquals(1800, latest.getConsumedEnergy());
        assertEquals(2900, latest.getGeneratedEnergy());
        // Only one difference record lies after NOON - HOUR, because the first read set the
        // baseline and added none.
        List<EnergyStats> daily = energy.getEnergySnapshots(controller.getLogicalId(), NOON - HOUR);
        assertEquals(1, daily.size());
        assertEquals(300, daily.get(0).getConsumedEnergy());
        assertEquals(0, daily.get(0).getGeneratedEnergy());
        // The handler receives one onComplete per collect call.
        assertEquals(List.of("onComplete", "onComplete"), handled);
    }
}
