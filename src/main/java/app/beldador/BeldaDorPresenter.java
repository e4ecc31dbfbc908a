/*
 * Drives a step-by-step wizard that lowers a BMS battery's under-voltage setting and later writes
 * the original value back. Moving to DetectingState2 reads two voltages, writes a lowered under
 * voltage and then polls the battery. While polling, each store change for this device checks the
 * charge direction and starts a restore that moves the wizard on. The int state field, the
 * disposables and originalUnderVoltage are shared by all these paths. Back navigation to steps 0,
 * 1 or 3, view detach, terminate and read or write failures all pass through
 * buildExclusiveAccessFlow, so a lowered value is restored, and every screen change goes through a
 * rebuilt view state that is rendered at once.
 */
package app.beldador;

import app.battery2.BatteryDevice;

import app.battery4.StatsSource;

import app.connection.SessionRegistry;

import app.device.mapping.BatteryFormatter;

import app.device4.ProfileStore;

import app.reflect.ChargeState;

import app.thermal.ExtendedDeviceCallback;

import bms.ble.BatteryController;

import com.gallarex.btbattery.services.AlarmNotifier;

import device.PhysicalDeviceType;

import java.util.Objects;

import presenter.BasePresenter;
import mvp.presenter.PresenterView;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Publisher;
import timber.log.Timber;

/**
 * Implements ProfileListener so store changes for this device refresh the screen; it is registered
 * in attachView and removed in detachView.
 */
public final class BeldaDorPresenter extends BasePresenter
        implements BeldaDorController, ProfileStore.ProfileListener {

    /**
     * Supplies per-device stats streams (charge code, count, peak) and the change notifications
     * that drive refreshViewState.
     */
    private final ProfileStore bmsMonitor;
    /**
     * Used only in ensureBatteryService, to create batteryService for this device.
     */
    private final SessionRegistry batteryFactory;
    /**
     * Its showWarning is called for this device on every attach.
     */
    private final AlarmNotifier deviceRegistry;
    /**
     * Mirrors originalUnderVoltage per physical device: set when the lowered write starts and
     * removed after a successful restore.
     */
    private final ExtendedDeviceCallback voltageStore;
    /**
     * Turns the stats count into the time-remaining text.
     */
    private final BatteryFormatter timeRemainingFormatter;
    private final BatteryDevice bmsDevice;
    /**
     * Built from the constructor's executor; the delayed read result and every poll round are
     * moved onto it.
     */
    private final Scheduler scheduler;

    /**
     * Last rendered state; every update copies it with toBuilder, so the fields not being changed
     * carry over.
     */
    private BeldaDorViewState viewState;
    /**
     * Progress marker: 0 idle, 1 reading voltages, 2 writing the lowered value, 3 polling, 4
     * restoring or done. Only states 1 to 3 trigger an abort on detach or on a step change,
     * terminate does nothing at 4, and store changes check the battery only at 3.
     */
    private int state = 0;
    /**
     * These start non-null, so dispose() can be called on each before it is replaced without a null
     * check.
     */
    private Disposable exclusiveAccessSubscription = Disposables.empty();
    private Disposable voltageReadSubscription = Disposables.empty();
    private Disposable voltageWriteSubscription = Disposables.empty();
    /**
     * Holds the current terminate, charging or discharging restore flow; starting any restore
     * disposes the previous one first.
     */
    private Disposable stateSubscription = Disposables.empty();
    private Disposable pollSubscription = Disposables.empty();
    /**
     * Null until the first move to DetectingState2, then reused for later runs.
     */
    private BatteryController batteryService;
    /**
     * The under voltage read before lowering it; non-null from the start of the lowered write
     * until a restore completes, and null means there is nothing to write back.
     */
    private Integer originalUnderVoltage;

    public BeldaDorPresenter(ProfileStore bmsMonitor, SessionRegistry batteryFactory,
                                   AlarmNotifier deviceRegistry, ExtendedDeviceCallback voltageStore,
                                   BatteryFormatter timeRemainingFormatter, BatteryDevice bmsDevice, Executor executor) {
        // Fails with IllegalArgumentException at construction for any other device type.
        Preconditions.checkArgument(bmsDevice.getPhysicalDevice().type() == PhysicalDeviceType.SmartLiBms, "BMS battery is expected");

        this.bmsMonitor = bmsMonitor;
        this.batteryFactory = batteryFactory;
        this.deviceRegistry = deviceRegistry;
        this.voltageStore = voltageStore;
        this.timeRemainingFormatter = timeRemainingFormatter;
        this.bmsDevice = bmsDevice;
        this.scheduler = Schedulers.from(executor);
    }

    @Override
    public void attachView(PresenterView view) {
        super.attachView(view);
        deviceRegistry.showWarning(bmsDevice.getLogicalId());
        StatsSource stats = bmsMonitor.openStream(bmsDevice.getLogicalId());
        // Every attach starts at Explanation0 with fresh stats; a missing charge code shows as 0.
        viewState = BeldaDorViewState.builder()
                .setStateOfCharge(stats.getOptionalCode().orElse(0))
                .setTimeRemaining(timeRemainingFormatter.formatDuration(stats.getCount()))
                .setDisplayName(bmsDevice.getDisplayName())
                .setStep(BeldaDorStep.Explanation0)
                .build();
        ((BeldaDorView) this.view).render(viewState);
        // Registered after the first render, so onChanged never runs against a null viewState.
        bmsMonitor.addListener(this);
    }

    @Override
    public void detachView(PresenterView view) {
        // A run in states 1 to 3 may have lowered the value, so it is restored first; startAbort's
        // flow is not kept in any field, so the dispose below does not stop it.
        if (state != 0 && state != 4) {
            startAbort();
        }
        disposeAllSubscriptions();
        bmsMonitor.removeListener(this);
        super.detachView(view);
    }

    @Override
    public void onChanged(String id) {
        // The store reports changes for every device; only this battery's id refreshes the screen.
        if (!Objects.equals(id, bmsDevice.getLogicalId())) {
            return;
        }
        refreshViewState();
    }

    @Override
    public void onBackPressed() {
        // At WaitSufficientSocLevel3, back closes the wizard; from any other step it advances,
        // e.g. DisconnectLoads1 goes to DetectingState2, which starts the detection run.
        if (viewState.getStep().isWaitingForSoc()) {
            ((BeldaDorNavigator) router).close();
            return;
        }
        transitionTo(nextStep(viewState.getStep()));
    }

    @Override
    public void terminate() {
        // State 4 means a restore is underway or done, so a second one is not started.
        if (state == 4) {
            return;
        }
        startTerminating();
    }

    private void refreshViewState() {
        StatsSource stats = bmsMonitor.openStream(bmsDevice.getLogicalId());
        // Only while polling; this may start a restore flow that later moves the wizard to another
        // step.
        if (state == 3) {
            checkBatteryState();
        }
        // Keeps the current step and name and refreshes only charge and time remaining.
        BeldaDorViewState updated = viewState.toBuilder()
                .setStateOfCharge(stats.getOptionalCode().orElse(0))
                .setTimeRemaining(timeRemainingFormatter.formatDuration(stats.getCount()))
                .build();
        viewState = updated;
        ((BeldaDorView) view).render(viewState);
    }

    private void transitionTo(BeldaDorStep step) {
        BeldaDorViewState updated = viewState.toBuilder()
                .setStep(step)
                .build();
        viewState = updated;
        ((BeldaDorView) view).render(updated);

        // Steps 0, 1 and 3 end any run: a live run (state 1 to 3) is aborted so its value is
        // restored, all subscriptions are dropped and state returns to 0. After a completed
        // restore the state is already 4, so no second abort starts.
        switch (step) {
            case Explanation0:
            case DisconnectLoads1:
            case WaitSufficientSocLevel3:
                if (state != 0 && state != 4) {
                    startAbort();
                }
                disposeAllSubscriptions();
                changeState(0);
                break;
            // Starts the read, write and poll sequence.
            case DetectingState2:
                startDetectingState();
                break;
            default:
                break;
        }
    }

    private void startAbort() {
        // Stops any running restore flow before this one starts.
        stateSubscription.dispose();
        // Not kept in stateSubscription, so the restore keeps running after the view is detached.
        buildExclusiveAccessFlow()
                .doOnSubscribe(BeldaDorPresenter::logTerminatingChanceReboot)
                .doOnSubscribe(this::onVoltageDisposed)
                .doOnSubscribe(this::moveToFinishedAfterWrite)
                .doOnComplete(BeldaDorPresenter::logChanceRebootTerminated)
                .onErrorComplete()
                .subscribe();
    }

    private void startTerminating() {
        stateSubscription.dispose();
        // On subscribe it drops the voltage streams and sets state 4. onErrorComplete sits before
        // closeNavigator, so the wizard closes even when the restore fails, after the error has
        // been shown.
        Disposable subscription = buildExclusiveAccessFlow()
                .doOnSubscribe(BeldaDorPresenter::logTerminatingRecharge)
                .doOnSubscribe(this::disposeOnRead)
                .doOnSubscribe(this::moveToFinishedAfterRead)
                .doOnComplete(BeldaDorPresenter::logTerminatedRecharge)
                .doOnError(this::reportStopError)
                .onErrorComplete()
                .doOnComplete(this::closeNavigator)
                .subscribe();
        stateSubscription = subscription;
    }

    private void startDetectingState() {
        // batteryService must exist before the two calls below, which both use it.
        ensureBatteryService();
        acquireExclusiveAccess();
        readVoltages();
    }

    private void checkBatteryState() {
        Timber.tag("recharge_reboot").d("Checking battery information...");
        // Reached only in state 3, after the lowered write has stored the original; otherwise it
        // throws IllegalStateException.
        Preconditions.checkState(this.originalUnderVoltage != null);
        StatsSource statsSource = bmsMonitor.openStream(bmsDevice.getLogicalId());
        // The peak from the stats decides the path; a result that is neither Discharging nor
        // Charging leaves polling running, and the next store change checks again.
        ChargeState current = ChargeState.fromCurrent(statsSource.getPeak());
        if (current == ChargeState.Discharging) {
            startDischargingPath();
        } else if (current == ChargeState.Charging) {
            startChargingWait();
        }
    }

    private void startChargingWait() {
        stateSubscription.dispose();
        // Same restore as startTerminating, but on completion, even after a shown error, the
        // wizard moves to WaitSufficientSocLevel3 instead of closing.
        Disposable subscription = buildExclusiveAccessFlow()
                .doOnSubscribe(BeldaDorPresenter::logTerminatingRechargeStep)
                .doOnSubscribe(this::disposeOnWrite)
                .doOnSubscribe(this::moveToFinishedAfterWrite2)
                .doOnComplete(BeldaDorPresenter::logRebootTerminated)
                .doOnError(this::reportRecoveryError)
                .onErrorComplete()
                .doOnComplete(this::waitForSocLevel)
                .subscribe();
        stateSubscription = subscription;
    }

    private void startDischargingPath() {
        stateSubscription.dispose();
        // Restores the value and then, even after a shown error, moves the wizard to
        // DisconnectLoads1.
        Disposable subscription = buildExclusiveAccessFlow()
                .doOnSubscribe(BeldaDorPresenter::logTerminatingReboot)
                .doOnSubscribe(this::onStateChangeDisposed)
                .doOnSubscribe(this::moveToFinishedState)
                .doOnComplete(BeldaDorPresenter::logRebootFinished)
                .doOnError(this::reportPollError)
                .onErrorComplete()
                .doOnComplete(this::waitForDisconnect)
                .subscribe();
        stateSubscription = subscription;
    }

    private void readVoltages() {
        // The first value read is handled as the lowest voltage and the second as the under
        // voltage.
        Single<Integer> lowestRead = ((Single<Integer>) batteryService.readConfig())
                .doOnSuccess(BeldaDorPresenter::logReadLowestVoltage)
                .doOnError(BeldaDorPresenter::logFailedReadLowestVoltage);
        Single<Integer> underRead = ((Single<Integer>) batteryService.readHistory())
                .doOnSuccess(BeldaDorPresenter::logReadUnderVoltage)
                .doOnError(BeldaDorPresenter::logFailedReadUnderVoltage);
        voltageReadSubscription.dispose();
        // zip subscribes to both reads and fails if either one fails; the pair is held for 2
        // seconds and then handled on the scheduler. An exception thrown in
        // computeAndWriteVoltage, such as the too-low check, also reaches the doOnError handlers
        // below, so the error is shown and the wizard returns to Explanation0. State becomes 1 on
        // subscribe.
        Disposable subscription = Single.zip(
                        lowestRead,
                        underRead,
                        (lowest, under) -> new VoltageReadResult((Integer) lowest, (Integer) under)
                )
                .delay(2L, TimeUnit.SECONDS)
                .observeOn(scheduler)
                .doOnSuccess(this::computeAndWriteVoltage)
                .doOnError(this::reportStartError)
                .doOnError(this::onFailureTerminate)
                .doOnSubscribe(BeldaDorPresenter::logBeginReadingParameters)
                .doOnSubscribe(this::moveToStateOne)
                .ignoreElement()
                .onErrorComplete()
                .subscribe();
        voltageReadSubscription = subscription;
    }

    private void acquireExclusiveAccess() {
        exclusiveAccessSubscription.dispose();
        // Acquisition is logged on subscribe and release in doFinally, which also runs when
        // disposeAllSubscriptions disposes it; errors are logged and swallowed.
        Disposable subscription = batteryService.readStatus()
                .doOnError(BeldaDorPresenter::logExclusiveAccessFailure)
                .onErrorComplete()
                .doOnSubscribe(BeldaDorPresenter::logExclusiveAccessAcquired)
                .doFinally(BeldaDorPresenter::logExclusiveAccessReleased)
                .subscribe();
        exclusiveAccessSubscription = subscription;
    }

    private void startPolling() {
        pollSubscription.dispose();
        // State becomes 3 on subscribe, before the 3-second wait. The poll flow is deferred, so it
        // is built only after the wait and on the scheduler; errors end it quietly.
        Disposable subscription = Completable.timer(3L, TimeUnit.SECONDS)
                .observeOn(scheduler)
                .andThen(Completable.defer(this::buildPollFlow))
                .doOnSubscribe(BeldaDorPresenter::logBeginWaitingForCharging)
                .doOnSubscribe(this::moveToStateThree)
                .onErrorComplete()
                .subscribe();
        pollSubscription = subscription;
    }

    private void waitForSocLevel() {
        transitionTo(BeldaDorStep.WaitSufficientSocLevel3);
    }

    private void waitForDisconnect() {
        transitionTo(BeldaDorStep.DisconnectLoads1);
    }

    private void moveToStateOne(Disposable subscription) {
        changeState(1);
    }

    private void moveToStateTwo(Disposable subscription) {
        changeState(2);
    }

    private void moveToStateThree(Disposable subscription) {
        changeState(3);
    }

    private void moveToFinishedState(Disposable subscription) {
        changeState(4);
    }

    private BeldaDorStep nextStep(BeldaDorStep current) {
        // Wraps by ordinal, e.g. DetectingState2 (2) gives 3, WaitSufficientSocLevel3. The only
        // caller never passes the last step, so the wrap back to Explanation0 is not reached.
        BeldaDorStep[] allSteps = BeldaDorStep.values();
        return allSteps[(current.ordinal() + 1) % allSteps.length];
    }

    private void ensureBatteryService() {
        // Created once, so later runs reuse the same controller.
        if (batteryService == null) {
            batteryService = batteryFactory.getConfig().createBondMonitor(bmsDevice);
        }
    }

    // Restores the original under voltage if it was overwritten; completes at once otherwise.
    private Completable buildExclusiveAccessFlow() {
        // Read when the flow is built, so the value restored is the one stored at that moment.
        Integer original = this.originalUnderVoltage;
        if (original == null) {
            return Completable.complete();
        }
        // On success the field is cleared, so later exit paths complete at once. An error is only
        // logged here and every caller swallows it, which leaves the field set, so a later exit
        // tries the restore again.
        return writeUnderVoltageAsync(original)
                .doOnComplete(this::clearUnderVoltage)
                .doOnError(BeldaDorPresenter::logFailedRestoreUnderVoltage);
    }

    private void clearUnderVoltage() {
        originalUnderVoltage = null;
        // Undoes storeUnderVoltage's setPosition for this device.
        voltageStore.removeDevice(bmsDevice.getPhysicalDevice());
    }

    private void changeState(int next) {
        Timber.tag("recharge_reboot").d("Changing state %d to state %d", state, next);
        state = next;
    }

    private void disposeAllSubscriptions() {
        disposeVoltageSubscriptions();
        stateSubscription.dispose();
        exclusiveAccessSubscription.dispose();
    }

    private void closeNavigator() {
        ((BeldaDorNavigator) router).close();
    }

    private void onStateChangeDisposed(Disposable subscription) {
        disposeVoltageSubscriptions();
    }

    private void onVoltageDisposed(Disposable subscription) {
        disposeVoltageSubscriptions();
    }

    private void disposeOnRead(Disposable subscription) {
        disposeVoltageSubscriptions();
    }

    private void disposeOnWrite(Disposable subscription) {
        disposeVoltageSubscriptions();
    }

    private void disposeVoltageSubscriptions() {
        // Covers only the poll, read and write streams; the restore and exclusive-access
        // subscriptions are left to disposeAllSubscriptions.
        pollSubscription.dispose();
        voltageReadSubscription.dispose();
        voltageWriteSubscription.dispose();
    }

    /**
     * Any read or compute failure sends the wizard back to Explanation0, which aborts the run and
     * resets state to 0.
     */
    private void onFailureTerminate(Throwable error) {
        transitionTo(BeldaDorStep.Explanation0);
    }

    private void moveToFinishedAfterWrite(Disposable subscription) {
        changeState(4);
    }

    private void moveToFinishedAfterRead(Disposable subscription) {
        changeState(4);
    }

    private void moveToFinishedAfterWrite2(Disposable subscription) {
        changeState(4);
    }

    private void reportStartError(Throwable error) {
        view.showError(error);
    }

    private void reportPollError(Throwable error) {
        view.showError(error);
    }

    private void reportStopError(Throwable error) {
        view.showError(error);
    }

    private void reportRecoveryError(Throwable error) {
        view.showError(error);
    }

    private void computeAndWriteVoltage(VoltageReadResult pair) {
        // Example: an under voltage of 2800 mV and a lowest of 3100 mV give 2700, which is
        // written. A lowest of 250 gives 150, below 200, and the thrown exception fails the read
        // flow.
        int target = Ints.min(pair.underVoltage, pair.lowestVoltage) - 100;
        if (target < 200) {
            throw new RuntimeException("Too low voltage: " + target);
        }
        // The under voltage that was read is passed on as the value to restore later.
        writeUnderVoltage(pair.underVoltage, target);
    }

    private void writeUnderVoltage(int original, int target) {
        voltageWriteSubscription.dispose();
        // The original is stored on subscribe, before the write finishes, so an exit during the
        // write or after a failed write still restores it. On failure the error is shown and the
        // wizard returns to Explanation0, which starts that restore; on success polling starts.
        // State becomes 2 on subscribe.
        Disposable subscription = writeUnderVoltageAsync(target)
                .doOnSubscribe(disposable -> storeUnderVoltage(original, disposable))
                .doOnError(this::reportWriteError)
                .doOnError(this::restartOnFailure)
                .doOnSubscribe(BeldaDorPresenter::logBeginWritingParameters)
                .doOnSubscribe(this::moveToStateTwo)
                .doOnComplete(this::startPolling)
                .onErrorComplete()
                .subscribe();
        voltageWriteSubscription = subscription;
    }

    private void storeUnderVoltage(int original, Disposable subscription) {
        // Kept in the field for buildExclusiveAccessFlow and in voltageStore for the physical
        // device.
        originalUnderVoltage = original;
        voltageStore.setPosition(bmsDevice.getPhysicalDevice(), original);
    }

    private void reportWriteError(Throwable error) {
        view.showError(error);
    }

    private void restartOnFailure(Throwable error) {
        transitionTo(BeldaDorStep.Explanation0);
    }

    private Completable writeUnderVoltageAsync(int voltage) {
        // Both the lowering write and the restore go through this call, so they share the same log
        // lines.
        return batteryService.readCell(voltage)
                .doOnSubscribe(subscription -> logWritingUnderVoltage(voltage, subscription))
                .doOnComplete(() -> logWroteUnderVoltage(voltage))
                .doOnError(BeldaDorPresenter::logFailedWriteUnderVoltage);
    }

    private CompletableSource buildPollFlow() {
        // Poll errors are turned into completion so the repeat keeps going. Each completion is
        // delayed 3 seconds before resubscribing: a round that ends at 3.5 s starts again at 6.5
        // s, and this continues until pollSubscription is disposed.
        return batteryService.observeState()
                .onErrorComplete()
                .doOnSubscribe(BeldaDorPresenter::logBeginPoll)
                .doOnComplete(BeldaDorPresenter::logEndPoll)
                .repeatWhen(this::pollStatusOnce);
    }

    private Publisher pollStatusOnce(Flowable statusObservable) {
        // Handler for repeatWhen: each completion signal is delayed 3 seconds and moved to the
        // scheduler, and each emission starts one more poll round.
        return statusObservable.delay(3L, TimeUnit.SECONDS).observeOn(scheduler);
    }

    /**
     * All the log helpers below use the recharge_reboot tag.
     */
    private static void logExclusiveAccessFailure(Throwable error) {
        Timber.tag("recharge_reboot").e(error, "Exclusive access is failed to acquire");
    }

    private static void logExclusiveAccessAcquired(Disposable subscription) {
        Timber.tag("recharge_reboot").v("Exclusive access is acquired");
    }

    private static void logExclusiveAccessReleased() {
        Timber.tag("recharge_reboot").v("Exclusive access is released");
    }

    private static void logBeginReadingParameters(Disposable subscription) {
        Timber.tag("recharge_reboot").d("Begin reading battery parameters");
    }

    private static void logReadLowestVoltage(Integer voltage) {
        Timber.tag("recharge_reboot").v("Read lowest voltage = %d mV", voltage);
    }

    private static void logFailedReadLowestVoltage(Throwable error) {
        Timber.tag("recharge_reboot").v("Failed to read lowest voltage");
    }

    private static void logReadUnderVoltage(Integer voltage) {
        Timber.tag("recharge_reboot").v("Read under voltage = %d mV", voltage);
    }

    private static void logFailedReadUnderVoltage(Throwable error) {
        Timber.tag("recharge_reboot").v("Failed to read under voltage");
    }

    private static void logWritingUnderVoltage(int voltage, Disposable subscription) {
        Timber.tag("recharge_reboot").d("Writing under voltage = %d mV", voltage);
    }

    private static void logWroteUnderVoltage(int voltage) {
        Timber.tag("recharge_reboot").v("Wrote under voltage = %d mV", voltage);
    }

    private static void logFailedWriteUnderVoltage(Throwable error) {
        Timber.tag("recharge_reboot").v("Failed to write under voltage");
    }

    private static void logFailedRestoreUnderVoltage(Throwable error) {
        Timber.tag("recharge_reboot").v("Failed to restore original under voltage");
    }

    private static void logBeginWaitingForCharging(Disposable subscription) {
        Timber.tag("recharge_reboot").d("Begin waiting for charging");
    }

    private static void logBeginPoll(Disposable subscription) {
        Timber.tag("recharge_reboot").d("Begin poll of battery status");
    }

    private static void logEndPoll() {
        Timber.tag("recharge_reboot").d("End poll of battery status");
    }

    private static void logTerminatingReboot(Disposable subscription) {
        Timber.tag("recharge_reboot").d("Terminating recharge reboot");
    }

    private static void logRebootFinished() {
        Timber.tag("recharge_reboot").d("Terminated recharge reboot");
    }

    private static void logRebootTerminated() {
        Timber.tag("recharge_reboot").d("Terminated recharge reboot");
    }

    private static void logBeginWritingParameters(Disposable subscription) {
        Timber.tag("recharge_reboot").d("Begin writing battery parameters");
    }

    private static void logTerminatingRecharge(Disposable subscription) {
        Timber.tag("recharge_reboot").d("Terminating recharge reboot");
    }

    private static void logTerminatedRecharge() {
        Timber.tag("recharge_reboot").d("Terminated recharge reboot");
    }

    private static void logTerminatingChanceReboot(Disposable subscription) {
        Timber.tag("recharge_reboot").d("Terminating (chance) recharge reboot");
    }

    private static void logChanceRebootTerminated() {
        Timber.tag("recharge_reboot").d("Terminated (chance) recharge reboot");
    }

    private static void logTerminatingRechargeStep(Disposable subscription) {
        Timber.tag("recharge_reboot").d("Terminating recharge reboot");
    }

    /**
     * Pairs the two zipped reads so computeAndWriteVoltage gets both at once.
     */
    private static class VoltageReadResult {
        public final Integer lowestVoltage;
        public final Integer underVoltage;

        public VoltageReadResult(Integer lowest, Integer under) {
            this.lowestVoltage = lowest;
            this.underVoltage = under;
        }
    }
}
