/*
 * Simulates a battery device. After setAutoReconnect it waits one second and reports itself
 * connected. One second later, and then three seconds after each run, it sends two model readings
 * whose values depend on which of three known ids the device address equals. Readings are built on
 * the supplied executor from the callback field at send time, so stop clearing the callback
 * silences work already queued. buildLoadCommand fails for the first id; otherwise, if a callback
 * was set when the command was built, it sends a BooleanEvent on completion. Most other commands
 * complete at once or never.
 */
package scheduler;

import app.peldevik.BatteryDevice;
import app.peldevik.SessionConfig;

import app.events.BooleanEvent;
import app.events.ModelEvent;
import app.events.TimeRangeEvent;

import app.protocol2.DataEntry;
import app.protocol2.EventSink;

import app.bluetooth.SessionCallbacks;

import app.reflect.ElectricValues;

import device.PhysicalDevice;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.time.LocalTime;
import java.util.Objects;
import java.util.Optional;
import java.util.PrimitiveIterator;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.IntStream;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.Observable;

public final class PollingSyncBackend implements BatteryDevice {
    //load commands for the first id fail to synchronize
    static final List serviceIds = ImmutableList.of(
            "95b9be7d-b010-4e53-9c83-94e1d94b791c",
            "1fe36274-8f35-4f61-83ca-04ce67480144",
            "fa272d74-c3e4-4a47-89e4-bd6ff0fbc339"
    );

    //for each service id, the first value of the periodic model reading
    private static final Map timeoutsById = ImmutableMap.builder()
            .put(serviceIds.get(0), (int)(1.5 * 3000))
            .put(serviceIds.get(1), 3000)
            .put(serviceIds.get(2), (int)(0.9 * 3000))
            .build();

    //for each service id, a supplier of random values for the second model reading
    private static final Map signalSuppliers = ImmutableMap.builder()
            .put(serviceIds.get(0), (Supplier<IntStream>) PollingSyncBackend::randomTimeoutA)
            .put(serviceIds.get(1), (Supplier<IntStream>) PollingSyncBackend::randomTimeoutB)
            .put(serviceIds.get(2), (Supplier<IntStream>) PollingSyncBackend::randomTimeoutC)
            .build();

    /**
     * Connection notices and periodic readings are posted here instead of running on the scheduler
     * thread.
     */
    private final Executor executor;
    private final PhysicalDevice request;
    private final ScheduledExecutorService scheduler;
    private final String sourceId;
    private SessionCallbacks callback;
    /**
     * Created in startPolling before the poll is scheduled, so the first sendReadings already
     * finds it; each tick consumes one value.
     */
    private PrimitiveIterator.OfInt randomValues;
    private ScheduledFuture pollTask;

    PollingSyncBackend(String sourceId, PhysicalDevice request, Executor executor) {
        this.sourceId = sourceId;
        this.request = request;
        this.executor = executor;
        scheduler = Executors.newScheduledThreadPool(0);
    }

    private static IntStream randomInRange(int center, int spread) {
        // IntStream.ints takes an exclusive upper bound, hence the +1. For example,
        // randomInRange(12600, 1000) yields values from 11600 to 13600 inclusive, without end.
        return ThreadLocalRandom.current().ints(center - spread, center + spread + 1);
    }

    /**
     * Reads callback once, so a concurrent setCallback(null) cannot clear it between the check and
     * the call.
     */
    private void notifyStopped() {
        //notifyConnected
        SessionCallbacks listener = callback;
        if(listener != null) {
            listener.onConnected(this);
        }
    }

    private void sendReadings() {
        SessionCallbacks listener = callback;
        if (listener != null) {
            // Looks up the fixed first reading by address: 4500 for the first id (1.5 × 3000
            // truncated), 3000 for the second and 2700 for the third. Any other address gets null,
            // which is sent as 0.
            Integer baseValue = (Integer)timeoutsById.get(request.deviceAddress());
            EventSink sink = listener;
            DataEntry.PhysEntry physEntry = DataEntry.PhysEntry.fromPhys(request);
            long currentTime = currentTime();
            ElectricValues electricValues = ElectricValues.create(baseValue != null ? baseValue : 0, 0, 0);
            int requestNumer = 0;
            // The base value travels with request number 0 in the first ElectricValues slot. The
            // random draw goes out next as its own event, number 2, in the second slot.
            ModelEvent modelEvent = new ModelEvent(physEntry, currentTime, electricValues, requestNumer);

            sink.send(modelEvent);
            // The stream is endless, zeros for any other address, so next() never runs out.
            Integer randomValue = (Integer)randomValues.next();
            sink.send(new ModelEvent(DataEntry.PhysEntry.fromPhys(request), currentTime(), ElectricValues.create(0, randomValue, 0), 2));
            // Only the third id also gets a TimeRangeEvent, with both times taken from
            // LocalTime.now() at send time.
            if(Objects.equals(request.deviceAddress(), serviceIds.get(2))) {
                sink.send(new TimeRangeEvent(DataEntry.PhysEntry.fromPhys(request), currentTime(), 1, LocalTime.now(), LocalTime.now()));
            }
        }
    }

    private void sendSyncEvent(boolean value) {
        // Reads callback once and checks it. It runs from the action built in buildLoadCommand,
        // which checked the listener only when the command was built.
        SessionCallbacks listener = callback;
        if (listener != null) {
            listener.send(new BooleanEvent(DataEntry.PhysEntry.fromPhys(request), currentTime(), value));
        }
    }

    //random values around a different center for each service id
    private static IntStream randomTimeoutA() {
        return randomInRange(12600, 1000);
    }

    private static IntStream randomTimeoutB() {
        return randomInRange(13000, 700);
    }

    private static IntStream randomTimeoutC() {
        return randomInRange(13200, 500);
    }

    private synchronized void startPolling() {
        // This task and stop share one lock. If stop ran while this task was already executing but
        // waiting for that lock, its cancel(true) leaves the thread interrupted. In that case this
        // returns without announcing or scheduling polling, so a stopped backend does not come
        // back to life.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
            executor.execute(() -> {
                notifyStopped();
            });

        Supplier supplier = (Supplier) signalSuppliers.get(request.deviceAddress());
        IntStream values = supplier == null
                  ? IntStream.generate(() -> 0)
                  : (IntStream) supplier.get();

        randomValues = values.iterator();
        // The first tick comes one second after this start, which is itself one second after
        // setAutoReconnect. Later ticks come three seconds after the previous one finishes; each
        // tick only posts sendReadings, so the spacing stays close to three seconds.
        pollTask = scheduler.scheduleWithFixedDelay(
                () -> {
                    onPollTick();
                },
                1, 3, TimeUnit.SECONDS);

    }

    private void onPollTick() {
        executor.execute(() -> {
            sendReadings();
        });
    }

    @Override
    public boolean isStarted() {
        return pollTask != null;
    }

    public long currentTime() { return System.currentTimeMillis(); }

    @Override
    public void connect() { }

    @Override
    public void setCallback(SessionCallbacks listener) {callback = listener; }

    @Override
    public String getAddress() { return sourceId; }

    /* BatteryDevice methods */

    @Override
    public Single readSettings() { return Single.never(); }

    @Override
    public SessionConfig getConfiguration() {
        return SessionConfig.builder()
                .build();
    }

    @Override
    public Observable buildConfigCommand(SessionConfig config) {
        return Observable.empty();
    }

    @Override
    public Completable buildTimerCommand(long timerOn, long timerOff) { return Completable.complete(); }

    @Override
    public Completable buildLoadCommand(boolean value) {
        // The address is null-checked eagerly, so a null address throws NullPointerException from
        // this call rather than through the returned Completable.
        String caseVarX = request.deviceAddress();
        Objects.requireNonNull(caseVarX);

        if (caseVarX.equals(serviceIds.get(0)))
        {
            return Completable.error(new Exception("Failed to synchronize. Check your settings or connection"));
        }
        else if(callback != null)
        {
            // The callback is tested now, at build time. If none is set, the plain complete below
            // sends no BooleanEvent, even if a listener arrives before subscription.
            return Completable.complete().doOnComplete(()-> { sendSyncEvent(value); });
        }
        else
        {
            return Completable.complete();
        }
    }

    @Override
    public Optional findProfile() { return Optional.empty(); }

    @Override
    public Completable buildResetCommand() { return Completable.complete(); }

    @Override
    public Completable buildReadCommand() { return Completable.never(); }

    @Override
    public Single readVoltage() { return Single.never(); }

    @Override
    public synchronized void stop() {
        if (!isStarted()) {
            return;
        }

        // Cancels whichever task pollTask holds, either the pending one-shot start or the periodic
        // poll. Clearing the callback then makes readings already queued on the executor send
        // nothing.
        pollTask.cancel(true);

        pollTask = null;
        setCallback(null);
    }

    @Override
    public void setAutoReconnect(boolean delay) {
        if (isStarted()) {
            return;
        }

        // pollTask is set at once, so isStarted is true during the one-second wait and a second
        // call in that window schedules nothing.
        pollTask = scheduler.schedule(() -> {
            startPolling();
        }, 1L, TimeUnit.SECONDS);
    }
}
