package app.connection;

import app.bluetooth.BluetoothSession;

/**
 * Base of the per-device command objects that the registry hands out. closeSession and reset end
 * here: a connected session is disconnected, one that is not connected is asked to connect.
 */
abstract class SessionReleaser {

    protected final void closeOrRelease(BluetoothSession session) {
        if (session.isStarted()) {
            session.stop();
        } else {
            session.connect();
        }
    }
}
