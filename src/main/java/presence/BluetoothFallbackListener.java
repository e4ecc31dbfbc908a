/*
 * Relabels device records from Network to Bluetooth when a session event finds the network session
 * not open while the Bluetooth monitor reports isRunning2. PresenceManager registers it on
 * networkMonitor in start and removes it in stop. Each matching entry goes through
 * BluetoothSwitchConsumer back to switchToBluetooth, which changes the record in place and
 * notifies the manager's listeners for that id.
 */
package presence;


import java.util.Map;

import app.device.attributes.Session;
import component.ConnectionType;

class BluetoothFallbackListener implements Session.SessionListener {
    final PresenceManager manager;

    BluetoothFallbackListener(PresenceManager presenceManager) {
        this.manager = presenceManager;
    }

    public static void switchEntry(BluetoothFallbackListener listener, Map.Entry entry) {
        listener.switchToBluetooth(entry);
    }

    private static boolean isNetworkEntry(Map.Entry entry) {
        return ((DeviceRecord) entry.getValue()).getDataSourceType() == ConnectionType.Network;
    }

    private void switchToBluetooth(Map.Entry entry) {
        ((DeviceRecord) entry.getValue()).setDataSourceType(ConnectionType.Bluetooth);
        PresenceManager.notifyListenersFor(manager, (String) entry.getKey());
    }

    @Override
    public void onEvent() {
        if (!PresenceManager.getNetworkMonitor(this.manager).isOpen() && PresenceManager.getBluetoothMonitor(this.manager).isRunning2()) {
            // Only record values change while the stream walks the entry set; no entry is added or
            // removed.
            PresenceManager.getDeviceStates(this.manager).entrySet().stream().filter((entry) -> {
                return isNetworkEntry((Map.Entry) entry);
            }).forEach(new BluetoothSwitchConsumer(this));
        }
    }
}
