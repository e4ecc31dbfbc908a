/*
 * Moves every network-sourced battery record to Bluetooth and queues a change notification for
 * each one. It acts on each timer tick, but only when the Bluetooth scanner is open and the
 * network monitor does not report isRunning2.
 */
package app.battery3;

import app.device.attributes.Timer;
import component.ConnectionType;

import java.util.Map;

class LevelEntryHandler implements Timer.TimerListener {
    final CurveNotifier notifier;

    LevelEntryHandler(CurveNotifier curveNotifier) {
        this.notifier = curveNotifier;
    }

    private void switchToBluetooth(Map.Entry<String, BatteryStatusData> entry) {
        entry.getValue().setDataSourceType(ConnectionType.Bluetooth);
        CurveNotifier.scheduleCheckFor(this.notifier, entry.getKey());
    }

    @Override
    public void onTick() {
        // This condition is the opposite of the one the session handler uses; any other
        // combination does nothing.
        if (!CurveNotifier.getBluetoothScanner(this.notifier).isOpen() || CurveNotifier.getNetworkMonitor(this.notifier).isRunning2()) {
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
