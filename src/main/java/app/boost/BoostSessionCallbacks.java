/*
 * Declares a Bluetooth session that exposes its device name and configuration, RxJava status
 * refresh and configuration sending, and a delegate setter.
 */
package app.boost;

import app.bluetooth.BluetoothSession;
import app.bluetooth.SessionCallbacks;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface BoostSessionCallbacks extends BluetoothSession {

    Single getRequestResult();
    BoostSessionConfiguration getSessionConfiguration();
    String getDeviceName();
    Completable refreshStatus();
    Single sendConfiguration(BoostSessionConfiguration config);
    void setCallback(SessionCallbacks delegate);
}
