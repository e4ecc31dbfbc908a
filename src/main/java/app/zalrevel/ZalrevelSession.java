package app.zalrevel;

import app.bluetooth.BluetoothSession;
import app.bluetooth.SessionCallbacks;
import io.reactivex.Completable;

public interface ZalrevelSession extends BluetoothSession {

    /**
     * Passing null clears the listener. ZalrevelDevice does so after disconnecting.
     */
    void setListener(SessionCallbacks listener);

    Completable connectCompletable();
}
