package app.usecase;

import app.device.attributes.HistoricalData;

import java.util.function.Function;

/**
 * Turns each HistoricalData into the name-to-value map that SendDeviceDataUseCase.toDeviceMap
 * builds for it.
 */
public final class HistoricalDataValueMapper implements Function {

    @Override
    public final Object apply(Object data) {
        return SendDeviceDataUseCase.toDeviceMap((HistoricalData) data);
    }
}
