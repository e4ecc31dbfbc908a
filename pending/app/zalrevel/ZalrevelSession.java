package app.zalrevel;

import app.bluetooth.BluetoothSession;
import app.bluetooth.SessionCallbacks;

public interface ZalrevelSession extends BluetoothSession {

    /**
     * Passing null clears the listener. ZalrevelDevice does so after disconnecting.
     */
    void setListener(SessionCallbacks listener);

    oc.b_2 connectCompletable();
}
