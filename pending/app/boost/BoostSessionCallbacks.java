package app.boost;

import app.bluetooth.BluetoothSession;
import app.bluetooth.SessionCallbacks;

import app.request.BluetoothStateRequest;
import app.request.RequestResult;

/**
 * BleBoostSession holds this only weakly, so it must stay reachable elsewhere while the session
 * runs.
 */
public interface BoostSessionCallbacks extends BluetoothSession {

    RequestResult getRequestResult();
    BoostSessionConfiguration getSessionConfiguration();
    String getDeviceName();
    BluetoothStateRequest getConnectionState();
    RequestResult sendConfiguration(BoostSessionConfiguration config);
    void setCallback(SessionCallbacks delegate);
}
