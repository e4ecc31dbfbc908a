/*
 * Callbacks that report devices added, updated or removed, and scans started or stopped.
 */
package app.devices3;

import presenter.StateContract;

/**
 * View callbacks for device discovery events.
 */
public interface DiscoveryView extends StateContract {

    void onDeviceAdded(DiscoveredDeviceEntity device);

    void onDeviceRemoved(DiscoveredDeviceEntity device);

    void onScanStarted();

    void onScanStopped();

    void onDeviceUpdated(final DiscoveredDeviceEntity device);
}
