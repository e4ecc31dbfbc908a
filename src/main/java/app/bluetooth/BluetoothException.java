/*
 * Abstract unchecked base for Bluetooth errors; each subclass supplies the message.
 */
package app.bluetooth;

public abstract class BluetoothException extends RuntimeException {

  public BluetoothException(String exceptionMessage) {
    super(exceptionMessage);
  }
}
