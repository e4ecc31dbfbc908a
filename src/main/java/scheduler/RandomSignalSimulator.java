/*
 * Simulates a battery device by replaying a per-address list of actions, each of which sends one
 * event or connection callback to the attached listener. setAutoReconnect schedules startPolling a
 * second later; it reports a connection on the executor and starts a repeating tick that hops to
 * the executor to run the action at stepIndex. The Rx read methods answer with fixed values after
 * short timers, observed on a Scheduler built from the same executor. stop cancels the tick and
 * drops the listener, after which no action runs.
 */
package scheduler;

import app.ble.event.ConfigInProgressEvent;
import app.ble.event.CurrentEvent;
import app.ble.event.SignalEvent;
import app.ble.event.StateOfChargeEvent;
import app.ble.event.VoltageEvent;
import app.bluetooth.SessionCallbacks;
import app.event.visit.FlagEvent;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.reflect.SignalStrength;
import app.reflect.Temperature;

import bms.ble.BatteryDevice;

import device.PhysicalDevice;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.Scheduler;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

/**
 * After setAutoReconnect it reports a connection, then plays its address's script one action per
 * tick.
 */
public final class RandomSignalSimulator implements BatteryDevice {

    /**
     * Scripts are looked up by PhysicalDevice.deviceAddress(); only the first two entries have
     * one, so a device at the third address connects but its ticks do nothing.
     */
    static final List UUIDS = ImmutableList.of(
            "d5569e3a-3530-4aaf-a752-a92681485ac9",
            "ede8567b-f199-4fd1-b799-6c86c4420068",
            "f9c42bb7-1caa-479e-9421-19035ae58cc5"
    );

    /**
     * ImmutableList.of takes the array as its varargs tail and flattens it, so the first script is
     * 12 + 29 = 41 actions; at one tick per five seconds the disconnect and NoSignal arrive about
     * 200 seconds after the first tick. The second script ends after four actions.
     */
    @SuppressWarnings("unchecked")
    private static final Map SCRIPTS = ImmutableMap.builder()
            .put(
                    UUIDS.get(0),
                    ImmutableList.of(
                            connectAction(),
                            signalAction(SignalStrength.StrongSignal),
                            countAction(4),
                            toggleAction(true),
                            offsetAction(-1000),
                            durationAction(12500),
                            randomSignalAction(),
                            noopAction(),
                            noopAction(),
                            countAction(3),
                            offsetAction(0),
                            durationAction(2500),
                            new Action[]{
                                    randomSignalAction(),
                                    toggleAction(true),
                                    noopAction(),
                                    noopAction(),
                                    noopAction(),
                                    noopAction(),
                                    noopAction(),
                                    noopAction(),
                                    offsetAction(-1000),
                                    durationAction(12500),
                                    randomSignalAction(),
                                    toggleAction(false),
                                    noopAction(),
                                    noopAction(),
                                    noopAction(),
                                    noopAction(),
                                    noopAction(),
                                    noopAction(),
                                    noopAction(),
                                    noopAction(),
                                    offsetAction(-500),
                                    durationAction(100),
                                    randomSignalAction(),
                                    toggleAction(true),
                                    noopAction(),
                                    noopAction(),
                                    noopAction(),
                                    disconnectAction(),
                                    signalAction(SignalStrength.NoSignal)
                            }
                    )
            )
            .put(
                    UUIDS.get(1),
                    ImmutableList.of(
                            connectAction(),
                            signalAction(SignalStrength.StrongSignal),
                            countAction(4),
                            toggleAction(true)
                    )
            )
            .build();

    private final PhysicalDevice device;
    private final Executor executor;
    private final String name;

    private final ScheduledExecutorService scheduledExecutor;
    private final Scheduler scheduler;
    /**
     * Script for this device's address, or null when it has none; resolved once in the
     * constructor.
     */
    private final List steps;

    /**
     * Holds the one-shot start future, then the repeating tick future; non-null means started, and
     * stop sets it back to null.
     */
    private ScheduledFuture scheduledTask;
    /**
     * Event-sending actions cast this to EventSink, so a listener that is not one fails with
     * ClassCastException.
     */
    private SessionCallbacks callbacks;
    /**
     * Value emitted by readHistoryData; readCellData overwrites it once its 100 ms timer
     * completes.
     */
    private int delay = 2500;
    /**
     * Index of the next script action; stop does not reset it, so a later setAutoReconnect resumes
     * the script where it stopped.
     */
    private int stepIndex;

    RandomSignalSimulator(String name, PhysicalDevice phy, Executor exe) {
        this.name = name;
        this.device = phy;
        this.executor = exe;
        // Rx results are observed on the same executor that runs the ticks and connection
        // callbacks.
        this.scheduler = Schedulers.from(exe);
        this.scheduledExecutor = Executors.newScheduledThreadPool(0);
        // Keyed by the device's address, not by the name that getAddress returns.
        this.steps = (List) SCRIPTS.get(phy.deviceAddress());
    }

    /**
     * Sends ConfigInProgressEvent with true when a readStatusData subscription begins; does
     * nothing with no listener attached.
     */
    private void reportEnabled(Disposable disposable) {
        EventSink sink = (EventSink) this.callbacks;
        if (sink != null) {
            sink.send(new ConfigInProgressEvent(DataEntry.PhysEntry.fromPhys(this.device), this.timestampMillis(), true));
        }
    }

    private void reportDisabled() {
        EventSink sink = (EventSink) this.callbacks;
        if (sink != null) {
            sink.send(new ConfigInProgressEvent(DataEntry.PhysEntry.fromPhys(this.device), this.timestampMillis(), false));
        }
    }

    private void setDelay(int delayMillis) {
        this.delay = delayMillis;
    }

    /**
     * Runs one second after setAutoReconnect. The first tick comes a second later, then five seconds
     * after each tick ends. Replacing the start future keeps isStarted true.
     */
    private synchronized void startPolling() {
        // stop holds this lock and cancels with interruption; if it cancelled the start future
        // while this waited for the lock, the interrupt flag is set, and returning here keeps a
        // repeating task from being created after stop.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        this.executor.execute(() -> this.notifyConnected());
        this.scheduledTask = this.scheduledExecutor.scheduleWithFixedDelay(
                () -> this.pollTick(),
                1L, 5L, TimeUnit.SECONDS
        );
    }

    /**
     * Runs on the scheduler thread and only hands the tick to the executor, so the five-second
     * delay is counted from this hand-off, not from the end of the action.
     */
    private void pollTick() {
        this.executor.execute(() -> this.dispatchTick());
    }

    /**
     * One scripted step; it gets the simulator and its device so the static send methods can reach
     * the listener and build the event entry.
     */
    private interface Action {
        void run(RandomSignalSimulator simulator, PhysicalDevice peripheral);
    }

    /**
     * Calls onConnected directly, so with either script the listener hears onConnected twice: from
     * startPolling and again on the first tick.
     */
    private static Action connectAction() {
        return (sim, dev) -> sendConnect(sim, dev);
    }

    private static Action disconnectAction() {
        return (sim, dev) -> sendDisconnect(sim, dev);
    }

    private static Action noopAction() {
        return (sim, dev) -> sendNoop(sim, dev);
    }

    private static Action toggleAction(boolean value) {
        return (sim, dev) -> sendToggle(value, sim, dev);
    }

    private static Action randomSignalAction() {
        SignalStrength[] values = new SignalStrength[]{
                SignalStrength.StrongSignal,
                SignalStrength.HighSignal,
                SignalStrength.LowSignal,
                SignalStrength.WeakSignal
        };
        return (sim, dev) -> sendRandomSignal(values, sim, dev);
    }

    private static Action signalAction(SignalStrength strength) {
        return (sim, dev) -> sendSignal(strength, sim, dev);
    }

    /**
     * Count, duration and offset actions send StateOfChargeEvent, VoltageEvent and CurrentEvent
     * respectively, carrying the given int unchanged.
     */
    private static Action countAction(int value) {
        return (sim, dev) -> sendCount(value, sim, dev);
    }

    private static Action durationAction(int value) {
        return (sim, dev) -> sendDuration(value, sim, dev);
    }

    private static Action offsetAction(int value) {
        return (sim, dev) -> sendOffset(value, sim, dev);
    }

    /**
     * Does nothing when there is no script or every action has run; the index advances only after
     * the action returns, so one that throws leaves it unchanged.
     */
    private void runNextAction() {
        List list = this.steps;
        if (list != null && stepIndex < list.size()) {
            ((Action) this.steps.get(stepIndex)).run(this, this.device);
            stepIndex++;
        }
    }

    /**
     * Like every send method here, it skips silently when no listener is attached.
     */
    private static void sendOffset(int offsetMillis, RandomSignalSimulator simulator, PhysicalDevice physicalDevice) {
        EventSink sink = (EventSink) simulator.callbacks;
        if (sink != null) {
            sink.send(new CurrentEvent(DataEntry.PhysEntry.fromPhys(physicalDevice), simulator.timestampMillis(), offsetMillis));
        }
    }

    private static void sendConnect(RandomSignalSimulator simulator, PhysicalDevice physicalDevice) {
        SessionCallbacks sessionCallbacks = simulator.callbacks;
        if (sessionCallbacks != null) {
            sessionCallbacks.onConnected(simulator);
        }
    }

    /**
     * Reports disconnection without cancelling the tick, so the next tick still runs the NoSignal
     * action.
     */
    private static void sendDisconnect(RandomSignalSimulator simulator, PhysicalDevice physicalDevice) {
        SessionCallbacks sessionCallbacks = simulator.callbacks;
        if (sessionCallbacks != null) {
            sessionCallbacks.onDisconnected(simulator);
        }
    }

    private static void sendNoop(RandomSignalSimulator simulator, PhysicalDevice physicalDevice) {
    }

    private static void sendToggle(boolean value, RandomSignalSimulator simulator, PhysicalDevice physicalDevice) {
        EventSink sink = (EventSink) simulator.callbacks;
        if (sink != null) {
            sink.send(new FlagEvent(DataEntry.PhysEntry.fromPhys(physicalDevice), simulator.timestampMillis(), value));
        }
    }

    private static void sendRandomSignal(SignalStrength[] signalStrengths, RandomSignalSimulator simulator, PhysicalDevice physicalDevice) {
        if (simulator.callbacks == null) {
            return;
        }
        double d = Math.random();
        double d2 = signalStrengths.length;
        Double.isNaN(d2);
        // Math.random() is in [0, 1), so truncation gives an index from 0 to 3; for example 0.62 ×
        // 4 = 2.48 becomes 2, LowSignal.
        int n = (int) (d * d2);
        SignalStrength signalStrength = signalStrengths[n];
        EventSink eventSink = (EventSink) simulator.callbacks;
        eventSink.send(new SignalEvent(DataEntry.PhysEntry.fromPhys(physicalDevice), simulator.timestampMillis(), signalStrength));
    }

    private static void sendSignal(SignalStrength signalStrength, RandomSignalSimulator simulator, PhysicalDevice physicalDevice) {
        EventSink sink = (EventSink) simulator.callbacks;
        if (sink != null) {
            sink.send(new SignalEvent(DataEntry.PhysEntry.fromPhys(physicalDevice), simulator.timestampMillis(), signalStrength));
        }
    }

    private static void sendCount(int charge, RandomSignalSimulator simulator, PhysicalDevice physicalDevice) {
        EventSink sink = (EventSink) simulator.callbacks;
        if (sink != null) {
            sink.send(new StateOfChargeEvent(DataEntry.PhysEntry.fromPhys(physicalDevice), simulator.timestampMillis(), charge));
        }
    }

    private static void sendDuration(int durationMillis, RandomSignalSimulator simulator, PhysicalDevice physicalDevice) {
        EventSink sink = (EventSink) simulator.callbacks;
        if (sink != null) {
            sink.send(new VoltageEvent(DataEntry.PhysEntry.fromPhys(physicalDevice), simulator.timestampMillis(), durationMillis));
        }
    }

    private void notifyConnected() {
        SessionCallbacks sessionCallbacks = this.callbacks;
        if (sessionCallbacks != null) {
            sessionCallbacks.onConnected(this);
        }
    }

    /**
     * Ticks that run after stop cleared the callbacks consume no action.
     */
    private void dispatchTick() {
        if (this.callbacks != null) {
            this.runNextAction();
        }
    }

    public long timestampMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public void attachListener(SessionCallbacks sessionCallbacks) {
        this.callbacks = sessionCallbacks;
    }

    @Override
    public boolean isStarted() {
        return this.scheduledTask != null;
    }

    @Override
    public void connect() {
    }

    @Override
    public String getAddress() {
        return this.name;
    }

    @Override
    public Completable readDeviceInfo() {
        return Completable.complete();
    }

    @Override
    public Single readProtocolStatus() {
        // Emits the fixed list 3000, 4000, 5000, 6000 after 100 ms on the executor-backed
        // scheduler.
        return Single.just(Arrays.asList(3000, 4000, 5000, 6000))
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(this.scheduler);
    }

    @Override
    public Completable writeDeviceLimits(Temperature temperature, Temperature temperature2, Temperature temperature3, Temperature temperature4) {
        return Completable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(this.scheduler);
    }

    @Override
    public Completable readCellSettings() {
        return Completable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(this.scheduler);
    }

    @Override
    public Completable readStatusData() {
        // Completable.never does not terminate, so reportDisabled runs only when the subscriber
        // disposes; until then the last ConfigInProgressEvent sent carries true.
        return Completable.never()
                .doOnSubscribe(disposable -> this.reportEnabled((Disposable) disposable))
                .doFinally(() -> this.reportDisabled());
    }

    @Override
    public Single readHistoryData() {
        // Single.just reads delay when this method is called, not at subscription; it is 2500
        // until a readCellData completes.
        return Single.just(delay).delay(100, TimeUnit.MILLISECONDS).observeOn(this.scheduler);
    }

    @Override
    public Completable readCellData(int delay) {
        // The parameter shadows the field; the new delay is stored only when the 100 ms timer
        // completes, so disposing earlier keeps the old value.
        return Completable.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(this.scheduler)
                .doOnComplete(() -> this.setDelay(delay));
    }

    @Override
    public synchronized void stop() {
        if (!this.isStarted()) {
            return;
        }
        // cancel(true) interrupts a start still waiting for this lock, which the interrupt check
        // in startPolling relies on.
        this.scheduledTask.cancel(true);
        this.scheduledTask = null;
        this.attachListener(null);
    }

    @Override
    public synchronized void setAutoReconnect(boolean bl) {
        if (this.isStarted()) {
            return;
        }
        // Holding the same lock as stop and startPolling keeps the started check and this
        // assignment from interleaving with them.
        this.scheduledTask = this.scheduledExecutor.schedule(
                () -> this.startPolling(),
                1L, TimeUnit.SECONDS
        );
    }
}
