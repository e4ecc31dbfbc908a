/*
 * Switches readings from Network to Bluetooth when the network session closes. On each session
 * event, if the session is not open and the connection monitor reports isRunning2, every reading
 * whose data source is Network is set to Bluetooth. Each of those readings also gets a refresh
 * scheduled through BatteryManager.
 */
package app.battery4;

import app.device.attributes.Session;
import component.ConnectionType;

import java.util.Map;

class NetworkFallbackListener implements Session.SessionListener
{
    final BatteryManager manager;

    NetworkFallbackListener(final BatteryManager batteryManager)
    {
        this.manager = batteryManager;
    }

    /**
     * Static bridge called by NetworkFallbackConsumer for each matching entry.
     */
    public static void disconnectEntry(final NetworkFallbackListener listener, final Map.Entry entry)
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
    public void onEvent()
    {
        if (!BatteryManager.getNetworkManager(this.manager).isOpen() && BatteryManager.getConnectionMonitor(this.manager).isRunning2()) {
            BatteryManager.getBatteryStates(this.manager).entrySet().stream().filter(entry -> isNetworkEntry((Map.Entry) entry)).forEach(new NetworkFallbackConsumer(this));
        }
    }
}
