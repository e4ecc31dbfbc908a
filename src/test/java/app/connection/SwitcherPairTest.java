/*
 * Tests TimedPairRequest against RecordingSwitcher, a SmartSwitcher that logs the calls the tests
 * care about. The request is given a supplier of its switcher, and a supplier returning null
 * stands for a gone session. The tests cover enabling that drives both outputs in order, a command
 * failing with IllegalStateException when there is no session, and reset choosing connect or start
 * by isStarted.
 */
package app.connection;

import static org.junit.Assert.assertEquals;

import app.bluetooth.SessionCallbacks;
import app.bluetooth.switcher.SmartSwitcher;
import app.bluetooth.switcher.SwitcherSessionConfig;

import io.reactivex.Completable;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The command object the registry hands out for a two-output switcher.
 */
public class SwitcherPairTest {

    private final RecordingSwitcher switcher = new RecordingSwitcher();

    @Test
    public void enablingDrivesOutputOneThenTwo() {
        // test() subscribes, and the output Completables only log when subscribed, so calls is
        // filled by the time the assertion runs.
        new TimedPairRequest(() -> switcher).setEnabled(true).test().assertComplete();

        // Order is asserted: output 1 must be driven before output 2.
        assertEquals(List.of("output 1 on", "output 2 on"), switcher.calls);
    }

    @Test
    public void goneSessionFailsTheCommand() {
        new TimedPairRequest(() -> null).setEnabled(false).test().assertError(IllegalStateException.class);
    }

    @Test
    public void resetAsksAStartedSessionToConnectAndStartsOneThatNeverStarted() {
        // A started session is expected to get connect; one never started is expected to get
        // setAutoReconnect, which is logged as "start".
        switcher.started = true;
        new TimedPairRequest(() -> switcher).reset();
        switcher.started = false;
        new TimedPairRequest(() -> switcher).reset();

        assertEquals(List.of("connect", "start"), switcher.calls);
    }

    private static final class RecordingSwitcher implements SmartSwitcher {
        final List<String> calls = new ArrayList<>();
        boolean started;

        @Override
        public Completable setOutput(int which, boolean value) {
            // fromAction defers the logging until subscription, so a command built but never
            // subscribed leaves no entry.
            return Completable.fromAction(() -> calls.add("output " + which + (value ? " on" : " off")));
        }

        @Override
        public Completable setSwitchAction(int inputIndex, int outputPort, int action, LocalTime time) {
            return Completable.fromAction(() -> calls.add("action " + inputIndex));
        }

        @Override
        public SwitcherSessionConfig getState() {
            return new SwitcherSessionConfig();
        }

        @Override
        public Completable connect2() {
            return Completable.complete();
        }

        @Override
        public void setListener(SessionCallbacks callbacks) {
        }

        @Override
        public boolean isStarted() {
            return started;
        }

        @Override
        public void connect() {
            calls.add("connect");
        }

        @Override
        public String getAddress() {
            return "00:11:22:33:44:55";
        }

        @Override
        public void stop() {
            calls.add("stop");
        }

        @Override
        public void setAutoReconnect(boolean autoReconnectEnabled) {
            // Logs "start" whatever the argument, so the reset test reads any setAutoReconnect
            // call as starting the session.
            calls.add("start");
        }
    }
}
