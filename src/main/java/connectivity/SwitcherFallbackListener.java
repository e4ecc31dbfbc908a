/*
 * On each timer tick, if the network session is open while the signal monitor does not report
 * isRunning2, every Network snapshot is set to Bluetooth and its id gets a debounced update. The
 * condition is the reverse of NetworkFallbackListener's, but the change applied is the same.
 */
package connectivity;


import java.util.Map;

import app.device.attributes.Timer;
import component.ConnectionType;

class SwitcherFallbackListener implements Timer.TimerListener {
  final ConnectionManager connectionManager;

  SwitcherFallbackListener(final ConnectionManager connectionManager) {
    this.connectionManager = connectionManager;
  }

  public static void applyRestore(final SwitcherFallbackListener listener, final Map.Entry entry) {
    listener.fallbackToBluetooth(entry);
  }

  private static boolean isNetworkEntry(final Map.Entry entry) {
    return ((ConnectionSnapshotBuilder) entry.getValue()).getDataSourceType() == ConnectionType.Network;
  }

  /**
   * Changes only the source field; the key is the logical id used for debouncing.
   */
  private void fallbackToBluetooth(final Map.Entry entry) {
    ((ConnectionSnapshotBuilder) entry.getValue()).setDataSourceType(ConnectionType.Bluetooth);
    ConnectionManager.scheduleUpdate(connectionManager, (String) entry.getKey());
  }

  @Override
  public void onTick() {
    if (ConnectionManager.getNetworkMonitor(connectionManager).isOpen() && !ConnectionManager.getSignalMonitor(connectionManager).isRunning2()) {
      ConnectionManager.getSnapshots(connectionManager).entrySet().stream().filter(entry -> {
              return isNetworkEntry((Map.Entry) entry);
          }).forEach( new SwitcherRestoreConsumer(this));
    }
  }
}
