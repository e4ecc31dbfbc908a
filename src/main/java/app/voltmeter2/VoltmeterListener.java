/*
 * Bluetooth session whose connection and data callbacks go to a settable SessionCallbacks sink.
 */
package app.voltmeter2;

import app.bluetooth.BluetoothSession;
import app.bluetooth.SessionCallbacks;

public interface VoltmeterListener extends BluetoothSession {

    void setListener(SessionCallbacks aSink);
}
