/*
 * Contract for opening a session by hardware address as an RxJava Completable and reporting
 * integer state changes.
 */
package app.observers;

import io.reactivex.Completable;

public interface StateMachine{
    Completable openSession(int hardwareAddress);

    Boolean isReady();

    public interface StateListener{
        void onStateChanged(int oldState);
    }

    public void addStateListener(StateListener listener);

    public void removeStateListener(StateListener listener);

    public int getState();
}
