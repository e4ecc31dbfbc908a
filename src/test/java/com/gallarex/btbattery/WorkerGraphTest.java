/*
 * Builds each named sync worker class with app.injectedApp as the worker factory. Each build must
 * return an instance of exactly that class, so a class the factory cannot build, or builds as
 * another type, makes the test fail. Class.forName and asSubclass also make it fail if a name no
 * longer resolves to a ListenableWorker.
 */
package com.gallarex.btbattery;

import static org.junit.Assert.assertEquals;

import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WorkManager builds the server-sync workers through the application's worker factory, from the
 * graph: each class name the factory map holds yields that worker with its dependencies.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerGraphTest {

    @Test
    public void theAppsWorkerFactoryBuildsEachSyncWorker() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        for (String name : new String[] {
                "com.gallarex.btbattery.services.realtime_data.DataClearHubIdUnattendedWorker",
                "com.gallarex.btbattery.services.realtime_data.DataCreateEmptySnapshotWorker",
                "com.gallarex.btbattery.services.realtime_data.DataFetchHubIdWorker",
                "com.gallarex.btbattery.services.realtime_data.DataReceivingWorker",
                "com.gallarex.btbattery.services.realtime_data.DataSendingWorker"}) {
            // asSubclass throws ClassCastException for a class that does not extend
            // ListenableWorker.
            Class<? extends ListenableWorker> type = Class.forName(name).asSubclass(ListenableWorker.class);
            ListenableWorker worker = TestListenableWorkerBuilder.from(app, type).setWorkerFactory(app.injectedApp).build();
            // Comparing the classes for equality, rather than using instanceof, also rejects a
            // subclass or substitute.
            assertEquals(type, worker.getClass());
        }
    }
}
