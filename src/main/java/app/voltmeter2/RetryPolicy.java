package app.voltmeter2;

/**
 * The command object of one voltmeter that the component factory hands out
 * (DeviceComponentFactory.createRetryPolicy). A voltmeter only streams its voltage, so the one
 * command is reset: a connected session is closed, one that is not connected is asked to connect.
 */
public interface RetryPolicy {

    void reset();

    /** The hub server's name for reset. */
    default void refresh() { reset(); }
}
