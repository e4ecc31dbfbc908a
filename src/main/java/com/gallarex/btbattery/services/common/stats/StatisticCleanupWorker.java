/*
 * Base WorkManager worker that runs a cleanup Runnable supplied by a subclass, but only once the
 * application's multiplexer service future has completed; until then it asks for a retry. doWork
 * checks that readiness, builds the task through createCleanupTask and runs it synchronously on
 * the worker thread. An interrupt seen after the run maps to retry and a normal finish maps to
 * success. Exceptions are logged and rethrown.
 */
package com.gallarex.btbattery.services.common.stats;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallarex.btbattery.MainApplication;

import logging.Logger2;

public abstract class StatisticCleanupWorker extends Worker {

    public StatisticCleanupWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        MainApplication app = MainApplication.from(getApplicationContext());
        // Returning retry lets WorkManager reschedule the work with its backoff instead of running
        // the cleanup before bootstrap has finished.
        if (!app.getMultiplexerService().getFuture().isDone()) {
            Logger2.forTag("cleanup_worker").info("Application bootstrap is not completed yet, schedule retry");
            return ListenableWorker.Result.retry();
        }
        try {
            Logger2.forTag("cleanup_worker").info("Starting cleanup worker...");
            createCleanupTask(app).run();
            Logger2.forTag("cleanup_worker").info("Succeeded cleanup worker");
            // An interrupt flag set while the task ran means the work was stopped, so retry asks
            // for another run rather than reporting success.
            if (Thread.currentThread().isInterrupted()) {
                return ListenableWorker.Result.retry();
            } else {
                return ListenableWorker.Result.success();
            }
        } catch (Exception e) {
            Logger2.forTag("cleanup_worker").error(e, "Failure during cleaning");
            // Rethrowing lets the exception leave doWork; the finally block still logs the finish
            // first.
            throw e;
        } finally {
            Logger2.forTag("cleanup_worker").info("Finished cleanup worker");
        }
    }

    /**
     * Called on every doWork that passes the readiness check, so each run gets a task built at
     * that moment.
     */
    protected abstract Runnable createCleanupTask(MainApplication app);
}
