/*
 * Serializes the four subscriber signals to a downstream SerializedFlowable so that only one
 * thread calls it at a time. A thread that finds no emission in progress sets emitting under the
 * lock and calls downstream directly. A thread that finds one in progress queues its signal as a
 * NotificationLite entry and returns, and the emitting thread replays the queue in drainQueue
 * before clearing emitting. The done flag admits at most one terminal signal, after which items
 * are dropped.
 */
package stream;

import io.reactivex.internal.util.NotificationLite;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

final class SerializedSubscriber extends SerializedFlowable {
    final SerializedFlowable downstream;

    AppendOnlyLinkedArrayList queue; // guarded by this
    volatile boolean done; // set once a terminal signal was accepted

    boolean emitting; // guarded by this

    SerializedSubscriber(SerializedFlowable downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onError(Throwable e) {
        // An error after termination cannot go downstream, so it is handed to the global
        // RxJavaPlugins handler.
        if (done) {
            RxJavaPlugins.onError(e);
            return;
        }
        boolean rejectedProceeding;
        synchronized (this) {
            if (done) {
                rejectedProceeding = true;
            } else {
                done = true;
                rejectedProceeding = false;
                if (emitting) {
                    AppendOnlyLinkedArrayList q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList(4);
                        queue = q;
                    }
                    // setFirst puts the error at the head of the queue, so the draining thread
                    // reaches it before the other queued signals.
                    q.setFirst(NotificationLite.error(e));
                    return;
                }
                emitting = true;
            }
        }
        if (rejectedProceeding) {
            RxJavaPlugins.onError(e);
        } else {
            downstream.onError(e);
        }
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return; // re-check
            }
            done = true;
            if (emitting) {
                AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList(4);
                    queue = q;
                }
                // Completion is appended behind pending items, so it is delivered after them.
                q.add(NotificationLite.complete());
                return;
            }
            emitting = true;
        }
        downstream.onComplete();
    }

    @Override
    protected void subscribeActual(Subscriber s) {
        // Subscribers attach to the wrapped flowable directly; only the Subscriber side is
        // serialized.
        downstream.subscribe(s);
    }

    @Override
    public void onNext(Object item) {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return; // re-check
            }
            if (emitting) {
                AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList(4);
                    queue = q;
                }
                q.add(NotificationLite.next(item));
                return;
            }
            emitting = true;
        }
        downstream.onNext(item);
        // Replays whatever other threads queued while downstream.onNext was running.
        drainQueue();
    }

    // Replays signals queued by other threads while this one was emitting
    void drainQueue() {
        for (; ; ) {
            AppendOnlyLinkedArrayList q;
            synchronized (this) {
                q = queue;
                // An empty queue ends the loop, and clearing emitting under the same lock lets the
                // next caller emit directly.
                if (q == null) {
                    emitting = false;
                    return;
                }
                // Taking the whole queue and nulling the field lets other threads start a fresh
                // queue while this one replays outside the lock.
                queue = null;
            }
            q.accept(downstream);
        }
    }

    @Override
    public void onSubscribe(Subscription s) {
        boolean rejectedInitialization;
        if (done) {
            rejectedInitialization = true;
        } else {
            synchronized (this) {
                if (done) {
                    rejectedInitialization = true;
                } else {
                    rejectedInitialization = false;
                    if (emitting) {
                        AppendOnlyLinkedArrayList q = queue;
                        if (q == null) {
                            q = new AppendOnlyLinkedArrayList(4);
                            queue = q;
                        }
                        q.add(NotificationLite.subscription(s));
                        return;
                    }
                    emitting = true;
                }
            }
        }
        if (rejectedInitialization) {
            // After termination the new subscription is cancelled instead of forwarded.
            s.cancel();
        } else {
            downstream.onSubscribe(s);
            drainQueue();
        }
    }
}
