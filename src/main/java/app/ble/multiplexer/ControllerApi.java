package app.ble.multiplexer;

import device.Device;
import device.DeviceCategory;

import app.bluetooth.BluetoothSession;
import app.bluetooth.SessionCallbacks;

import app.hub.HubRemoteId;

import io.reactivex.Completable;

/**
 * A device API (application programming interface).
 */
public interface ControllerApi extends BluetoothSession {
    /**
     * Reports device configuration changes.
     */
    interface Listener extends SessionCallbacks {
        /**
         * Reports device renaming event.
         * @param device a device instance.
         * @param name a new device name.
         */
        void onDeviceRenamed(ControllerApi device, String name);

        /**
         * Reports adding a new device feature.
         * @param device a device instance.
         * @param feature a new device feature.
         */
        void onFeatureAdded(ControllerApi device, Device feature);

        /**
         * Reports updated device feature.
         * @param device a device instance.
         * @param feature a new device feature.
         */
        void onFeatureChanged(ControllerApi device, Device feature);

        /**
         * Reports removing a device feature.
         * @param device a device instance.
         * @param feature a removed device feature.
         */
        void onFeatureRemoved(ControllerApi device, Device feature);

        /**
         * Reports remoteId changes.
         * @param device a device instance.
         * @param remoteId a remote controller identifier.
         */
        void onRemoteIdChanged(ControllerApi device, HubRemoteId remoteId);
    }

    /**
     * Sets a command/configuration change listener.
     * @param listener an event listener.
     */
    void setListener(Listener listener);

    /**
     * Reads current device state.
     * @return an operation result.
     */
    Completable readStatus();

    /**
     * Writes a request for a device with a specified name and type.
     * @param name a device name.
     * @param type a device type.
     */
    void writeRequest(String name, DeviceCategory type);

    /**
     * Writes a device command.
     * @param deviceName a device name.
     * @param type a device type.
     */
    void writeCommand(String deviceName, DeviceCategory type);

    /**
     * Connects to a device with a specified name.
     * @param name a name of a device to connect.
     * @param group whether to use group identifier.
     * @return an operation request.
     */
    Completable connect(String name, boolean group);

    /**
     * Forgets a device with a specified name.
     * @param name a device name.
     */
    void forget(String name);

    /**
     * Pairs a device.
     * @param name a device name.
     * @param status a status value.
     * @param waitResponse whether to wait for response or not.
     * @return an operation request.
     */
    Completable pairDevice(String name, int status, boolean waitResponse);

    /**
     * Scans for BLE devices.
     * @param waitResponse whether to wait for response or not.
     * @return a Bluetooth operation result.
     */
    Completable scan(boolean waitResponse);
}
