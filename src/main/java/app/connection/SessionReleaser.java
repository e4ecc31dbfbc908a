package app.connection;

import app.bluetooth.BluetoothSession;

/**
 * Base of the per-device command objects that the registry hands out. closeSession and reset end
 * here: a started session that lost its link is asked to connect now (a connected one keeps its
 * link), and one that never started (refused at its start) is started.
 */
abstract class SessionReleaser {

    protected final void closeOrRelease(BluetoothSession session) {
        if (session.isStarted()) {
            session.connect();
        } else {
            // False: not a new device's first attempt, so a device out of reach is tried again.
            session.setAutoReconnect(false);
        }
    }
}
