/*
 * Simulates a session that reports itself connected once, about one second after setAutoReconnect,
 * by calling onConnected on whatever listener is set at that moment. The scheduled task only hands
 * the notification to the supplied executor, so the listener runs there. stop cancels the pending
 * task and drops the listener.
 */
package scheduler;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.bluetooth.SessionCallbacks;

import app.zalrevel.ZalrevelSession;

import io.reactivex.Completable;

public final class DelayedSyncBackend implements ZalrevelSession {
    static final List timeoutIds = ImmutableList.of(
            "fd0aa6bb-8b34-45c3-b303-083587b76914",
            "53053643-73f5-41ad-8389-b5a3ee1d7e53",
            "b990966c-ec0b-493c-9896-bc4a4cc0c584"
    );

    private final Executor executor;
    private final ScheduledExecutorService scheduler;
    private final String sourceId;
    private SessionCallbacks callback;
    private ScheduledFuture pollTask;

    DelayedSyncBackend(String sourceId, Executor executor) {
        this.sourceId = sourceId;
        this.executor = executor;
        scheduler = Executors.newScheduledThreadPool(0);
    }

    private void notifyStopped() {
        //notifyConnected
        SessionCallbacks listener = callback;
        // The field is copied to a local first, so a concurrent setListener(null) cannot clear it
        // between the null check and the call.
        if(listener != null) {
            listener.onConnected(this);
        }
    }

    private void runNotifyStopped() {
        executor.execute(() -> {
            notifyStopped();
        });
    }

    @Override
    public boolean isStarted() {
        // Stays true after the one-shot notification has fired, because only stop clears pollTask.
        // Later setAutoReconnect calls therefore schedule nothing until stop.
        return pollTask != null;
    }

    @Override
    public void connect() { }

    @Override
    public void setListener(SessionCallbacks callback) { this.callback = callback; }

    @Override
    public String getAddress() { return sourceId; }

    @Override
    public Completable connectCompletable() { return Completable.never(); }

    @Override
    public void stop() {
        if (!isStarted()) {
            return;
        }

        // Cancelling before the one-second delay elapses prevents the notification. Clearing the
        // listener afterwards also silences a notification already handed to the executor.
        pollTask.cancel(true);

        pollTask = null;
        setListener(null);
    }

    @Override
    public void setAutoReconnect(boolean delay) {
        if (isStarted()) {
            return;
        }

        pollTask = scheduler.schedule(() -> {
            runNotifyStopped();
        }, 1L, TimeUnit.SECONDS);
    }
}
