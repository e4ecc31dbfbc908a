/*
 * Concrete cleanup worker that gives the base worker an AmperageStatisticCleanupTask built from
 * the application's notification registry and the peldevik group DAO.
 */
package com.gallarex.btbattery.services.peldevik_group.stats;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.dao.AppDatabase;
import com.gallarex.btbattery.services.common.stats.StatisticCleanupWorker;

import cleanup.AmperageStatisticCleanupTask;

public final class PeldevikAmperageStatisticCleanupWorker extends StatisticCleanupWorker {
    public PeldevikAmperageStatisticCleanupWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    protected Runnable createCleanupTask(MainApplication app) {
        // The database is fetched on each run, after the base worker has confirmed that bootstrap
        // completed.
        AppDatabase db = app.getDatabase();
        // The task reads and deletes the amperage statistics through the one DAO that holds them.
        return new AmperageStatisticCleanupTask(app.getNotificationRegistry(), db.getPeldevikGroupDao(), db.getPeldevikGroupDao());
    }
}
