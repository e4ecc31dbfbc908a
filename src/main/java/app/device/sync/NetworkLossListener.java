/*
 * When the session monitor fires while it is not open and the Bluetooth monitor reports running,
 * each device state whose source is Network is switched to Bluetooth and gets a debounced report.
 * It reads the manager's package-private monitors and state map directly.
 */
package app.device.sync;

import app.device.attributes.Session;
import component.ConnectionType;

import java.util.Map;

class NetworkLossListener
        implements Session.SessionListener {

    final DeviceManager manager;

    NetworkLossListener(DeviceManager manager) {
        this.manager = manager;
    }

    private static boolean isNetworkEntry(Map.Entry entry) {
        return ((DeviceState) entry.getValue()).getDataSourceType() == ConnectionType.Network;
    }

    private void switchToBluetooth(Map.Entry entry) {
        ((DeviceState) entry.getValue()).setDataSourceType(ConnectionType.Bluetooth);

        manager.scheduleReport(
                (String) entry.getKey());
    }

    @Override
    public void onEvent() {
        // Devices already on Bluetooth get no new report, and nothing changes while the session is
        // open.
        if (!manager.networkMonitor.isOpen() && manager.bluetoothMonitor.isRunning2()) {
            manager.deviceStates.entrySet().stream().filter(
                    entry -> isNetworkEntry((Map.Entry) entry)).forEach(
                    entry -> switchToBluetooth((Map.Entry) entry));
        }
    }

    /**
     * Static entry point to switchToBluetooth, for the entry consumer.
     */
    static void switchEntryToBluetooth(NetworkLossListener listener, Map.Entry entry) {
        listener.switchToBluetooth(entry);
    }
}
