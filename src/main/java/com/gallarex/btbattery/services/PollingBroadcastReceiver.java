/*
 * Receives alarm and system broadcasts and turns them into asynchronous work held open by goAsync
 * and a partial wake lock. After the superclass handling, onReceive skips package-replaced
 * broadcasts and anything that arrives before the controller's future is done. It then chooses a
 * task by action: a normal poll, a stats collection, or rescheduling for time, timezone, boot and
 * exact-alarm permission changes. runAsync holds a wake lock for the life of the task's
 * subscription, finishes the pending result when the task terminates, and swallows any error.
 * Stats collection runs on the main thread, has a 10-second timeout and logs each step.
 */
package com.gallarex.btbattery.services;

import static logging.Logger.tagged;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import androidx.core.content.ContextCompat;

import app.bluetooth.GeneralDeviceException;
import app.bluetooth.NotConnectedException;

import app.stats.StatsHandler;
import app.stats.StatsSource;

import app.ui.base.MainThreadExecutor;

import io.reactivex.disposables.Disposable;

import collect.EnumSets;

import java.util.Objects;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import io.reactivex.Completable;
import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.exceptions.CompositeException;

@SuppressWarnings("NotNullFieldNotInitialized")
public class PollingBroadcastReceiver extends InjectingPollingReceiver {

   /**
    * This class never assigns these fields, yet onReceive and the tasks dereference them, so they
    * must be non-null before a matching broadcast arrives.
    */
   protected StatsSource statsCollector;
   protected StatsHandler statsReset;
   protected PollingController controller;
   protected SubscriptionHolder pollTasks;

   /**
    * The exact-alarm permission action is added only on S and later, where that constant exists.
    */
   private final Set<String> rescheduleActions;

   public PollingBroadcastReceiver() {
      EnumSets.EnumSetBuilder<String> intentBuilder = EnumSets.builder();
      intentBuilder.add(Intent.ACTION_TIME_CHANGED);
      intentBuilder.add(Intent.ACTION_TIMEZONE_CHANGED);
      intentBuilder.add(Intent.ACTION_BOOT_COMPLETED);
      if (VERSION.SDK_INT >= VERSION_CODES.S) {
         intentBuilder.add(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED);
      }
      rescheduleActions = intentBuilder.build();
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      super.onReceive(context, intent);
      // Returns before the bootstrap check, so an update broadcast only logs and never starts
      // work.
      if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
         tagged("polling_alarm").info("Application has been updated and auto-started");
         return;
      }
      // Broadcasts that arrive before the future completes are dropped and not retried here.
      if (!controller.getFuture().isDone()) {
         tagged("polling_alarm").warnOne("Application bootstrap is not completed yet, ignoring " +
               "action: %s", intent.getAction());
         return;
      }
      Supplier<Completable> request;
      // The stats branch returns on its own because collectStats already calls runAsync.
      if ("com.gallarex.multidevices.timer.ACTION_POLL".equals(intent.getAction())) {
         tagged("polling_alarm").debug("Background interval timer (normal poll) has triggered");
         request = this::pollNormal;
      } else if ("com.gallarex.multidevices.timer.ACTION_POLL_STATS".equals(intent.getAction())) {
         tagged("polling_alarm").debug("Background interval timer (peldevik stats poll) " +
               "has triggered");
         collectStats(context, statsCollector);
         return;
      } else if (rescheduleActions.contains(intent.getAction())) {
         tagged("polling_alarm").debug("Reschedule interval timers due to %s", intent.getAction());
         request = this::rescheduleTimers;
      } else {
         return;
      }
      runAsync(context, request);
   }

   private void collectStats(Context context, StatsSource stats) {
      runAsync(context, () -> buildStatsCollection(stats));
   }

   private void runAsync(Context context, Supplier<Completable> request) {
      // goAsync must be called inside onReceive, and the returned result must be finished later or
      // the broadcast stays pending.
      BroadcastReceiver.PendingResult pendingResult = goAsync();
      Completable operation = runWithWakeLock(context, request).cache();
      // doOnTerminate comes before onErrorComplete, so finish runs on success and on error. The
      // error is then swallowed, so the bare subscribe never receives it. A task that never
      // terminates never finishes the broadcast.
      operation.doOnTerminate(pendingResult::finish).onErrorComplete().subscribe();
   }

   private Completable pollNormal() {
      return pollTasks.getStatus();
   }

   private Completable rescheduleTimers() {
      // merge runs both sources and completes when both have: the rescheduled result and the stats reset.
      return Completable.mergeArray(pollTasks.getResult(),
            Completable.fromAction(this::resetStats)
      );
   }

   private void resetStats() {
      statsReset.onReset();
   }

   private static Completable runWithWakeLock(Context context,
         Supplier<Completable> request) {
      // The lock is acquired again for each subscription and released on termination or disposal.
      // With eager set to false it is released only after the terminal event has gone downstream.
      Completable operation = Completable.using(
            () -> acquireWakeLock(context),
            r -> supplyWithLock(request, r),
            PollingBroadcastReceiver::releaseWakeLock,
            false
      );
      return operation;
   }

   private static Completable supplyWithLock(Supplier<Completable> request,
         WakeLock wakeLock) {
      // If the supplier throws, for example from requireNonNull in buildStatsCollection, using
      // turns the exception into an error and still releases the lock.
      return request.get();
   }

   private static WakeLock acquireWakeLock(Context context) {
      PowerManager powerService = ContextCompat.getSystemService(context, PowerManager.class);
      Objects.requireNonNull(powerService);
      WakeLock wakeLock = powerService.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
            "com.example.multidevices:polling"
      );
      tagged("polling_alarm").debug("Acquiring operation wake lock %s", wakeLock);
      // Acquired without a timeout, so the lock is held until releaseWakeLock runs.
      wakeLock.acquire();
      return wakeLock;
   }

   private static void releaseWakeLock(WakeLock wakeLock) {
      tagged("polling_alarm").debug("Releasing operation wake lock %s", wakeLock);
      wakeLock.release();
   }

   private static Completable buildStatsCollection(StatsSource stats) {
      Objects.requireNonNull(stats);
      // defer calls collect only on subscription, on the main-thread executor. After 10 seconds
      // timeout raises a TimeoutException, which logCollectFailure logs as a warning.
      return Completable.defer(stats::collect)
            .subscribeOn(Schedulers.from(MainThreadExecutor.mainThread()))
            .timeout(10, TimeUnit.SECONDS)
            .doOnError(PollingBroadcastReceiver::logCollectFailure)
            .doOnComplete(PollingBroadcastReceiver::logCollectSuccess)
            .doOnSubscribe(PollingBroadcastReceiver::logCollectStart)
            .doFinally(PollingBroadcastReceiver::logCollectFinish);
   }

   private static void logCollectStart(Disposable disposable) {
      tagged("polling_alarm").info("Starting peldevik collect worker...");
   }

   private static void logCollectFinish() {
      tagged("polling_alarm").info("Finished peldevik collect worker");
   }

   private static void logCollectSuccess() {
      tagged("polling_alarm").info("Succeeded to collect peldevik stats");
   }

   private static void logCollectFailure(Throwable e) {
      // Unpacks a CompositeException so each cause is classified separately. For example, two
      // causes log "Caught multiple failures: 2" and then one line each.
      Collection<Throwable> exceptions = e instanceof CompositeException
            ? ((CompositeException) e).getExceptions()
            : Collections.singleton(e);
      if (exceptions.size() > 1) {
         tagged("polling_alarm").warnOne("Caught multiple failures: %d", exceptions.size());
      }
      for (Throwable ex : exceptions) {
         // Timeouts, disconnections, device errors and I/O errors are logged as warnings with the
         // message only; anything else is logged as an error with its stack trace.
         if (ex instanceof TimeoutException ||
            ex instanceof NotConnectedException ||
            ex instanceof GeneralDeviceException ||
            ex instanceof IOException
         ) {
            tagged("polling_alarm").warn("Failed to collect peldevik stats: %s", ex.getMessage());
         } else {
            tagged("polling_alarm").error(ex, "Failed to collect peldevik stats");
         }
      }
   }
}
