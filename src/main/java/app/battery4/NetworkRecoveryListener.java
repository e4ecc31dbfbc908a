/*
 * Switches readings from Network to Bluetooth on timer ticks. On each tick, if the network session
 * is open and the connection monitor does not report isRunning2, every reading whose data source
 * is Network is set to Bluetooth. Each of those readings also gets a refresh scheduled through
 * BatteryManager.
 */
package app.battery4;

import app.device.attributes.Timer;
import component.ConnectionType;

import java.util.Map;

class NetworkRecoveryListener implements Timer.TimerListener
{
    final BatteryManager manager;

    NetworkRecoveryListener(final BatteryManager batteryManager)
    {
        this.manager = batteryManager;
    }

    /**
     * Static bridge called by NetworkRecoveryConsumer for each matching entry.
     */
    public static void reconnectEntry(final NetworkRecoveryListener listener, final Map.Entry entry)
    {
        listener.switchToBluetooth(entry);
    }

    private static boolean isNetworkEntry(final Map.Entry entry)
    {
        return ((SourceReading) entry.getValue()).getDataSourceType() == ConnectionType.Network;
    }

    private void switchToBluetooth(final Map.Entry entry)
    {
        ((SourceReading) entry.getValue()).setDataSourceType(ConnectionType.Bluetooth);
        BatteryManager.scheduleUpdate(this.manager, (String) entry.getKey());
    }

    @Override
    public void onTick()
    {
        if (BatteryManager.getNetworkManager(this.manager).isOpen() && !BatteryManager.getConnectionMonitor(this.manager).isRunning2()) {
            BatteryManager.getBatteryStates(this.manager).entrySet().stream().filter(entry -> isNetworkEntry((Map.Entry) entry)).forEach(new NetworkRecoveryConsumer(this));
        }
    }
}
