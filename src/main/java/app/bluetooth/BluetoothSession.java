/*
 * A session for one device address that connects, stops and toggles auto-reconnect.
 */
package app.bluetooth;

public interface BluetoothSession {

  boolean isStarted();

  void connect();

  String getAddress();

  void stop();

  void setAutoReconnect(boolean autoReconnectEnabled);
}
