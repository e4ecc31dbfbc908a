package app.devices3;

/**
 * Connection state of a discovered device.
 */
public enum ConnectionState {

    /**
     * The device is disconnected.
     */
    Disconnected,

    /**
     * A connection attempt to the device is in progress.
     */
    Connecting,

    /**
     * The device is connected.
     */
    Connected
}
