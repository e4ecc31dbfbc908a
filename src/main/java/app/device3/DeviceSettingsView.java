/*
 * Presenter contract that receives a device's name, network-failure flag and checking flag.
 */
package app.device3;

import mvp.presenter.Presenter;

public interface DeviceSettingsView extends Presenter {
  void onDeviceUpdated(String name, boolean networkFailure, boolean checkingInProgress);
}
