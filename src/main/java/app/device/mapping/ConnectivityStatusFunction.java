package app.device.mapping;

import app.fenvivio.BatteryEntity;

import java.util.function.Function;

/**
 * Gives a battery's connectivity status, to combine into its group's status.
 */
public final class ConnectivityStatusFunction implements Function {

    @Override
    public Object apply(Object battery) {
        return ((BatteryEntity) battery).getConnectivityStatus();
    }
}
