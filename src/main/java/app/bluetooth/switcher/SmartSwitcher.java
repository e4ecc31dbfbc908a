/*
 * Declares the switcher session's API on top of BluetoothSession: access to state, a
 * connect-and-sync step, output and scheduled-action setters returning Completables, and listener
 * registration.
 */
package app.bluetooth.switcher;

import app.bluetooth.BluetoothSession;
import app.bluetooth.SessionCallbacks;

import java.time.LocalTime;

import io.reactivex.Completable;

public interface SmartSwitcher extends BluetoothSession
{
    public SwitcherSessionConfig getState();

    public Completable connect2();

    public Completable setOutput(int which, boolean value);

    public Completable setSwitchAction(int inputIndex, int outputPort, int action, LocalTime time);

    public void setListener(SessionCallbacks callbacks);

}
