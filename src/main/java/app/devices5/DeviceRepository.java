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

    /** The hub server's name for find: the active switcher controller with this id. */
    default Optional findSwitcherController(String deviceId) { return find(deviceId); }

    Optional findController(String ipAddress);

    Optional findDeviceMatching(DeviceIdentifier factory, String identifier);

    void bindQuery(String ipAddress, DeviceIdentifier deviceId);

    void removeDevice(String deviceId);

    SwitcherController updateController(SwitcherController controller);

    void updateCredentials(SwitcherController controller, String username,
                           String password);

    void saveDevice(Switcher device);

    Optional<SwitcherController> findSwitcherFor(String logicalId);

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

    /**
     * Told, with the logical id, when a stored switcher changes or goes; the same callback as a
     * DeviceRemovalListener under the name the monitors use.
     */
    interface ChangeListener extends DeviceRemovalListener {
        void onDeviceChanged(String logicalId);

        @Override
        default void onDeviceRemoved(String logicalId) {
            onDeviceChanged(logicalId);
        }
    }

    default void addListener(ChangeListener listener) {
        addRemovalListener(listener);
    }

    default void removeListener(ChangeListener listener) {
        removeRemovalListener(listener);
    }
}
