/*
 * Simulates a voltmeter by sending one VoltageEvent per tick from a random sample stream chosen by
 * the device's address. startSampling builds a fresh iterator from that address's supplier before
 * the repeating tick starts, and each tick pulls one value on the executor. The static helpers
 * build the streams: a steady band around one value, or sweeps that jitter around a sequence of
 * step values.
 */
package scheduler;

import app.ble.event.VoltageEvent;
import app.bluetooth.SessionCallbacks;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.voltmeter2.VoltmeterListener;

import device.PhysicalDevice;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.PrimitiveIterator;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import timber.log.Timber;

/**
 * After setAutoReconnect it reports ready, then emits one sample per second from its address's
 * sampler.
 */
public final class VoltmeterSimulator implements VoltmeterListener {

    static final List UUIDS = ImmutableList.of(
            "fd0aa6bb-8b34-45c3-b303-083587b76975",
            "53053643-73f5-41ad-8389-b5a3ee1d7e84",
            "b990966c-ec0b-493c-9896-bc4a4cc0c5ff"
    );

    /**
     * Each supplier builds a new stream, so every start restarts its sequence; the first is
     * unbounded, the two sweeps are finite.
     */
    private static final Map SAMPLERS = ImmutableMap.builder()
            .put(UUIDS.get(0), (Supplier<IntStream>) () -> steadySamples())
            .put(UUIDS.get(1), (Supplier<IntStream>) () -> fastSweepSamples())
            .put(UUIDS.get(2), (Supplier<IntStream>) () -> slowSweepSamples())
            .build();

    private final PhysicalDevice device;
    private final Executor executor;
    private final String name;

    private final ScheduledExecutorService scheduledExecutor;
    private ScheduledFuture scheduledTask;

    private SessionCallbacks listener;
    private PrimitiveIterator.OfInt samples;

    VoltmeterSimulator(String name, PhysicalDevice phy, Executor exe) {
        this.name = name;
        this.device = phy;
        this.executor = exe;
        this.scheduledExecutor = Executors.newScheduledThreadPool(0);
    }

    /**
     * Returns value minus offset, for example 12600 with offset 100 gives 12500; a null value
     * throws NullPointerException on unboxing.
     */
    public static Integer subtractOffsetValue(int offset, Integer value) {
        return subtractOffset(offset, value);
    }

    public static IntStream randomInRangeStream(int count, int jitter, Integer center) {
        return randomInRange(count, jitter, center);
    }

    // Steps down from sampleEnd by increment, emitting repeatCount jittered samples around each step
    private static IntStream sweepSamples(int sampleEnd, int increment, int repeatCount) {
        // For 12700 and 10 this gives 1270 step values, each expanded to repeatCount samples
        // within ±increment of it, so the fast sweep yields 1270 × 60 = 76200 samples and the slow
        // one 1230 × 120 = 147600, one per tick.
        int steps = sampleEnd / increment;
        return Stream.iterate(sampleEnd, new IntToValueFunction(increment))
                .limit(steps)
                .flatMapToInt(new RandomRangeMapper(repeatCount, increment));
    }

    private static IntStream randomAround(int center, int spread) {
        // ints(origin, bound) excludes the bound, hence the +1: 12600 with spread 10 gives an
        // endless stream uniform over 12590 to 12610 inclusive.
        return ThreadLocalRandom.current().ints(
                center - spread,
                center + spread + 1
        );
    }

    private long now() {
        return System.currentTimeMillis();
    }

    private static Integer subtractOffset(int offset, Integer sampleValue) {
        return sampleValue - offset;
    }

    private static IntStream randomInRange(int count, int offset, Integer base) {
        // Same inclusive range as randomAround but limited to count values.
        return ThreadLocalRandom.current().ints(
                count,
                base - offset,
                base + offset + 1
        );
    }

    private void notifyReady() {
        SessionCallbacks cb = this.listener;
        if (cb != null) {
            cb.onConnected(this);
        }
    }

    private void emitNextSample() {
        // An exhausted or empty stream makes later ticks do nothing; a sample is still taken and
        // logged when no listener is attached, so it is lost.
        if (this.samples.hasNext()) {
            int sample = this.samples.nextInt();
            Timber.tag("fake_voltmeter").d("[%s] %d mV", this.name, sample);
            // The listener must also implement EventSink, or this cast throws ClassCastException.
            EventSink sink = (EventSink) this.listener;
            if (sink != null) {
                sink.send(new VoltageEvent(DataEntry.PhysEntry.fromPhys(this.device), now(), sample));
            }
        }
    }

    private static IntStream steadySamples() {
        return randomAround(12600, 10);
    }

    private static IntStream fastSweepSamples() {
        return sweepSamples(12700, 10, 60);
    }

    private static IntStream slowSweepSamples() {
        return sweepSamples(12300, 10, 120);
    }

    private void startSampling() {
        this.executor.execute(() -> this.notifyReady());
        Supplier supplier = (Supplier) SAMPLERS.get(this.device.deviceAddress());
        // An address with no sampler gets an empty stream, so it still reports ready but never
        // sends a sample.
        IntStream stream = supplier == null ? IntStream.empty() : (IntStream) supplier.get();
        this.samples = stream.iterator();
        // The first sample comes about two seconds after setAutoReconnect, then one second after each
        // tick ends.
        this.scheduledTask = this.scheduledExecutor.scheduleWithFixedDelay(
                () -> this.tickSampling(),
                1L, 1L, TimeUnit.SECONDS
        );
    }

    private void tickSampling() {
        this.executor.execute(() -> this.emitNextSample());
    }

    @Override
    public boolean isStarted() {
        return this.scheduledTask != null;
    }

    @Override
    public void connect() {
    }

    @Override
    public void setListener(SessionCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public String getAddress() {
        return this.name;
    }

    @Override
    public void stop() {
        if (!this.isStarted()) {
            return;
        }
        // Stops the ticks and drops the listener; the next setAutoReconnect builds a new iterator,
        // so a sweep starts over.
        this.scheduledTask.cancel(true);
        this.scheduledTask = null;
        this.setListener(null);
    }

    @Override
    public void setAutoReconnect(boolean bl) {
        if (this.isStarted()) {
            return;
        }
        this.scheduledTask = this.scheduledExecutor.schedule(
                () -> this.startSampling(),
                1L, TimeUnit.SECONDS
        );
    }
}
