/*
 * Reasons a connection can fail, passed to SessionCallbacks.onFailure.
 */
package app.bluetooth;

public enum ConnectionFailure {
  BluetoothPermissionsRequired, BluetoothDisabled, Rejected, Timeout, UnsupportedDevice,
  Unauthorized, UnsupportedModel
}
