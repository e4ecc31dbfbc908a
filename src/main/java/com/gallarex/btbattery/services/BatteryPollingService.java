/*
 * Polls battery, controller and switcher sessions and multiplexer hubs, repeating each poll on a
 * main-looper Handler while the app is in foreground or any caller holds a foreground lock, and
 * relying on one shared AlarmManager broadcast timer otherwise. Each device and hub has an
 * iteration counter and a stored continuation runnable, both kept in maps. A finished poll runs
 * the continuation, which bumps the counter and schedules the next poll only while that runnable
 * is still registered. Registry and hub listeners reset, schedule or disable these chains, and any
 * expired session suspends all device scheduling until every expired session has recovered.
 * Lifecycle callbacks and lock changes go through runAndUpdateForegroundState, which switches
 * between handler and alarm scheduling when the combined foreground state flips.
 */
package com.gallarex.btbattery.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.os.HandlerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import valbevex.BatteryDevice;


import binding.ContentBinder;

import com.gallarex.btbattery.services.keeper.OngoingAliveKeeperForegroundService;

import app.bluetooth.DeviceComponentFactory;
import app.bluetooth.GeneralDeviceException;
import app.bluetooth.NotConnectedException;
import app.bluetooth.switcher.SwitcherController;

import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;

import app.peldevik.BatteryCommands;
import app.peldevik.BatteryController;

import util.PendingIntents;

import component.Component;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.exceptions.CompositeException;
import timber.log.Timber;

/**
 * The two listener fields and the lifecycle observer are registered in start() and removed in
 * stop(). All three work on the handler, maps and sets declared further down.
 */
public final class BatteryPollingService implements Component, SubscriptionHolder {
    /**
     * Delays between foreground iterations: 100 ms for smart batteries, 500 ms for SmartLiBms, 5 s
     * for peldevik controllers and 15 s for switchers. A hub's first iteration comes after 1 s,
     * later ones every 5 s. In background, the alarm uses 1 or 10 minutes.
     */
    private static final long valbeVexIntervalMillis = TimeUnit.MILLISECONDS.toMillis(100);
    private static final long smartLiBmsIntervalMillis = TimeUnit.MILLISECONDS.toMillis(500);
    private static final long peldevikIntervalMillis = TimeUnit.SECONDS.toMillis(5);
    private static final long switcherIntervalMillis = TimeUnit.SECONDS.toMillis(15);
    private static final long hubRetryDelayMillis = TimeUnit.SECONDS.toMillis(1);
    private static final long hubIntervalMillis = TimeUnit.SECONDS.toMillis(5);
    private static final long backgroundIntervalMillis = TimeUnit.MINUTES.toMillis(10);
    private static final long backgroundIdleIntervalMillis = TimeUnit.MINUTES.toMillis(1);
    /**
     * Categories accepted by isExcludedDevice; filled in the static block together with
     * smartDeviceSubtypes.
     */
    private static final Set<DeviceCategory> batteryDeviceTypes;
    /**
     * The constructor requires the process lifecycle owner, so onPause and onResume mark the whole
     * app leaving or entering foreground. Each change goes through runAndUpdateForegroundState, so
     * scheduling is not switched while a foreground lock already keeps the state unchanged.
     */
    private final LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onPause(LifecycleOwner owner) {
            Timber.tag("polling").d("App state is changed to background");
            runAndUpdateForegroundState(this::markBackground);
        }
        @Override
        public void onResume(LifecycleOwner owner) {
            Timber.tag("polling").d("App state is changed to foreground");
            runAndUpdateForegroundState(this::markForeground);
        }
        private void markBackground() {
            inForeground = false;
        }
        private void markForeground() {
            inForeground = true;
        }
    };
    /**
     * Physical types accepted; a session needs both its category in batteryDeviceTypes and its
     * type in this set.
     */
    private static final Set<PhysicalDeviceType> smartDeviceSubtypes;
    /**
     * Only Multiplexer hubs are handled. A change schedules the hub's next iteration. Expiry or
     * removal drops its queued callbacks, continuation and counter, so a poll still in flight
     * finds no runnable when it completes and the chain ends.
     */
    private final ListenerRegistry.EntryObserver multiplexerListener = (new ListenerRegistry.NoOpEntryObserver() {
        @Override
        public void onEntryChanged(PhysicalDevice hub) {
            if (hub.type() != PhysicalDeviceType.Multiplexer) {
                return;
            }
            // With no counter this posts iteration 0 after 1 s; with a live counter it posts after
            // 5 s in foreground or arms the alarm in background.
            scheduleHubIteration(hub);
        }
        @Override
        public void onEntryExpired(PhysicalDevice hub) {
            if (hub.type() != PhysicalDeviceType.Multiplexer) {
                return;
            }
            // A hub's handler callbacks use identifier() itself as their token, while both maps
            // use the string of identifier().getValue(). Each must be cleared with its own key.
            String hubDeviceKey = String.valueOf(hub.identifier().getValue());
            handler.removeCallbacksAndMessages(computeHubDeviceKey(hub));
            pendingRunnables.remove(hubDeviceKey);
            iterationCounts.remove(hubDeviceKey);
        }
        @Override
        public void onEntryRemoved(PhysicalDevice hub) {
            if (hub.type() != PhysicalDeviceType.Multiplexer) {
                return;
            }
            String hubDeviceKey = String.valueOf(hub.identifier().getValue());
            handler.removeCallbacksAndMessages(computeHubDeviceKey(hub));
            pendingRunnables.remove(hubDeviceKey);
            iterationCounts.remove(hubDeviceKey);
        }
    });
    /**
     * Added or created sessions start from scratch: queued callbacks, continuation and counter are
     * dropped and the id leaves the disabled set. An update schedules the next iteration. The
     * expiry flag moves the session into or out of the disabled set that gates all device
     * scheduling.
     */
    private final SessionRegistry.RegistryListener deviceListener = (new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onAdded(HostedDevice device) {
            if (isExcludedDevice(device)) {
                return;
            }
            handler.removeCallbacksAndMessages(computeDeviceKey(device));
            pendingRunnables.remove(device.getLogicalId());
            iterationCounts.remove(device.getLogicalId());
            // If this empties the disabled set, every pollable device and hub is rescheduled; this
            // device then has no counter, so it runs as iteration 0 at once.
            removeDisabledDevice(device);
        }
        @Override
        public void onCreated(HostedDevice device) {
            if (isExcludedDevice(device)) {
                return;
            }
            handler.removeCallbacksAndMessages(computeDeviceKey(device));
            pendingRunnables.remove(device.getLogicalId());
            iterationCounts.remove(device.getLogicalId());
            removeDisabledDevice(device);
        }
        @Override
        public void onUpdated(HostedDevice device) {
            if (isExcludedDevice(device)) {
                return;
            }
            // After onAdded or onCreated cleared the counter, the first update runs iteration 0
            // immediately.
            scheduleDeviceIteration(device);
        }
        @Override
        public void onStateChanged(HostedDevice device, boolean expired) {
            if (isExcludedDevice(device)) {
                return;
            }
            if (expired) {
                addDisabledDevice(device);
            } else {
                removeDisabledDevice(device);
            }
        }
    });
    private final Context context;
    private final Handler handler;
    /**
     * Device counters are keyed by logical id, hub counters by the string of
     * identifier().getValue(). A missing entry means iteration 0.
     */
    private final Map<Object, AtomicInteger> iterationCounts;
    /**
     * Continuations under the same keys. A completed poll reschedules only while its key is
     * present, so removing the entry ends that chain.
     */
    private final Map<Object, Runnable> pendingRunnables;
    /**
     * Logical ids of expired sessions. While the set is non-empty, scheduleDeviceIteration
     * schedules nothing.
     */
    private final Set<Object> disabledDeviceIds;
    /**
     * Callers holding foreground intervals. It is a concurrent set, unlike the other collections,
     * and any entry makes isForeground true.
     */
    private final Set<Object> foregroundLocks;
    private boolean inForeground;
    private final AlarmManager alarmManager;
    private final SessionRegistry deviceRepository;
    private final ListenerRegistry hubRepository;
    /**
     * Only chooses the alarm delay: true gives 1 minute, false 10 minutes.
     */
    private final BooleanSupplier foregroundSupplier;
    private final LifecycleOwner lifecycleOwner;

    public BatteryPollingService(Context context, AlarmManager alarmManager, SessionRegistry deviceRepository, ListenerRegistry hubRepository, BooleanSupplier foregroundSupplier, LifecycleOwner lifecycleOwner) {
        // Requires the process-wide lifecycle owner, so pause and resume describe the whole app
        // rather than one screen.
        Preconditions.checkArgument(lifecycleOwner instanceof ProcessLifecycleOwner);
        this.context = new ContextWrapper(context);
        this.alarmManager = alarmManager;
        this.deviceRepository = deviceRepository;
        this.hubRepository = hubRepository;
        this.foregroundSupplier = foregroundSupplier;
        this.lifecycleOwner = lifecycleOwner;
        // An async handler on the main looper, whose messages are not held back by synchronization
        // barriers. The tokens passed with postDelayed let callbacks be removed per device or per
        // hub.
        this.handler = HandlerCompat.createAsync(Looper.getMainLooper());
        this.iterationCounts = Maps.newHashMap();
        this.pendingRunnables = Maps.newHashMap();
        this.disabledDeviceIds = Sets.newHashSet();
        this.foregroundLocks = Sets.newConcurrentHashSet();
    }

    /**
     * True for every error except NotConnectedException and GeneralDeviceException. In the poll
     * chains this predicate decides which errors still let the next iteration run.
     */
    private static boolean isReportableHubError(Throwable throwable) {
        return !(throwable instanceof NotConnectedException) && !(throwable instanceof GeneralDeviceException);
    }

    private boolean hasDisabledDevices() {
        return !this.disabledDeviceIds.isEmpty();
    }

    /**
     * A session is excluded unless both its category and its physical type are in the two sets.
     * For example, a Switcher session of type SmartSwitcher passes, but a Switcher session of type
     * ValbeVex does not.
     */
    private boolean isExcludedDevice(HostedDevice device) {
        return !batteryDeviceTypes.contains(device.getCategory()) || !smartDeviceSubtypes.contains(device.getPhysicalDevice().type());
    }

    private static boolean isReportableBmsError(Throwable throwable) {
        return !(throwable instanceof NotConnectedException) && !(throwable instanceof GeneralDeviceException);
    }

    /**
     * Sessions with a null address are left out of getPollableDevices, so full passes and
     * scheduleAllIterations never reach them.
     */
    private static boolean hasDeviceAddress(HostedDevice device) {
        return device.getPhysicalDevice().deviceAddress() != null;
    }

    private boolean isIncludedDevice(HostedDevice device) {
        return !isExcludedDevice(device);
    }

    private static void logHubSignalFailure(Throwable throwable) {
        // Same split as the BMS and peldevik loggers, but without TimeoutException. Only the three
        // listed types are logged by message alone.
        if (!(throwable instanceof NotConnectedException) && !(throwable instanceof GeneralDeviceException) && !(throwable instanceof IOException)) {
            Timber.tag("polling").e(throwable, "Failed to poll hub signal");
        } else {
            Timber.tag("polling").e("Failed to poll hub signal: %s", throwable.getMessage());
        }
    }

    private static boolean isMultiplexerHub(PhysicalDevice hub) {
        return hub.type() == PhysicalDeviceType.Multiplexer;
    }

    /**
     * Unexpected errors are logged with their stack trace, while the three connection and I/O
     * types are logged with their message only.
     */
    private static void logBatteryPollFailure(Throwable throwable) {
        if (!(throwable instanceof NotConnectedException) && !(throwable instanceof GeneralDeviceException) && !(throwable instanceof IOException)) {
            Timber.tag("polling").e(throwable, "Failed to poll battery status");
        } else {
            Timber.tag("polling").e("Failed to poll battery status: %s", throwable.getMessage());
        }
    }

    private static boolean isReportableBatteryError(Throwable throwable) {
        return !(throwable instanceof NotConnectedException) && !(throwable instanceof GeneralDeviceException);
    }

    private static void logBmsPollFailures(Throwable throwable) {
        Collection failures;
        // A throwable of type CompositeException is expanded through getExceptions() into its individual failures; any
        // other throwable is handled as a single failure. The count is logged only when there is
        // more than one.
        if (throwable instanceof CompositeException) {
            CompositeException compositeFailure = (CompositeException) throwable;
            failures = compositeFailure.getExceptions();
        } else {
            failures = Collections.singleton(throwable);
        }
        if (failures.size() > 1) {
            Timber.tag("polling").w("Caught multiple failures: %d", failures.size());
        }
        // Besides the three types of the single-error loggers, TimeoutException also counts as
        // expected here and is logged without a stack trace.
        for (Throwable dependentFailure : (Collection<Throwable>) failures) {
            if (!(dependentFailure instanceof NotConnectedException) && !(dependentFailure instanceof GeneralDeviceException) && !(dependentFailure instanceof TimeoutException) && !(dependentFailure instanceof IOException)) {
                Timber.tag("polling").e(dependentFailure, "Failed to poll BMS status");
                continue;
            }
            Timber.tag("polling").e("Failed to poll BMS status: %s", dependentFailure.getMessage());
        }
    }

    /**
     * Same expansion as logBmsPollFailures; used by the Peldevik and BlackPeldevik read command.
     */
    private static void logPeldevikStatusFailures(Throwable throwable) {
        Collection failures;
        if (throwable instanceof CompositeException) {
            CompositeException compositeFailure = (CompositeException) throwable;
            failures = compositeFailure.getExceptions();
        } else {
            failures = Collections.singleton(throwable);
        }
        if (failures.size() > 1) {
            Timber.tag("polling").w("Caught multiple failures: %d", failures.size());
        }
        for (Throwable dependentFailure : (Collection<Throwable>) failures) {
            if (!(dependentFailure instanceof NotConnectedException) && !(dependentFailure instanceof GeneralDeviceException) && !(dependentFailure instanceof TimeoutException) && !(dependentFailure instanceof IOException)) {
                Timber.tag("polling").e(dependentFailure, "Failed to poll peldevik status");
                continue;
            }
            Timber.tag("polling").e("Failed to poll peldevik status: %s", dependentFailure.getMessage());
        }
    }

    /**
     * Same expansion again; used by the PeldevikBoost request.
     */
    private static void logPeldevikPollFailures(Throwable throwable) {
        Collection failures;
        if (throwable instanceof CompositeException) {
            CompositeException compositeFailure = (CompositeException) throwable;
            failures = compositeFailure.getExceptions();
        } else {
            failures = Collections.singleton(throwable);
        }
        if (failures.size() > 1) {
            Timber.tag("polling").w("Caught multiple failures: %d", failures.size());
        }
        for (Throwable dependentFailure : (Collection<Throwable>) failures) {
            if (!(dependentFailure instanceof NotConnectedException) && !(dependentFailure instanceof GeneralDeviceException) && !(dependentFailure instanceof TimeoutException) && !(dependentFailure instanceof IOException)) {
                Timber.tag("polling").e(dependentFailure, "Failed to poll peldevik status");
                continue;
            }
            Timber.tag("polling").e("Failed to poll peldevik status: %s", dependentFailure.getMessage());
        }
    }

    private static boolean isReportableSwitcherError(Throwable throwable) {
        return !(throwable instanceof NotConnectedException) && !(throwable instanceof GeneralDeviceException);
    }

    private static void logSwitcherPollFailure(Throwable throwable) {
        if (!(throwable instanceof NotConnectedException) && !(throwable instanceof GeneralDeviceException) && !(throwable instanceof IOException)) {
            Timber.tag("polling").e(throwable, "Failed to poll switcher status");
        } else {
            Timber.tag("polling").e("Failed to poll switcher status: %s", throwable.getMessage());
        }
    }

    private static boolean isReportablePeldevikError(Throwable throwable) {
        return !(throwable instanceof NotConnectedException) && !(throwable instanceof GeneralDeviceException);
    }

    /**
     * Continuation run after a poll completes. If onAdded or onCreated dropped the runnable, the
     * chain ends here. Otherwise the counter is raised before scheduling, so the next call is not
     * treated as iteration 0 and waits its interval or the alarm.
     */
    private void runDeviceIterationCheck(HostedDevice device) {
        if (this.pendingRunnables.containsKey(device.getLogicalId())) {
            getDeviceIterationCounter(device).incrementAndGet();
            scheduleDeviceIteration(device);
        }
    }

    private static boolean isReportablePeldevikControlError(Throwable throwable) {
        return !(throwable instanceof NotConnectedException) && !(throwable instanceof GeneralDeviceException);
    }

    /**
     * Hub counterpart; the presence check uses the string key captured when the runnable was
     * created.
     */
    private void runHubIterationCheck(String hubDeviceKey, PhysicalDevice hub) {
        if (this.pendingRunnables.containsKey(hubDeviceKey)) {
            getHubIterationCounter(hub).incrementAndGet();
            scheduleHubIteration(hub);
        }
    }

    /**
     * Only the first add of a given caller starts the service; locking again with the same caller
     * does nothing.
     */
    private void lockForegroundIntervals(Object caller) {
        if (this.foregroundLocks.add(caller)) {
            Timber.tag("polling").d("Locking foreground intervals for %s...", caller);
            // The keep-alive service keeps the process running while a hold polls at foreground
            // intervals, also with the app in background.
            context.startService(new Intent(context, OngoingAliveKeeperForegroundService.class));
        }
    }

    /**
     * Runs directly, since onFailure already posted it. The wrapper switches to foreground
     * scheduling when this is the first lock taken while the app is in background.
     */
    private void postLockForegroundIntervals(Object caller) {
        runAndUpdateForegroundState(() -> lockForegroundIntervals(caller));
    }

    /**
     * Counters are cleared first, so every device and hub executes as iteration 0; ValbeVex
     * batteries therefore read state on this pass.
     */
    private void startPollingIterations(CompletableEmitter emitter) {
        clearIterationCounts();
        executeAllIterations();
        // Completes right after the polls have been subscribed; it does not wait on them beyond
        // their subscribe calls.
        emitter.onComplete();
    }

    /**
     * The alarm is cancelled before the full pass is queued, so a pending background timer does
     * not fire in addition to it.
     */
    private void postStartPolling(CompletableEmitter emitter) {
        cancelBackgroundTimer();
        handler.post(() -> startPollingIterations(emitter));
    }

    private void schedulePendingIterations(CompletableEmitter emitter) {
        // The timer is armed only in background and only when at least one device or hub is
        // pollable; otherwise the emitter just completes.
        if (!isForeground() && (!getPollableDevices().isEmpty() || !getPollableHubDevices().isEmpty())) {
            scheduleBackgroundTimer();
        }
        emitter.onComplete();
    }

    private void postSchedulePendingIterations(CompletableEmitter emitter) {
        // Cancelling first matters because scheduleAlarm keeps any existing timer. Re-arming after
        // the cancel restarts the delay from now, using the current 1 or 10 minute choice.
        cancelBackgroundTimer();
        handler.post(() -> schedulePendingIterations(emitter));
    }

    private void runDeviceIteration(HostedDevice device, int iterationNumber, Runnable iterationRunnable) {
        executeDeviceIteration(device, iterationNumber, iterationRunnable);
    }

    /**
     * The service is stopped only when the last lock is released; unlocking a caller that holds no
     * lock does nothing.
     */
    private void unlockForegroundIntervals(Object caller) {
        if (this.foregroundLocks.remove(caller)) {
            Timber.tag("polling").d("Unlocked foreground intervals for %s", caller);
            if (this.foregroundLocks.isEmpty()) {
                context.stopService(new Intent(context, OngoingAliveKeeperForegroundService.class));
            }
        }
    }

    private void postUnlockForegroundIntervals(Object caller) {
        runAndUpdateForegroundState(() -> unlockForegroundIntervals(caller));
    }

    /**
     * Snapshot of the registry's sessions that have an address and pass the category and type
     * filter.
     */
    private Collection getPollableDevices() {
        return (Collection) this.deviceRepository.allSessions().stream().filter((device) -> BatteryPollingService.hasDeviceAddress(device)).filter((device) -> isIncludedDevice(device)).collect(Collectors.toList());
    }

    private void runHubIteration(PhysicalDevice hub, int iterationNumber, Runnable iterationRunnable) {
        executeHubIteration(hub, iterationNumber, iterationRunnable);
    }

    private void clearIterationCounts() {
        Timber.tag("polling").d("Resetting current iterations of all devices");
        this.iterationCounts.clear();
    }

    /**
     * Only the change to an empty set reschedules. Removing one of several expired ids, or an id
     * not in the set, triggers nothing else.
     */
    private void removeDisabledDevice(HostedDevice device) {
        if (this.disabledDeviceIds.remove(device.getLogicalId())) {
            if (this.disabledDeviceIds.size() == 0) {
                Timber.tag("polling").d("Enabling polling iterations");
                scheduleAllIterations();
            }
        }
    }

    /**
     * Only the first expired id cancels queued iterations. Example: A then B expire and the cancel
     * runs once; when A recovers nothing happens; when B recovers everything is rescheduled.
     */
    private void addDisabledDevice(HostedDevice device) {
        if (this.disabledDeviceIds.add(device.getLogicalId())) {
            if (this.disabledDeviceIds.size() == 1) {
                Timber.tag("polling").d("Disabling polling iterations");
                cancelPendingIterations();
            }
        }
    }

    /**
     * Every Multiplexer hub in the hub registry; no address filter applies to hubs.
     */
    private Collection getPollableHubDevices() {
        return (Collection) this.hubRepository.getAll().stream().filter((physicalDevice) -> isMultiplexerHub(physicalDevice)).collect(Collectors.toList());
    }

    private void cancelPendingIterations() {
        // Only device and hub iterations are removed, each by its own token. Lock changes and the
        // work from getStatus and getResult stay queued.
        for (Object deviceKey : this.pendingRunnables.keySet()) {
            this.handler.removeCallbacksAndMessages(deviceKey);
        }
        for (PhysicalDevice pollableHub : (Collection<PhysicalDevice>) getPollableHubDevices()) {
            this.handler.removeCallbacksAndMessages(computeHubDeviceKey(pollableHub));
        }
    }

    /**
     * Called only after the combined state flips. Entering foreground resets counters, so each
     * device polls at once and each hub after 1 s, and it drops the alarm. Entering background
     * arms the alarm when anything is pollable and removes the queued handler iterations.
     */
    private void updateForegroundState() {
        if (isForeground()) {
            Timber.tag("polling").d("Switching to foreground interval");
            clearIterationCounts();
            scheduleAllIterations();
            cancelBackgroundTimer();
        } else {
            Timber.tag("polling").d("Switching to background interval");
            if (!getPollableDevices().isEmpty() || !getPollableHubDevices().isEmpty()) {
                clearIterationCounts();
                scheduleBackgroundTimer();
            }
            cancelPendingIterations();
        }
    }

    /**
     * Compares the combined state before and after the change, so redundant changes are ignored.
     * For example, resuming while a lock is held keeps isForeground true and reschedules nothing.
     */
    private void runAndUpdateForegroundState(Runnable runnable) {
        boolean oldState = isForeground();
        runnable.run();
        boolean newState = isForeground();
        if (oldState != newState) {
            updateForegroundState();
        }
    }

    /**
     * Devices go through scheduleDeviceIteration and its disabled check, while hubs are scheduled
     * regardless of that check.
     */
    private void scheduleAllIterations() {
        for (HostedDevice pollableDevice : (Collection<HostedDevice>) getPollableDevices()) {
            scheduleDeviceIteration(pollableDevice);
        }
        for (PhysicalDevice pollableHub : (Collection<PhysicalDevice>) getPollableHubDevices()) {
            scheduleHubIteration(pollableHub);
        }
    }

    private void scheduleBackgroundTimer() {
        // With the supplier true the alarm is set 60000 ms ahead; with it false, 600000 ms ahead.
        scheduleAlarm(foregroundSupplier.getAsBoolean() ? backgroundIdleIntervalMillis : backgroundIntervalMillis);
    }

    /**
     * Unlike scheduling, this polls each pollable device and hub right away with its current
     * counter. It skips the disabled-device check and the hub's 1 s first delay.
     */
    private void executeAllIterations() {
        Timber.tag("polling").d("Executing current iterations of all devices");
        for (HostedDevice pollableDevice : (Collection<HostedDevice>) getPollableDevices()) {
            executeDeviceIteration(pollableDevice, getDeviceIterationCounter(pollableDevice).get(), getDeviceRunnable(pollableDevice));
        }
        for (PhysicalDevice pollableHub : (Collection<PhysicalDevice>) getPollableHubDevices()) {
            executeHubIteration(pollableHub, getHubIterationCounter(pollableHub).get(), getHubRunnable(pollableHub));
        }
    }

    /**
     * Iteration 0 runs synchronously. Later iterations are posted with the device's interval under
     * its logical-id token in foreground, or are left to the shared alarm in background. The
     * number and continuation are captured now, so the poll uses the counter value from scheduling
     * time.
     */
    private void scheduleDeviceIteration(HostedDevice device) {
        if (hasDisabledDevices()) {
            Timber.tag("polling").v("[%s] Next iteration is prohibited for device", device.getPhysicalDevice().deviceAddress());
        } else {
            Timber.tag("polling").v("[%s] Scheduling next iteration for device", device.getPhysicalDevice().deviceAddress());
            int iterationNumber = getDeviceIterationCounter(device).get();
            Runnable iterationRunnable = getDeviceRunnable(device);
            Runnable runIterationRunnable = () -> runDeviceIteration(device, iterationNumber, iterationRunnable);
            if (iterationNumber == 0) {
                runIterationRunnable.run();
            } else if (isForeground()) {
                HandlerCompat.postDelayed(this.handler, runIterationRunnable, computeDeviceKey(device), getIterationIntervalMillis(device));
            } else {
                scheduleBackgroundTimer();
            }

        }
    }

    /**
     * Hubs always wait: 1 s for iteration 0 and 5 s afterwards in foreground. In background the
     * shared alarm replaces the handler post.
     */
    private void scheduleHubIteration(PhysicalDevice hub) {
        Timber.tag("polling").v("[%s] Scheduling next iteration for hub device", hub.deviceAddress());
        int iterationNumber = getHubIterationCounter(hub).get();
        Runnable iterationRunnable = getHubRunnable(hub);
        Runnable runIterationRunnable = () -> runHubIteration(hub, iterationNumber, iterationRunnable);
        if (iterationNumber == 0) {
            HandlerCompat.postDelayed(this.handler, runIterationRunnable, computeHubDeviceKey(hub), hubRetryDelayMillis);
        } else if (isForeground()) {
            HandlerCompat.postDelayed(this.handler, runIterationRunnable, computeHubDeviceKey(hub), hubIntervalMillis);
        } else {
            scheduleBackgroundTimer();
        }

    }

    /**
     * One timer serves every device and hub. If a poll PendingIntent already exists, the call
     * returns without moving its trigger time.
     */
    private void scheduleAlarm(long intervalMillis) {
        // 536870912 is FLAG_NO_CREATE: only an already scheduled timer is returned
        if (createPollPendingIntent(536870912) == null) {
            Timber.tag("polling").i("Scheduling background interval timer in %.1f s", (float) intervalMillis / 1000.0F);
            PendingIntent pollPendingIntent = createPollPendingIntent(134217728);
            // From API level S, exact alarms need permission. Without it the alarm may fire later
            // than the interval; both variants are still allowed to fire while the device is idle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                Timber.tag("polling").w("Scheduling non-exact alarm due to missing permission");
                AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, 2, SystemClock.elapsedRealtime() + intervalMillis, pollPendingIntent);
            } else {
                AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, 2, SystemClock.elapsedRealtime() + intervalMillis, pollPendingIntent);
            }

        }
    }

    /**
     * Both the alarm and the PendingIntent are cancelled, so the no-create lookup in scheduleAlarm
     * finds nothing and the next call can arm a new timer.
     */
    private void cancelBackgroundTimer() {
        PendingIntent pendingIntent = createPollPendingIntent(536870912);
        if (pendingIntent != null) {
            Timber.tag("polling").i("Cancelling background interval timer");
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Chooses the controller by category, then by physical type for batteries and controllers;
     * switchers use one controller for every type. A session that passed isExcludedDevice but has
     * no case here, such as a Battery session of type Peldevik, throws IllegalStateException.
     */
    private void executeDeviceIteration(HostedDevice device, int iterationNumber, Runnable iterationRunnable) {
        Timber.tag("polling").v("[%s] Executing iteration %d for device", device.getPhysicalDevice().deviceAddress(), iterationNumber);
        DeviceComponentFactory config = this.deviceRepository.getConfig();
        switch (device.getCategory()) {
            case Battery:
                switch (device.getPhysicalDevice().type()) {
                    case ValbeVex:
                        BatteryDevice battery = config.createSignalMonitor(device);
                        executeValbeVexIteration(battery, iterationNumber, iterationRunnable);
                        return;
                    case SmartLiBms:
                        bms.ble.BatteryController bms = config.createBondMonitor(device);
                        executeSmartLiBmsIteration(bms, iterationRunnable);
                        return;
                    default:
                        throw new IllegalStateException("Unexpected value: " + device.getPhysicalDevice().type());
                }
            case PeldevikController:
                switch (device.getPhysicalDevice().type()) {
                    case Peldevik:
                    case BlackPeldevik:
                        BatteryCommands peldevik = config.createConnectionTracker(device);
                        executePeldevikIteration(peldevik, iterationRunnable);
                        return;
                    case PeldevikBoost:
                        BatteryController boost = config.createLinkQualityMonitor(device);
                        executePeldevikBoostIteration(boost, iterationRunnable);
                        return;
                    default:
                        throw new IllegalStateException("Unexpected value: " + device.getPhysicalDevice().type());
                }
            case Switcher:
                SwitcherController switcher = config.createGattHandler(device);
                executeSwitcherIteration(switcher, iterationRunnable);
                return;
            default:
                throw new IllegalStateException("Unexpected type: " + device.getCategory());
        }
    }

    private void executeHubIteration(PhysicalDevice hub, int iterationNumber, Runnable iterationRunnable) {
        Timber.tag("polling").v("[%s] Executing iteration %d for hub device", hub.deviceAddress(), iterationNumber);
        DeviceComponentFactory config = this.deviceRepository.getConfig();
        // getPollableHubDevices and the hub observer only pass Multiplexer hubs; any other type
        // throws.
        if (hub.type() != PhysicalDeviceType.Multiplexer) {
            throw new IllegalStateException("Unexpected type: " + hub.type());
        }
        ContentBinder multiplexer = config.createPacketParser(hub);
        executeMultiplexerIteration(multiplexer, iterationRunnable);
    }

    private void executeMultiplexerIteration(ContentBinder multiplexer, Runnable iterationRunnable) {
        // On success, and on any error other than NotConnectedException or GeneralDeviceException,
        // the first onErrorComplete leads into doOnComplete and the continuation runs. Those two
        // types skip doOnComplete and are swallowed by the final onErrorComplete, so that chain
        // stops until it is scheduled again. Every failure is logged first.
        multiplexer.getBinding().doOnError(BatteryPollingService::logHubSignalFailure).onErrorComplete(BatteryPollingService::isReportableHubError).doOnComplete(iterationRunnable::run).onErrorComplete().subscribe();
    }

    /**
     * Iterations 0, 100, 200 and so on call observeState, and all others call observeVoltage.
     * Because counters restart at 0 after each reset, the first poll after a reset reads state.
     * Errors are handled as in the hub chain.
     */
    private void executeValbeVexIteration(BatteryDevice battery, int iterationNumber, Runnable iterationRunnable) {
        // every 100th iteration uses the other request
        (iterationNumber % 100 == 0 ? battery.observeState() : battery.observeVoltage()).doOnError(BatteryPollingService::logBatteryPollFailure).onErrorComplete(BatteryPollingService::isReportableBatteryError).doOnComplete(iterationRunnable::run).onErrorComplete().subscribe();
    }

    /**
     * Reads state on every iteration. Errors are handled as in the hub chain, and composite
     * failures are logged one by one.
     */
    private void executeSmartLiBmsIteration(bms.ble.BatteryController bms, Runnable iterationRunnable) {
        bms.observeState().doOnError(BatteryPollingService::logBmsPollFailures).onErrorComplete(BatteryPollingService::isReportableBmsError).doOnComplete(iterationRunnable::run).onErrorComplete().subscribe();
    }

    private void executePeldevikIteration(BatteryCommands peldevik, Runnable iterationRunnable) {
        peldevik.buildReadCommand().doOnError(BatteryPollingService::logPeldevikStatusFailures).onErrorComplete(BatteryPollingService::isReportablePeldevikError).doOnComplete(iterationRunnable::run).onErrorComplete().subscribe();
    }

    private void executePeldevikBoostIteration(BatteryController peldevik, Runnable iterationRunnable) {
        peldevik.createRequest().doOnError(BatteryPollingService::logPeldevikPollFailures).onErrorComplete(BatteryPollingService::isReportablePeldevikControlError).doOnComplete(iterationRunnable::run).onErrorComplete().subscribe();
    }

    private void executeSwitcherIteration(SwitcherController switcher, Runnable iterationRunnable) {
        switcher.connect().doOnError(BatteryPollingService::logSwitcherPollFailure).onErrorComplete(BatteryPollingService::isReportableSwitcherError).doOnComplete(iterationRunnable::run).onErrorComplete().subscribe();
    }

    /**
     * Foreground delay per device. For example, a PeldevikBoost session waits 5 s, the same as
     * Peldevik and BlackPeldevik, and a Switcher waits 15 s whatever its type.
     */
    private long getIterationIntervalMillis(HostedDevice device) {
        switch (device.getCategory()) {
            case Battery:
                switch (device.getPhysicalDevice().type()) {
                    case ValbeVex:
                        return valbeVexIntervalMillis;
                    case SmartLiBms:
                        return smartLiBmsIntervalMillis;
                    default:
                        throw new IllegalStateException("Unexpected value: " + device.getPhysicalDevice().type());
                }
            case PeldevikController:
                return peldevikIntervalMillis;
            case Switcher:
                return switcherIntervalMillis;
            default:
                throw new IllegalStateException("Unexpected type: " + device.getCategory());
        }
    }

    /**
     * Handler token for a hub; it differs from the string key used in both maps.
     */
    private Object computeHubDeviceKey(PhysicalDevice hub) {
        return hub.identifier();
    }

    /**
     * Creates and stores a zero counter on first access, so a missing or cleared entry reads as
     * iteration 0.
     */
    private AtomicInteger getDeviceIterationCounter(HostedDevice device) {
        AtomicInteger counter = (AtomicInteger) this.iterationCounts.get(device.getLogicalId());
        if (counter == null) {
            counter = new AtomicInteger(0);
            this.iterationCounts.put(device.getLogicalId(), counter);
        }

        return counter;
    }

    private AtomicInteger getHubIterationCounter(PhysicalDevice hub) {
        // The hub counter key is the string form of identifier().getValue(), matching the keys the
        // hub observer removes.
        String hubDeviceKey = String.valueOf(hub.identifier().getValue());
        AtomicInteger counter = (AtomicInteger) this.iterationCounts.get(hubDeviceKey);
        if (counter == null) {
            counter = new AtomicInteger(0);
            this.iterationCounts.put(hubDeviceKey, counter);
        }

        return counter;
    }

    /**
     * The fixed package, action and request code 0 make every call address the same PendingIntent,
     * which is what lets the no-create lookups find the timer.
     */
    private PendingIntent createPollPendingIntent(int flags) {
        Intent intent = new Intent();
        intent.setPackage(this.context.getPackageName());
        intent.setAction("com.gallarex.multidevices.timer.ACTION_POLL");
        // 67108864 is FLAG_IMMUTABLE
        return PendingIntents.getBroadcast(this.context, 0, intent, flags | 67108864);
    }

    /**
     * The continuation is created once per key and then reused; its presence in the map is what
     * runDeviceIterationCheck tests.
     */
    private Runnable getDeviceRunnable(HostedDevice device) {
        Runnable runnable = (Runnable) this.pendingRunnables.get(device.getLogicalId());
        if (runnable == null) {
            runnable = () -> runDeviceIterationCheck(device);
            this.pendingRunnables.put(device.getLogicalId(), runnable);
        }

        return (Runnable) runnable;
    }

    private Runnable getHubRunnable(PhysicalDevice hub) {
        String hubDeviceKey = String.valueOf(hub.identifier().getValue());
        Runnable runnable = (Runnable) this.pendingRunnables.get(hubDeviceKey);
        if (runnable == null) {
            runnable = () -> runHubIterationCheck(hubDeviceKey, hub);
            this.pendingRunnables.put(hubDeviceKey, runnable);
        }

        return (Runnable) runnable;
    }

    /**
     * Foreground when any caller holds a lock or the process lifecycle is resumed.
     */
    private boolean isForeground() {
        return !this.foregroundLocks.isEmpty() || this.inForeground;
    }

    private Object computeDeviceKey(HostedDevice device) {
        return device.getLogicalId();
    }

    /**
     * The lock change is posted to the handler. The caller object itself is the set entry, so
     * equal callers share one lock.
     */
    @Override
    public void onFailure(Object caller) {
        this.handler.post(() -> postLockForegroundIntervals(caller));
    }

    /**
     * Does nothing until subscribed; each subscription cancels the alarm and queues a full pass.
     */
    @Override
    public Completable getStatus() {
        return Completable.create((emitter) -> {
            postStartPolling(emitter);
        });
    }

    /**
     * Each subscription cancels the timer and, in background with anything pollable, arms it
     * again.
     */
    @Override
    public Completable getResult() {
        return Completable.create((emitter) -> {
            postSchedulePendingIterations(emitter);
        });
    }

    /**
     * Posts the release of this caller's lock; the state switches only if it was the last lock and
     * the app is in background.
     */
    @Override
    public void onEvent(Object caller) {
        this.handler.post(() -> postUnlockForegroundIntervals(caller));
    }

    @Override
    public void stop() {
        // The null token removes every queued iteration and queued lock or pass task. The alarm,
        // the locks and the keep-alive service are left as they are.
        this.handler.removeCallbacksAndMessages(null);
        this.deviceRepository.removeListener(this.deviceListener);
        this.hubRepository.removeObserver(this.multiplexerListener);
        this.lifecycleOwner.getLifecycle().removeObserver(this.lifecycleObserver);
    }

    @Override
    public void start() {
        // No polling starts here; iterations begin from listener events, lifecycle changes or
        // getStatus.
        this.lifecycleOwner.getLifecycle().addObserver(this.lifecycleObserver);
        this.deviceRepository.addListener(this.deviceListener);
        this.hubRepository.addObserver(this.multiplexerListener);
    }

    static {
        batteryDeviceTypes = ImmutableSet.of(DeviceCategory.Battery, DeviceCategory.PeldevikController, DeviceCategory.Switcher);
        // The trailing empty array fills Guava's varargs slot for six or more elements and adds
        // nothing, so six types are accepted.
        smartDeviceSubtypes = ImmutableSet.of(PhysicalDeviceType.ValbeVex, PhysicalDeviceType.Peldevik, PhysicalDeviceType.BlackPeldevik, PhysicalDeviceType.PeldevikBoost, PhysicalDeviceType.SmartLiBms, PhysicalDeviceType.SmartSwitcher, new PhysicalDeviceType[0]);
    }
}
