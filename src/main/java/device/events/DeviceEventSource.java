package device.events;

import connectivity.ConnectionSnapshot;

/**
 * Source of string events that listeners can subscribe to.
 */
public interface DeviceEventSource {
    /**
     * Callback that receives each string value the source delivers.
     */
    interface StringListener {
        void onValue(String value);
    }

    /**
     * Registers a listener.
     * @param listener listener to register
     */
    public void addListener(StringListener listener);

    /**
     * Removes a registered listener.
     */
    public void removeListener(StringListener listener);

    /**
     * Looks up the connection state of a device by its logical id.
     */
    ConnectionSnapshot findDevice(String logicId);

    /** The hub server's name for findDevice: a switcher's live snapshot. */
    default ConnectionSnapshot getSettings(String logicId) { return findDevice(logicId); }
}
