/*
 * Sets up WorkManager's test instance with a synchronous executor, builds a DataWorkScheduler
 * around it and calls onDisconnect twice for a battery with id 8. The scheduler gets WorkManager
 * through a supplier, plus adapters that turn ListenableFuture and Operation results into Rx
 * Single and Completable. The check reads the unique work named after the device id and expects
 * one entry that is still enqueued.
 */
package com.gallarex.btbattery.services.realtime_data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Configuration;
import androidx.work.Operation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.common.util.concurrent.ListenableFuture;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import io.reactivex.Completable;
import io.reactivex.Single;

import java.time.Duration;
import java.util.List;
import java.util.function.Function;

import remote.DataStore;
import testsupport.Fakes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Scheduling sync work: when a device goes out of reach its data is to be sent later, so one
 * constrained sending work is enqueued under the device's name, and a second disconnect keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataWorkSchedulerTest {

    @Test
    public void disconnectEnqueuesOneConstrainedSending() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // SynchronousExecutor makes WorkManager run its internal tasks on the calling thread, so
        // each enqueue is recorded by the time onDisconnect returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder()
                .setMinimumLoggingLevel(Log.DEBUG).setExecutor(new SynchronousExecutor()).build());
        WorkManager workManager = WorkManager.getInstance(context);
        // These adapters let the scheduler wait on WorkManager results in Rx; an operation's
        // Completable finishes when its result future does.
        Function<ListenableFuture<?>, Single<?>> futures = future -> Single.fromFuture(future);
        Function<Operation, Completable> operations = operation -> Completable.fromFuture(operation.getResult());
        DataWorkScheduler scheduler = new DataWorkScheduler(Fakes.proxy(DataStore.class, null),
                Fakes.proxy(DeviceRepository.class, null), ProcessLifecycleOwner.get(), () -> workManager,
                futures, operations, Duration.ofMinutes(1), Duration.ofHours(1), Duration.ofMinutes(5),
                Duration.ofMinutes(15));
        PhysicalDevice battery = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(8L))
                .deviceAddress("AA:BB:CC:DD:EE:08").type(PhysicalDeviceType.ValbeVex).build();

        scheduler.onDisconnect(battery);
        // The second disconnect for the same device must leave the single work under the unique
        // name, not add another.
        scheduler.onDisconnect(battery);

        // The unique work name ends in the device id value 8, and the query returns every work
        // info kept under that name.
        List<WorkInfo> works = workManager.getWorkInfosForUniqueWork("device.send.data.once.8").get();
        assertEquals(1, works.size());
        // ENQUEUED shows the work is waiting and has not run, even though the executor is
        // synchronous.
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState());
    }
}
