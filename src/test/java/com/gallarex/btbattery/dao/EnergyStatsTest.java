/*
 * Stores a charge controller, then writes energy counters and stats for it through the analytics
 * repository. Two snapshots for one controller leave only the later one. Three half-hour stats
 * records come back as daily totals: two an hour apart form one day, and one 48 hours later forms
 * another.
 */
package com.gallarex.btbattery.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.energy.EnergySnapshot;
import app.energy.EnergyStats;
import app.energy.StatsApi;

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
 * A charge controller's energy: the latest counters kept once per controller, and the collected
 * stats summed per day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EnergyStatsTest {

    /**
     * A fixed millisecond instant; the test needs it and one hour later to fall on the same day,
     * and 48 hours later on a different one.
     */
    private static final long NOON = 1781524800000L;
    private static final long HOUR = 3_600_000L;

    /**
     * Each record spans half an hour and generates twice what it consumes, so a day of 10 and 20
     * consumed sums to 30 consumed and 60 generated.
     */
    private static EnergyStats stats(long first, long consumed) {
        return EnergyStats.builder().controllerId("").firstTimestamp(first).lastTimestamp(first + HOUR / 2)
                .consumedEnergy(consumed).generatedEnergy(2 * consumed).build();
    }

    @Test
    public void countersAreKeptOnceAndStatsSummedPerDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        // The stats are keyed by this controller's logical id, so the controller is stored first.
        String controller = ((ControllerService) holder.createMultiplexedRepository()).withSettings(PeldevikController.builder()
                .identifier("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress("AA:BB:CC:DD:EE:0D")
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build(), PeldevikControllerSettings.newBuilder().build()).getLogicalId();
        StatsApi energy = holder.createAnalyticsRepository();

        energy.updateEnergySnapshot(controller, EnergySnapshot.builder().controllerId(controller).timestamp(NOON).consumedEnergy(5).generatedEnergy(6).build());
        energy.updateEnergySnapshot(controller, EnergySnapshot.builder().controllerId(controller).timestamp(NOON + HOUR).consumedEnergy(7).generatedEnergy(8).build());
        // Only the later snapshot remains: timestamp NOON plus one hour and consumed 7, not the
        // first one's 5.
        EnergySnapshot latest = (EnergySnapshot) energy.findController(controller).get();
        assertEquals(NOON + HOUR, latest.getTimestamp());
        assertEquals(7, latest.getConsumedEnergy());

        energy.updateEnergyStats(controller, stats(NOON, 10));
        energy.updateEnergyStats(controller, stats(NOON + HOUR, 20));
        energy.updateEnergyStats(controller, stats(NOON + 48 * HOUR, 40));
        // All three records start at or after NOON, so the query from NOON returns both days,
        // earliest first.
        List<EnergyStats> daily = energy.getEnergySnapshots(controller, NOON);

        assertEquals(2, daily.size());
        // 10 plus 20 from the two records of the first day.
        assertEquals(30, daily.get(0).getConsumedEnergy());
        assertEquals(60, daily.get(0).getGeneratedEnergy());
        // The day keeps the earliest first timestamp of its records.
        assertEquals(NOON, daily.get(0).getFirstTimestamp());
        // The record 48 hours later is a day of its own, holding only its 40.
        assertEquals(40, daily.get(1).getConsumedEnergy());
    }
}
