/*
 * Thrown when a session is used unconnected; message reads "[address] Session is not connected".
 */
package app.bluetooth;

public class NotConnectedException extends BluetoothException {

  private final BluetoothSession session;

  public NotConnectedException(String aDeviceAddress, BluetoothSession aSession) {
    super("[" + aDeviceAddress + "] Session is not connected");
    session = aSession;
  }
}
