package app.usecase;

import app.device.attributes.HistoricalData;

import java.util.function.Function;

/**
 * Keys each HistoricalData by its timestamp, the key under which the server takes a device's data.
 */
public final class HistoricalDataKeyMapper implements Function {

    @Override
    public final Object apply(Object data) {
        return ((HistoricalData) data).getTimestamp();
    }
}
