package app.bluetooth.switcher;

import java.time.LocalTime;

import io.reactivex.Completable;

/**
 * Every switcher operation returns a Completable. Only reset returns nothing.
 */
public interface SwitcherController {
    public Completable connect();

    public Completable setEnabled(boolean value);

    public Completable scheduleSwitch(int inputIndex, int outputPort, LocalTime time);

    public void reset();

    /** The hub server's name for reset. */
    default void refresh() { reset(); }
}
