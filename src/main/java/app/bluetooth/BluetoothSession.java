package app.bluetooth;

/**
 * Handle to a single device link, identified by getAddress.
 */
public interface BluetoothSession {

  boolean isConnected();

  void connect();

  String getAddress();

  void disconnect();

  void setAutoReconnect(boolean autoReconnectEnabled);
}
