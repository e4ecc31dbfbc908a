/*
 * Moves every network-sourced battery record to Bluetooth and queues a change notification for
 * each one. It acts on a session event, but only when the notifier's Bluetooth scanner is closed
 * and its network monitor reports isRunning2.
 */
package app.battery3;

import app.device.attributes.Session;
import component.ConnectionType;

import java.util.Map;

class CurveEntryHandler implements Session.SessionListener {
    final CurveNotifier notifier;

    CurveEntryHandler(CurveNotifier curveNotifier) {
        this.notifier = curveNotifier;
    }

    private void switchToBluetooth(Map.Entry<String, BatteryStatusData> entry) {
        entry.getValue().setDataSourceType(ConnectionType.Bluetooth);
        CurveNotifier.scheduleCheckFor(this.notifier, entry.getKey());
    }

    @Override
    public void onEvent() {
        // If the scanner is open or the monitor is not running, nothing is switched.
        if (CurveNotifier.getBluetoothScanner(this.notifier).isOpen() || !CurveNotifier.getNetworkMonitor(this.notifier).isRunning2()) {
            return;
        }
        CurveNotifier.getRecords(this.notifier).entrySet().stream()
                .filter(entry -> isFromNetwork(entry))
                .forEach(entry -> switchToBluetooth(entry));
    }

    private static boolean isFromNetwork(Map.Entry<String, BatteryStatusData> entry) {
        return entry.getValue().getDataSourceType() == ConnectionType.Network;
    }
}
