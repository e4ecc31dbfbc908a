package app.observers;

import app.bluetooth.BluetoothStateRequest;

public interface StateMachine{
    BluetoothStateRequest openSession(int hardwareAddress);

    /**
     * Boxed Boolean: unboxing it throws if an implementation returns null.
     */
    Boolean isReady();

    public interface StateListener{
        void onStateChanged(int oldState);
    }

    public void addStateListener(StateListener listener);

    public void removeStateListener(StateListener listener);

    public int getState();
}
