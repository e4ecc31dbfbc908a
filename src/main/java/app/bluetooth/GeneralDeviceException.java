/*
 * Concrete BluetoothException that carries only a message string.
 */
package app.bluetooth;

public class GeneralDeviceException extends BluetoothException {

  public GeneralDeviceException(String message) {
    super(message);
  }
}
