/*
 * A fixed-answer state machine: it always reports state 1 and ready, completes any openSession at
 * once, and ignores listener registration, so no state change is ever announced.
 */
package scheduler;

import app.observers.StateMachine;

import io.reactivex.Completable;

public final class IdleStatusProvider implements StateMachine {
    public IdleStatusProvider() { }

    @Override
    public int getState() { return 1; }

    @Override
    public Boolean isReady() { return true; }

    @Override
    public Completable openSession(int subId) { return Completable.complete(); }

    @Override
    public void addStateListener(StateListener stateToNotify) { }

    @Override
    public void removeStateListener(StateListener stateToNotify) { }
}
