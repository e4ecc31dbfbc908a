/*
 * Simulates a switcher. One second after setAutoReconnect it reports itself connected. It then
 * sends a SignalEvent with a randomly chosen SignalStrength, first one second later and then five
 * seconds after each previous tick. Listener calls run on the supplied executor and read the
 * callback field when they run, so stop clearing it silences queued work. setSwitchAction,
 * setOutput and connect2 complete at once without effect, and getState returns two fixed slots.
 */
package scheduler;

import com.google.common.collect.ImmutableList;

import device.PhysicalDevice;

import java.time.LocalTime;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;

import app.bluetooth.SessionCallbacks;
import app.bluetooth.switcher.SmartSwitcher;
import app.bluetooth.switcher.SwitcherSessionConfig;

import app.protocol2.DataEntry;

import app.ble.event.SignalEvent;

import app.reflect.SignalStrength;

public final class RandomSignalBackend implements SmartSwitcher {

    static final List signalIds = ImmutableList.of(
            "ab8a86ae-bd21-446d-a367-b01c65f6c0dd",
            "9abb2114-d3a9-460a-8bc4-349dcdd402a9",
            "0230ed34-ea0a-4d83-98d1-f62a7cd0a2ab"
            );

    private final Executor executor;
    private final ScheduledExecutorService scheduler;
    private final String sourceId;
    private final PhysicalDevice request;
    private SessionCallbacks callback;
    private ScheduledFuture pollTask;

    RandomSignalBackend(String sourceId, PhysicalDevice request, Executor executor) {
        this.sourceId = sourceId;
        this.request = request;
        this.executor = executor;
        scheduler = Executors.newScheduledThreadPool(0);
    }

    private long currentTime() { return System.currentTimeMillis(); }

    private void notifyStopped() {
        SessionCallbacks listener = callback;
        if(listener != null) {
            listener.onConnected(this);
        }
    }

    private void sendRandomSignal() {
        SessionCallbacks listener = callback;
        if (listener == null) {
            return;
        } else {
            SignalStrength[] values = SignalStrength.values();
            // Math.random() is in [0, 1), so the index is uniform over the constants and never
            // reaches values.length. With 3 constants, 0.99 × 3 = 2.97 truncates to 2.
            int index = (int)(Math.random() * (double)values.length);
            listener.send(new SignalEvent(DataEntry.PhysEntry.fromPhys(request), currentTime(), values[index]));
        }
    }

    private synchronized void startPolling() {
        // This method and stop share one lock. If stop ran while this task waited for the lock,
        // cancel(true) leaves the thread interrupted, so the five-second poll is not started after
        // the backend was stopped.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
            executor.execute(() -> {
                notifyStopped();
            });

            pollTask = scheduler.scheduleWithFixedDelay(
                    () -> {
                        onPollTick();
                    },
                1, 5, TimeUnit.SECONDS);

    }

    private void onPollTick() {
        executor.execute(() -> {
            sendRandomSignal();
        });
    }

    @Override
    public boolean isStarted() {
        return pollTask != null;
    }

    @Override
    public void connect() { }

    @Override
    public void setListener(SessionCallbacks callback) { this.callback = callback; }

    @Override
    public String getAddress() { return sourceId; }

    /* SmartSwitcher methods */

    @Override
    public SwitcherSessionConfig getState() {
        // A new config with slots 1 and 2 is built on each call, so changes a caller makes to the
        // returned actions are not seen by later calls.
        SwitcherSessionConfig state = new SwitcherSessionConfig();
        state.getActions().put(1, new SwitcherSessionConfig.SwitcherSlot(1));
        state.getActions().put(2, new SwitcherSessionConfig.SwitcherSlot(2));
        return state;
    }

    @Override
    public Completable setSwitchAction(int slot, int output, int action, LocalTime time) { return Completable.complete(); }

    @Override
    public Completable setOutput(int output, boolean state) { return Completable.complete(); }

    @Override
    public Completable connect2() { return Completable.complete(); }

    @Override
    public synchronized void stop() {
        if (!isStarted()) {
            return;
        }

        // Cancels whichever task pollTask holds, the pending start or the five-second poll. It
        // then clears the listener so ticks already posted to the executor send nothing.
        pollTask.cancel(true);

        pollTask = null;
        setListener(null);
    }

    @Override
    public void setAutoReconnect(boolean delay) {
        if (isStarted()) {
            return;
        }

        // isStarted turns true immediately, so repeated calls during the one-second wait do not
        // schedule a second start.
        pollTask = scheduler.schedule(() -> {
            startPolling();
        }, 1L, TimeUnit.SECONDS);
    }
}
