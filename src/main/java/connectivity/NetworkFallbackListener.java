/*
 * On each session event, if the network session is not open while the signal monitor reports
 * isRunning2, every snapshot whose source is Network is set to Bluetooth and its id gets a
 * debounced update.
 */
package connectivity;


import java.util.Map;

import app.device.attributes.Session;
import component.ConnectionType;

class NetworkFallbackListener implements Session.SessionListener {
  final ConnectionManager connectionManager;

  NetworkFallbackListener(final ConnectionManager connectionManager) {
    this.connectionManager = connectionManager;
  }

  public static void applyFallback(final NetworkFallbackListener listener, final Map.Entry entry) {
    listener.fallbackToBluetooth(entry);
  }

  private static boolean isNetworkEntry(final Map.Entry entry) {
    return ((ConnectionSnapshotBuilder) entry.getValue()).getDataSourceType() == ConnectionType.Network;
  }

  /**
   * Changes only the source field; the timestamp and signals stay as they are. Listeners learn of
   * the change after the 500 ms debounce.
   */
  private void fallbackToBluetooth(final Map.Entry entry) {
    ((ConnectionSnapshotBuilder) entry.getValue()).setDataSourceType(ConnectionType.Bluetooth);
    ConnectionManager.scheduleUpdate(connectionManager, (String) entry.getKey());
  }

  @Override
  public void onEvent() {
    // Example: the session is closed, isRunning2 is true, two snapshots are on Network and one on
    // Bluetooth. The two Network snapshots are switched and their ids scheduled. Under any other
    // condition nothing changes.
    if (!ConnectionManager.getNetworkMonitor(connectionManager).isOpen() && ConnectionManager.getSignalMonitor(connectionManager).isRunning2()) {
      ConnectionManager.getSnapshots(connectionManager).entrySet().stream().filter(entry -> {
              return isNetworkEntry((Map.Entry) entry);
          }).forEach( new FallbackEntryConsumer(this));
    }
  }
}
