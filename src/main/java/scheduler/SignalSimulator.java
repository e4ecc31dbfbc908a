/*
 * Simulates a session device by replaying a short per-address list of steps that send a signal
 * event or a list event to the attached listener. setAutoReconnect schedules startScheduler a
 * second later; it reports a connection on the executor, builds a session configuration and starts
 * a repeating tick that hops to the executor to run the next step. getRequestResult hands out
 * canned energy statistics, one per subscription, and stop cancels the tick and drops the
 * listener.
 */
package scheduler;

import app.ble.event.SignalEvent;
import app.boost.BoostSessionCallbacks;
import app.boost.BoostSessionConfiguration;
import app.bluetooth.SessionCallbacks;
import app.events2.ListEvent;
import app.peldevik.EnergyStatistic;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.reflect.SignalStrength;

import device.PhysicalDevice;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.time.ZoneId;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.Completable;

public class SignalSimulator implements BoostSessionCallbacks {

    /**
     * Only the first two addresses have scripts and only the first has statistics, so
     * getRequestResult fails for the other two.
     */
    static final List UUIDS = ImmutableList.of(
            "90b9be7d-b010-4e53-9d83-94e1d94b793c",
            "1de36274-8f35-4f61-88ca-04ce67480140",
            "aa272d74-c3e4-4a47-87e4-bd6ff0fbc334"
    );

    /**
     * The first script sends StrongSignal on the first tick and the 13-value list on the second;
     * the second script sends one WeakSignal. Later ticks consume nothing.
     */
    @SuppressWarnings("unchecked")
    private static final Map SCRIPTS = ImmutableMap.of(
            SignalSimulator.UUIDS.get(0),
            ImmutableList.of(
                    SignalSimulator.signalAction(SignalStrength.StrongSignal),
                    SignalSimulator.listAction(
                            Lists.newArrayList(new Integer[]{0, 1, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15})
                    )
            ),
            SignalSimulator.UUIDS.get(1),
            ImmutableList.of(SignalSimulator.signalAction(SignalStrength.WeakSignal))
    );

    /**
     * The five timestamps are computed once at class initialisation, six down to two hours
     * earlier, as whole epoch seconds times 1000.
     */
    @SuppressWarnings("unchecked")
    private static final Map STATISTICS = ImmutableMap.of(
            SignalSimulator.UUIDS.get(0),
            ImmutableList.of(
                    SignalSimulator.statisticBuilder()
                            .timestamp(LocalDateTime.now().minusHours(6).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000)
                            .generatedDayEnergy(1000)
                            .generatedMonthEnergy(20000)
                            .generatedTotalEnergy(50000)
                            .generatedYearEnergy(60000)
                            .build(),
                    SignalSimulator.statisticBuilder()
                            .timestamp(LocalDateTime.now().minusHours(5).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000)
                            .generatedDayEnergy(3000)
                            .generatedMonthEnergy(20000)
                            .generatedTotalEnergy(50000)
                            .generatedYearEnergy(70000)
                            .build(),
                    SignalSimulator.statisticBuilder()
                            .timestamp(LocalDateTime.now().minusHours(4).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000)
                            .generatedDayEnergy(8000)
                            .generatedMonthEnergy(20000)
                            .generatedTotalEnergy(50000)
                            .generatedYearEnergy(100000)
                            .build(),
                    SignalSimulator.statisticBuilder()
                            .timestamp(LocalDateTime.now().minusHours(3).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000)
                            .generatedDayEnergy(15000)
                            .generatedMonthEnergy(20000)
                            .generatedTotalEnergy(50000)
                            .generatedYearEnergy(150000)
                            .build(),
                    SignalSimulator.statisticBuilder()
                            .timestamp(LocalDateTime.now().minusHours(2).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000)
                            .generatedDayEnergy(18000)
                            .generatedMonthEnergy(20000)
                            .generatedTotalEnergy(50000)
                            .generatedYearEnergy(250000)
                            .build()
            )
    );

    private final PhysicalDevice device;
    private final Executor executor;
    private final String name;
    private final ScheduledExecutorService scheduler;
    /**
     * Next step index per address; only this.device's address is used as a key, and stop leaves
     * it, so a restart continues the script.
     */
    private final Map progress;

    private ScheduledFuture scheduledTask;
    private SessionCallbacks callbacks;
    /**
     * Index of the next statistic; advanced per subscription and never reset.
     */
    private int statisticIndex;
    private BoostSessionConfiguration configuration;

    SignalSimulator(String name, PhysicalDevice device, Executor executor) {
        this.name = name;
        this.device = device;
        this.executor = executor;
        this.scheduler = Executors.newScheduledThreadPool(0);
        this.progress = Maps.newHashMap();
    }

    private static Step listAction(List list) {
        return (simulator, sim) ->
                SignalSimulator.emitList(list, simulator, sim);
    }

    private static Step signalAction(SignalStrength signalStrength) {
        return (simulator, sim) ->
                SignalSimulator.emitSignal(signalStrength, simulator, sim);
    }

    /**
     * Pre-fills the four consumed-energy values with 0, so each STATISTICS entry sets only the
     * generated values and timestamp.
     */
    private static EnergyStatistic.EnergyStatisticBuilder statisticBuilder() {
        return EnergyStatistic.builder()
                .consumedDayEnergy(0)
                .consumedMonthEnergy(0)
                .consumedTotalEnergy(0)
                .consumedYearEnergy(0);
    }

    /**
     * Looks up the script on every tick; a missing or finished script leaves progress unchanged,
     * and the index is stored only after the step returns, so a step that throws is tried again
     * next tick.
     */
    private void runNextStep() {
        List list = (List) SignalSimulator.SCRIPTS.get(this.device.deviceAddress());
        if (list != null) {
            Integer value = (Integer) this.progress.get(this.device.deviceAddress());
            if (value == null) {
                value = 0;
            }
            if (value < list.size()) {
                ((Step) list.get(value)).run(this, this.device);
                Integer newValue = value + 1;
                this.progress.put(this.device.deviceAddress(), newValue);
            }
        }
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Sends the list unchanged inside a ListEvent; both send methods cast the listener to
     * EventSink and skip when none is attached.
     */
    private static void emitList(List list, SignalSimulator simulator, PhysicalDevice physicalDevice) {
        EventSink sink = (EventSink) simulator.callbacks;
        if (sink != null) {
            sink.send(new ListEvent(DataEntry.PhysEntry.fromPhys(physicalDevice), simulator.now(), 0, list));
        }
    }

    private static void emitSignal(SignalStrength signalStrength, SignalSimulator simulator, PhysicalDevice physicalDevice) {
        EventSink sink = (EventSink) simulator.callbacks;
        if (sink != null) {
            sink.send(new SignalEvent(DataEntry.PhysEntry.fromPhys(physicalDevice), simulator.now(), signalStrength));
        }
    }

    /**
     * For the first address the five entries come out oldest first; a sixth subscription makes
     * list.get throw IndexOutOfBoundsException, which Single.create delivers to the subscriber as
     * an error.
     */
    private void queryStatistic(SingleEmitter emitter) {
        List list = (List) SignalSimulator.STATISTICS.get(this.device.deviceAddress());
        if (list == null) {
            emitter.tryOnError(new IllegalStateException("Statistic is not presented"));
        } else {
            EnergyStatistic value = (EnergyStatistic) list.get(this.statisticIndex);
            this.statisticIndex++;
            emitter.onSuccess(value);
        }
    }

    private void notifyConnected() {
        SessionCallbacks sessionCallbacks = this.callbacks;
        if (sessionCallbacks != null) {
            sessionCallbacks.onConnected(this);
        }
    }

    /**
     * Ticks that run after stop cleared callbacks consume no step.
     */
    private void pollSchedule() {
        if (this.callbacks != null) {
            this.runNextStep();
        }
    }

    /**
     * Runs one second after setAutoReconnect. The first tick comes a second later, then two seconds
     * after each tick ends.
     */
    private synchronized void startScheduler() {
        // stop holds this lock and cancels with interruption; if it cancelled the start future
        // while this waited for the lock, the interrupt flag is set and returning here keeps ticks
        // from starting after stop.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        this.executor.execute(() -> this.notifyConnected());
        // Built here rather than in the constructor, so getSessionConfiguration returns null until
        // the simulator has started.
        this.configuration = BoostSessionConfiguration.newBuilder()
                .setBatteryType(2)
                .setSystemVoltageType(12)
                .setSystemVoltageMultiplier(1)
                .setControllerType(0)
                .build();
        // Replaces the one-shot start future, so isStarted stays true and stop cancels
        // the repeating task.
        this.scheduledTask = this.scheduler.scheduleWithFixedDelay(
                () -> this.scheduleTick(),
                1L, 2L,
                TimeUnit.SECONDS
        );
    }

    /**
     * Only hands off to the executor, so the two-second delay is counted from the hand-off, not
     * from the end of the step.
     */
    private void scheduleTick() {
        this.executor.execute(() -> this.pollSchedule());
    }

    @Override
    public BoostSessionConfiguration getSessionConfiguration() {
        return this.configuration;
    }

    @Override
    public boolean isStarted() {
        return this.scheduledTask != null;
    }

    @Override
    public void connect() {
    }

    @Override
    public void setCallback(SessionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public Single getRequestResult() {
        // Single.create is lazy, so each subscription, not each call, runs queryStatistic;
        // subscribing twice to one Single yields two different entries.
        return Single.create(emitter -> this.queryStatistic(emitter));
    }

    @Override
    public String getAddress() {
        // Returns the constructor's name; scripts and statistics are keyed by the device's address
        // instead.
        return this.name;
    }

    @Override
    public Completable refreshStatus() {
        return Completable.complete();
    }

    @Override
    public Single sendConfiguration(BoostSessionConfiguration configuration) {
        // Single.just rejects null, so this throws NullPointerException if called before
        // startScheduler has built the configuration.
        return Single.just(this.configuration);
    }

    @Override
    public String getDeviceName() {
        return null;
    }

    @Override
    public synchronized void stop() {
        if (!this.isStarted()) {
            return;
        }
        // cancel(true) interrupts a start still waiting for this lock, which the interrupt check
        // in startScheduler relies on.
        this.scheduledTask.cancel(true);
        this.scheduledTask = null;
        this.setCallback(null);
    }

    @Override
    public void setAutoReconnect(boolean bl) {
        if (this.isStarted()) {
            return;
        }
        this.scheduledTask = this.scheduler.schedule(
                () -> this.startScheduler(),
                1L, TimeUnit.SECONDS
        );
    }

    private interface Step {
        void run(SignalSimulator sim, PhysicalDevice sim2);
    }
}
