/*
 * Contract for posting a found-hub notification for a device and removing it by hub address.
 */
package app.bluetooth.hubs;

import device.PhysicalDevice;

public interface HubNotifier {

    void removeFoundNotification(String hubAddress);

    void postFoundNotification(PhysicalDevice peripheral);
}
