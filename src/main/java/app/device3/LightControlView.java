/*
 * Extended view with rationale screens for several permissions, a Bluetooth permission request,
 * device discovery, a busy flag and a ZalrevelPir introduction.
 */
package app.device3;

import presenter.ExtendedView;

public interface LightControlView extends ExtendedView {

   void showExactAlarmsRationale();

   void showDeviceDiscovery();

   void showBatteryOptimizationRationale();

   void showNotificationPermissionsRationale();

   void showBluetoothPermissionsRationale();

   void requestBluetoothPermission();

   void setBusy(boolean busy);

   void introduceZalrevelPir();
}
