package app.devices5;

import device.DeviceIdentifier;

import java.util.Optional;

import java.util.Collection;

/**
 * Results are raw Collection and Optional values, so callers cast the elements themselves.
 */
public interface DeviceRepository {

    Collection getAll();

    Optional find(String deviceId);

    Optional findController(String ipAddress);

    Optional findDeviceMatching(DeviceIdentifier factory, String identifier);

    void bindQuery(String ipAddress, DeviceIdentifier deviceId);

    void removeDevice(String deviceId);

    SwitcherController updateController(SwitcherController controller);

    void updateCredentials(SwitcherController controller, String username,
                           String password);

    void saveDevice(Switcher device);

    Optional findSwitcherFor(String logicalId);

    Optional findDeviceFor(SwitcherController controller);

    Optional findFirstMatching(DeviceIdentifier logicalId);

    Optional findWithIndex(String logicalId, int index);

    /**
     * Listeners receive the logical id of each removed device. Pass the same listener object to
     * removeRemovalListener to stop them.
     */
    void addRemovalListener(DeviceRemovalListener listener);

    void removeRemovalListener(DeviceRemovalListener listener);

    interface DeviceRemovalListener {
        void onDeviceRemoved(String logicalId);
    }
}
