/*
 * On each tick of the Bluetooth monitor, relabels device records from Network to Bluetooth when
 * the network session is open and the monitor's isRunning2 is false. PresenceManager registers it
 * on bluetoothMonitor in start and removes it in stop. Matching entries pass through
 * NetworkSwitchConsumer to switchToBluetooth, which changes the record in place and notifies
 * listeners for that id.
 */
package presence;


import java.util.Map;

import app.device.attributes.Timer;
import component.ConnectionType;

class NetworkFallbackListener implements Timer.TimerListener {
    final PresenceManager manager;

    NetworkFallbackListener(PresenceManager presenceManager) {
        this.manager = presenceManager;
    }

    public static void switchEntry(NetworkFallbackListener listener, Map.Entry entry) {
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
    public void onTick() {
        if (PresenceManager.getNetworkMonitor(this.manager).isOpen() && !PresenceManager.getBluetoothMonitor(this.manager).isRunning2()) {
            PresenceManager.getDeviceStates(this.manager).entrySet().stream().filter((entry) -> {
                return isNetworkEntry((Map.Entry) entry);
            }).forEach(new NetworkSwitchConsumer(this));
        }
    }
}
