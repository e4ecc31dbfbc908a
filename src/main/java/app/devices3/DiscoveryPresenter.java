/*
 * Declares the discovery operations a presenter offers on DiscoveredDeviceEntity objects (pairing,
 * connecting, disconnecting, forgetting and refreshing), along with starting, stopping and
 * resuming scans and Bluetooth permission and state prompts.
 */
package app.devices3;

import io.reactivex.Completable;
import presenter.ExtendedView;

/**
 * Contract that defines all discovery events.
 */
public interface DiscoveryPresenter extends ExtendedView {

    void startDiscovery();

    void stopDiscovery();

    /**
     * Pair a device.
     *
     * @param device device entity.
     */
    void pairDevice(final DiscoveredDeviceEntity device);

    /**
     * Unpair current device.
     *
     * @param device device entity.
     */
    void unpairDevice(final DiscoveredDeviceEntity device);

    void connectDevice(final DiscoveredDeviceEntity device);

    void bindRouter(final ViewState viewState);

    void forgetDevice(final DiscoveredDeviceEntity device);

    /**
     * Returns a Completable, which signals only completion or an error and carries no value.
     */
    Completable createBluetoothPickerRequest(int requestedState);

    void setScanning(boolean b);

    void resumeScanning();

    void disconnectDevice(DiscoveredDeviceEntity device);

    void showBluetoothPermissionsRationale();

    void showBluetoothOff();

    void requestBluetoothPermission();

    void requestPairing(DiscoveredDeviceEntity item);

    void refreshDevice(DiscoveredDeviceEntity device);
}
