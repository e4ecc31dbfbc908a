/*
 * Component contract for starting and stopping hub scans on behalf of devices, marking pending
 * addresses and asking whether an address wants a hub.
 */
package app.bluetooth.hubs;

import app.hub.HubRemoteId;

import component.Component;

import device.PhysicalDevice;

public interface HubScanner extends Component {

    void addPendingAddress(String address);

    void startHubScan(PhysicalDevice device, HubRemoteId hubId);

    void stopHubScan(PhysicalDevice device);

    boolean hasWantedHub(String address);
}
