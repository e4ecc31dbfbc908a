package com.gallarex.btbattery.services.voltmeter.stats;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.dao.AppDatabase;
import com.gallarex.btbattery.services.common.stats.StatisticCleanupWorker;

import cleanup.CleanupTask;

/**
 * Scheduled maintenance that removes old voltmeter statistics.
 */
public final class VoltmeterStatisticCleanupWorker extends StatisticCleanupWorker {

    /**
     * @param context Application context.
     * @param workerParams Worker configuration.
     */
    public VoltmeterStatisticCleanupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Supplies the task the base worker runs: the report generator plus the voltmeter statistic
     * DAO, which both lists and rewrites the statistics, so it fills both of the task's DAO slots.
     */
    @Override
    protected Runnable createCleanupTask(MainApplication application) {

        AppDatabase db = application.getDatabase();

        return new CleanupTask(application.getReportGenerator(), db.getVoltmeterDao(),  db.getVoltmeterDao());
    }

}
