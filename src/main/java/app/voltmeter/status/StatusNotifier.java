package app.voltmeter.status;

/**
 * Device status notifications helper
 *
 */
public interface StatusNotifier {

    /**
     * Both methods are keyed by the voltmeter id used by the status monitor.
     */
    void removeNotification(final String deviceId);

    void postNotification(final String deviceId);

}
