package stream;

import jd.i_2;

/**
 * Only one thread delivers to downstream at a time. Others queue their signal while emitting is
 * set.
 */
final class SerializedSubscriber extends SerializedFlowable {
    final SerializedFlowable downstream;

    jd.a_2 queue; // guarded by this
    volatile boolean done; // set once a terminal signal was accepted

    boolean emitting; // guarded by this

    SerializedSubscriber(SerializedFlowable downstream) {
        this.downstream = downstream;
    }

    @Override
    public void a(Throwable e) {
        // Reading the volatile flag first lets late signals skip the lock. The check is repeated
        // under the lock.
        if (done) {
            md.a_2.r(e);
            return;
        }
        boolean rejectedProceeding;
        synchronized (this) {
            if (done) {
                rejectedProceeding = true;
            } else {
                done = true;
                rejectedProceeding = false;
                // The error is queued for the emitting thread to replay. done is already set, so
                // nothing after it is accepted.
                if (emitting) {
                    jd.a_2 q = queue;
                    if (q == null) {
                        // The queue is created lazily with an initial capacity of 4.
                        q = new jd.a_2(4);
                        queue = q;
                    }
                    q.e(i_2.d(e));
                    return;
                }
                // After a terminal signal emitting stays set, and done turns away every later
                // signal.
                emitting = true;
            }
        }
        if (rejectedProceeding) {
            md.a_2.r(e);
        } else {
            downstream.a(e);
        }
    }

    @Override
    public void d() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return; // re-check
            }
            done = true;
            if (emitting) {
                jd.a_2 q = queue;
                if (q == null) {
                    q = new jd.a_2(4);
                    queue = q;
                }
                q.c(i_2.c());
                return;
            }
            emitting = true;
        }
        downstream.d();
    }

    @Override
    protected void d0(pf.b_2 s) {
        downstream.e(s);
    }

    @Override
    public void i(Object item) {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return; // re-check
            }
            if (emitting) {
                jd.a_2 q = queue;
                if (q == null) {
                    q = new jd.a_2(4);
                    queue = q;
                }
                q.c(i_2.i(item));
                return;
            }
            emitting = true;
        }
        downstream.i(item);
        // Replays anything other threads queued while this item was delivered.
        drainQueue();
    }

    // Replays signals queued by other threads while this one was emitting
    void drainQueue() {
        for (; ; ) {
            jd.a_2 q;
            synchronized (this) {
                q = queue;
                // emitting is cleared under the same lock that queuing threads take, so no signal
                // is left queued without a thread to drain it.
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }
            // Replay runs outside the lock so other threads can keep queuing, and the loop then
            // picks up what they added.
            q.b(downstream);
        }
    }

    @Override
    public void j(pf.c_2 s) {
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
                        jd.a_2 q = queue;
                        if (q == null) {
                            q = new jd.a_2(4);
                            queue = q;
                        }
                        q.c(i_2.j(s));
                        return;
                    }
                    emitting = true;
                }
            }
        }
        if (rejectedInitialization) {
            // A subscription that arrives after a terminal signal is cancelled instead of being
            // passed on.
            s.cancel();
        } else {
            downstream.j(s);
            drainQueue();
        }
    }
}
