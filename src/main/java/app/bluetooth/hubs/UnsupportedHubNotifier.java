package app.bluetooth.hubs;

import device.PhysicalDevice;

/**
 * Unsupported-version notifications, keyed by peripheral identifier.
 */
public interface UnsupportedHubNotifier {

    void postUnsupportedNotification(PhysicalDevice peripheral);

    /**
     * Removes any existing notifications about unsupported versions of the given peripheral.
     */
    public void removeUnsupportedNotification(PhysicalDevice peripheral);
}
