/*
 * Receives a session's connection outcome: connected, disconnected, or failed with a reason.
 */
package app.bluetooth;

import app.protocol2.EventSink;

public interface SessionCallbacks extends EventSink {

  void onFailure(BluetoothSession session, ConnectionFailure reason);

  void onConnected(BluetoothSession session);

  void onDisconnected(BluetoothSession session);
}
