package scheduler;

import app.observers.StateMachine;

import oc.b_2;

/**
 * Fixed answers: state 1 and always ready. Listener registration is ignored because the state
 * never changes.
 */
public final class IdleStatusProvider implements StateMachine {
    public IdleStatusProvider() { }

    @Override
    public int getState() { return 1; }

    @Override
    public Boolean isReady() { return true; }

    @Override
    public b_2 openSession(int subId) { return b_2.j(); }

    @Override
    public void addStateListener(StateListener stateToNotify) { }

    @Override
    public void removeStateListener(StateListener stateToNotify) { }
}
