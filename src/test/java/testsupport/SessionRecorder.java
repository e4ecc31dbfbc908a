package testsupport;

import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.SessionCallbacks;
import app.protocol2.TimedEvent;

import java.util.List;

/**
 * A session's callbacks for the BLE link tests: the events it sends and the failures it reports
 * go into the test's lists.
 */
public final class SessionRecorder implements SessionCallbacks {
    private final List<TimedEvent> events;
    private final List<ConnectionFailure> failures;

    public SessionRecorder(List<TimedEvent> events, List<ConnectionFailure> failures) {
        this.events = events;
        this.failures = failures;
    }

    @Override
    public void onFailure(BluetoothSession session, ConnectionFailure reason) {
        failures.add(reason);
    }

    @Override
    public void onConnected(BluetoothSession session) {
    }

    @Override
    public void onDisconnected(BluetoothSession session) {
    }

    @Override
    public void send(TimedEvent event) {
        events.add(event);
    }

    @Override
    public void sendAll(TimedEvent... all) {
        events.addAll(List.of(all));
    }
}
